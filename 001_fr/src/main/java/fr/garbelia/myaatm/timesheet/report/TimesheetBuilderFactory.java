/*
 * Hands the same six collaborators to a new TimesheetBuilder on every request. The factory keeps
 * them from construction onward, and each caller gets a builder of its own that shares those
 * managers and helpers.
 */
package fr.garbelia.myaatm.timesheet.report;

import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.workflow.IssueWorkflowManager;

import fr.garbelia.commons.date.DateUtilsHelper;
import fr.garbelia.myaatm.report.workload.WorkloadHelper;
import fr.garbelia.myaatm.report.workload.provider.WorkloadReportDefinitionProviderDirectory;
import fr.garbelia.myaatm.timesheet.service.TimesheetService;

public class TimesheetBuilderFactory {
  
  protected com.atlassian.jira.issue.worklog.WorklogManager worklogManager;
  protected fr.garbelia.myaatm.timesheet.service.TimesheetService timesheetService;
  protected fr.garbelia.myaatm.report.workload.WorkloadHelper workloadHelper;
  protected fr.garbelia.commons.date.DateUtilsHelper dateUtilsHelper; 
  protected com.atlassian.jira.workflow.IssueWorkflowManager issueWorkflowManager;
  protected WorkloadReportDefinitionProviderDirectory definitionProviderDirectory;
  
  /**
   * Stores each argument as given, with no null checks.
   */
  public TimesheetBuilderFactory(WorklogManager worklogManager,
      TimesheetService timesheetService,
      WorkloadHelper workloadHelper,
      DateUtilsHelper dateUtilsHelper,
      IssueWorkflowManager issueWorkflowManager,
      WorkloadReportDefinitionProviderDirectory _definitionProviderDirectory) {
    this.worklogManager = worklogManager;
    this.timesheetService = timesheetService;
    this.workloadHelper = workloadHelper;
    this.dateUtilsHelper = dateUtilsHelper;
    this.issueWorkflowManager = issueWorkflowManager;
    this.definitionProviderDirectory = _definitionProviderDirectory;
  }

  /**
   * Creates a new builder on every call rather than reusing one, so options set on it by a caller,
   * such as owner and date, stay with that caller's instance.
   */
  public TimesheetBuilder getTimesheetBuilder() {
    return new TimesheetBuilder(worklogManager, timesheetService,
        workloadHelper, dateUtilsHelper, issueWorkflowManager, definitionProviderDirectory);
  }
  
}
