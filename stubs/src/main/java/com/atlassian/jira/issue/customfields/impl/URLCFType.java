// Stand-in for the host (Jira): the URL custom field type: the text of the URL.
package com.atlassian.jira.issue.customfields.impl;

public class URLCFType extends AbstractSingleFieldType<String>
{
    public String getStringFromSingularObject(String value)
    {
        return value;
    }

    public String getSingularObjectFromString(String string)
    {
        // Any text passes here; Jira rejects strings that are not valid URLs.
        return string;
    }
}
