/*
 * Produces timesheet output for the current JIRA user in two forms. getAgregatedTimesheet runs a
 * TimesheetBuilder for the present moment and returns its JSON. getVelocityParameters loads an
 * issue's worklogs and groups them in a TimesheetGroupData tree under the report key. It then
 * gathers everything a Velocity template needs. Report definitions come from the provider
 * registered under the timesheet key, and a failure while grouping becomes an "error" entry for
 * the template instead of an exception.
 */
package fr.garbelia.myaatm.timesheet.report;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;

import fr.garbelia.common.util.I18nBeanHelper;
import fr.garbelia.jira.report.core.AGroupData;
import fr.garbelia.jira.report.core.element.ReportDefinition;
import fr.garbelia.jira.report.core.provider.IReportDefinitionProvider;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.report.color.GradientColors;
import fr.garbelia.myaatm.report.workload.WorkloadHelperImpl;
import fr.garbelia.myaatm.report.workload.provider.WorkloadReportDefinitionProviderDirectory;
import fr.garbelia.myaatm.timesheet.exception.TimesheetException;
import fr.garbelia.myaatm.timesheet.report.provider.TimesheetReportDefinitionProvider;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimesheetReport {

  private static final Logger log = Logger.getLogger(TimesheetReport.class);
  protected final JiraAuthenticationContext authenticationContext;
  protected WorkloadHelperImpl workloadHelper;
  protected fr.garbelia.commons.date.DateUtilsHelper dateUtilsHelper;
  protected TimesheetBuilderFactory timesheetBuilderFactory;
  protected final WorkloadReportDefinitionProviderDirectory definitionProviderDirectory;

  /**
   * Grouping codes of the report definition looked up by getReportKey, which returns this value.
   */
  protected static String DEFAULT_REPORT_KEY = "RS,PR,IT";

  public TimesheetReport(JiraAuthenticationContext _authenticationContext, 
      fr.garbelia.myaatm.issue.worklog.WorklogHelper worklogHelper, 
      WorkloadHelperImpl workloadHelper, 
      fr.garbelia.common.database.DatabaseManager _databaseManager,
      fr.garbelia.commons.date.DateUtilsHelper _dateUtilsHelper, 
      TimesheetBuilderFactory _timesheetBuilderFactory,
      WorkloadReportDefinitionProviderDirectory _definitionProviderDirectory) {

    super();

    this.authenticationContext = _authenticationContext;
    this.workloadHelper = workloadHelper;
    this.dateUtilsHelper = _dateUtilsHelper;
    this.timesheetBuilderFactory = _timesheetBuilderFactory;
    this.definitionProviderDirectory = _definitionProviderDirectory;
  }


  public String getAgregatedTimesheet() throws TimesheetException {
    ApplicationUser remoteUser = getRemoteUser();

    // Current date and time in the default time zone, handed to the builder as its date.
    Calendar initialDate = Calendar.getInstance();
    TimesheetBuilder tb = timesheetBuilderFactory.getTimesheetBuilder().setOwner(remoteUser).setDate(initialDate);
    // The timesheet is built before it is serialised to JSON.
    tb.buildTimesheet();
    return tb.asJSON();
  }

  public Map getVelocityParameters(Issue _issue) {

    // reqParams is only passed to getIssueWorkLogs; queryParams collects report settings and is
    // merged into the template parameters.
    Map velocityParams = new HashMap();
    Map reqParams = new HashMap();
    Map queryParams = new HashMap();

    AGroupData grpData = null;

    ApplicationUser remoteUser = getRemoteUser();

    // Stays 0 if the definition lookup fails, and the gradient colours are then built for zero
    // criteria.
    int nbCriteria = 0;
    try {
      String reportKey = getReportKey();
      
      ReportDefinition wrd = getReportDefinitionProvider().getReportDefinition(reportKey);
      nbCriteria = wrd.getReportElements().size();

      queryParams.put("reportKey", reportKey);
      queryParams.put("reportDefinition", wrd);
      queryParams.put("reportDefinitionProvider", getReportDefinitionProvider());

      // get the worklogs and configure agregationTool
      List worklogs = workloadHelper.getIssueWorkLogs(_issue, remoteUser, wrd, reqParams, queryParams);

      // New root node with no path and no parent; configureAgregation runs on it before
      // performAgregation feeds in the worklogs.
      grpData = getGroupData();
      workloadHelper.configureAgregation(wrd, grpData, queryParams);

      workloadHelper.performAgregation(grpData, worklogs);

    } catch (Exception e) {
      // Logged at info level with an empty message; only the exception message reaches the
      // template.
      log.info("", e);
      velocityParams.put("error", e.getMessage());
    }

    // Merged after the try block, so entries put before a failure still reach the template.
    velocityParams.putAll(queryParams);

    velocityParams.put("dateUtilsHelper", dateUtilsHelper);
    velocityParams.put("rootGrpData", grpData);
    velocityParams.put("unitType", "2");
    velocityParams.put("i18n", I18nBeanHelper.getI18nHelper());
    velocityParams.put("gradientsColors", GradientColors.getGradientsColors(nbCriteria));
    velocityParams.put("gradientStyleBlock", GradientColors.buildGradientStyleBlock(nbCriteria));

    return velocityParams;
  }
  
  
  public String getReportKey() {
    return DEFAULT_REPORT_KEY;
  }
  
  protected TimesheetGroupData getGroupData() {
    return new TimesheetGroupData(null, null);
  }
  

  public IReportDefinitionProvider getReportDefinitionProvider() {
    return definitionProviderDirectory.getProviderByKey(TimesheetReportDefinitionProvider.KEY);
  }

  public ApplicationUser getRemoteUser() {
    return authenticationContext.getUser();
  }
}
