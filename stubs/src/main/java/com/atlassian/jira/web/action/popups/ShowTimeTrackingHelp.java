// Stand-in for the host (Jira): the popup that explains how to write time spent, with the host's
// working hours a day and days a week.
package com.atlassian.jira.web.action.popups;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.bc.issue.worklog.WorklogService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.web.action.JiraWebActionSupport;

public class ShowTimeTrackingHelp extends JiraWebActionSupport
{
    private final ApplicationProperties applicationProperties;
    private final WorklogService worklogService;

    public ShowTimeTrackingHelp(ApplicationProperties applicationProperties, WorklogService worklogService, IssueService issueService)
    {
        this.applicationProperties = applicationProperties;
        this.worklogService = worklogService;
    }

    public boolean isTimeTrackingEnabled()
    {
        return worklogService.isTimeTrackingEnabled();
    }

    public String getHoursPerDay()
    {
        String hours = applicationProperties.getDefaultBackedString("jira.timetracking.hours.per.day");
        return hours == null ? "8" : hours;
    }

    public String getDaysPerWeek()
    {
        String days = applicationProperties.getDefaultBackedString("jira.timetracking.days.per.week");
        return days == null ? "5" : days;
    }
}
