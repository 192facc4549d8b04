// Stand-in for the host (Jira): the cascading select custom field type: an option and its child,
// written as the option id.
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.customfields.option.Option;

/**
 * One option here; Jira's value maps parent and child options.
 */
public class CascadingSelectCFType extends AbstractSingleFieldType<Option>
{
    public String getStringFromSingularObject(Option option)
    {
        return option == null ? null : option.getOptionId().toString();
    }

    public Option getSingularObjectFromString(String string) throws FieldValidationException
    {
        return string == null || string.isEmpty() ? null : ComponentAccessor.getOptionsManager().findByOptionId(Long.valueOf(string));
    }
}
