// Stand-in for the host (Jira): the time tracking field: the ids of its parts, and its value in
// a form (the estimates as entered).
package com.atlassian.jira.issue.fields;

public class TimeTrackingSystemField
{
    public static final String TIMETRACKING_ORIGINALESTIMATE = "timetracking_originalestimate";
    public static final String TIMETRACKING_REMAININGESTIMATE = "timetracking_remainingestimate";

    public interface TimeTrackingValue
    {
        /** The estimate as entered, in legacy mode (one estimate). */
        String getEstimateDisplayValue();

        /** The remaining estimate as entered, in modern mode. */
        String getRemainingEstimateDisplayValue();
    }
}
