// Stand-in for the host (Jira): the custom field manager.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.CustomField;

import java.util.List;

public interface CustomFieldManager
{
    CustomField getCustomFieldObject(Long id);

    List<CustomField> getCustomFieldObjects();
}
