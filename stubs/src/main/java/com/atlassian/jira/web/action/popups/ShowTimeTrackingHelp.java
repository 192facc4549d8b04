// Stand-in for the host (Jira): the popup that explains how to write time spent, with the host's
// working hours a day and days a week.
package com.atlassian.jira.web.action.popups;

import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.bc.issue.worklog.TimeTrackingConfiguration;
import com.atlassian.jira.bc.issue.worklog.WorklogService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.web.action.JiraWebActionSupport;

public class ShowTimeTrackingHelp extends JiraWebActionSupport
{
    private final TimeTrackingConfiguration timeTrackingConfiguration;
    private final WorklogService worklogService;

    public ShowTimeTrackingHelp(ApplicationProperties applicationProperties, WorklogService worklogService, IssueService issueService)
    {
        this.timeTrackingConfiguration = new TimeTrackingConfiguration.PropertiesAdaptor(applicationProperties);
        this.worklogService = worklogService;
    }

    public String getHoursPerDay()
    {
        return timeTrackingConfiguration.getHoursPerDay().toPlainString();
    }

    public String getDaysPerWeek()
    {
        return timeTrackingConfiguration.getDaysPerWeek().toPlainString();
    }
}
