// Stand-in for the host (Jira): the text field custom field type.
package com.atlassian.jira.issue.customfields.impl;

public class TextCFType extends AbstractSingleFieldType<String>
{
    public String getStringFromSingularObject(String value)
    {
        return value;
    }

    public String getSingularObjectFromString(String string)
    {
        return string == null || string.isEmpty() ? null : string;
    }
}
