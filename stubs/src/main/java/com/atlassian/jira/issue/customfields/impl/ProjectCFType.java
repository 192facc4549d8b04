// Stand-in for the host (Jira): the project picker custom field type: a project id.
package com.atlassian.jira.issue.customfields.impl;

/**
 * A bare project id here; Jira's value is the project object.
 */
public class ProjectCFType extends AbstractSingleFieldType<Long>
{
    public String getStringFromSingularObject(Long projectId)
    {
        return projectId == null ? null : projectId.toString();
    }

    public Long getSingularObjectFromString(String string) throws FieldValidationException
    {
        try
        {
            return string == null || string.isEmpty() ? null : Long.valueOf(string);
        }
        catch (NumberFormatException e)
        {
            throw new FieldValidationException("Invalid project id: " + string);
        }
    }
}
