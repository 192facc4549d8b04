// Stand-in for the host (Jira): the version picker custom field type: version ids.
package com.atlassian.jira.issue.customfields.impl;

/**
 * Version ids here; Jira's values are Version objects.
 */
public class VersionCFType extends AbstractMultiCFType<Long>
{
    public String getStringFromSingularObject(Long versionId)
    {
        return versionId == null ? null : versionId.toString();
    }

    public Long getSingularObjectFromString(String string) throws FieldValidationException
    {
        try
        {
            return string == null || string.isEmpty() ? null : Long.valueOf(string);
        }
        catch (NumberFormatException e)
        {
            throw new FieldValidationException("Invalid version id: " + string);
        }
    }
}
