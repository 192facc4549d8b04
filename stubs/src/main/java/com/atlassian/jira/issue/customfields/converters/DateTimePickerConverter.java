// Stand-in for the host (Jira): converts dates to and from the text of the date-time picker.
package com.atlassian.jira.issue.customfields.converters;

import java.util.Date;

public interface DateTimePickerConverter
{
    String getString(Date date);
}
