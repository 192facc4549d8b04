/*
 * Builds a Jira workload report from worklogs and renders it as an HTML page or as an Excel
 * attachment. generateReport cleans the request parameters and resolves a report key and its
 * definition from the "default" provider. It then fills a query map with options and fetches
 * worklogs through the helper, adding mock worklogs when a subclass enables them. Next it takes a
 * root group from the subclass and has the helper configure and run aggregation into that group.
 * The query map and shared template tools are finally copied into the Velocity context and
 * rendered with the chosen view; on an HSQL database the view is rendered at once with no data.
 */
package fr.garbelia.myaatm.report.workload;

import com.garbelia.jira.issue.field.IssueFieldAccessor;
import com.atlassian.jira.plugin.report.impl.AbstractReport;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ParameterUtils;
import com.atlassian.jira.web.action.ProjectActionSupport;

import fr.garbelia.common.database.DatabaseManager;
import fr.garbelia.common.util.ResponseHeaderAppender;
import fr.garbelia.commons.date.DateTools;
import fr.garbelia.commons.date.DateUtilsHelper;
import fr.garbelia.commons.date.value.DateUnitTypeGenerator;
import fr.garbelia.jira.report.core.AGroupData;
import fr.garbelia.jira.report.core.element.ReportDefinition;
import fr.garbelia.jira.report.core.provider.IReportDefinitionProvider;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.report.color.GradientColors;
import fr.garbelia.myaatm.report.workload.provider.WorkloadReportDefinitionProviderDirectory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class AWorkloadReport extends AbstractReport
{

  /**
   * Instance logger, so each report object logs under this abstract class's name whatever the
   * subclass.
   */
  protected Logger log = Logger.getLogger(AWorkloadReport.class);

  public static final String RESOURCE_NAME_VIEW = "view";

  public static final String RESOURCE_NAME_HIERARCHIC_VIEW = "hierarchicView";

  public static final String RESOURCE_NAME_FLAT_VIEW = "flatView";

  public static final String RESOURCE_NAME_EXCEL_VIEW = "excelView";

  public static final String I18N_RESSOURCE = "com.atlassian.jira.plugins.reports.workload";

  protected WorkloadHelper workloadHelper;

  /**
   * Number of elements in the current report definition; generateReport sets it before
   * getCommonVelocityParams reads it to size the gradient colours, and it is kept on the instance
   * between calls.
   */
  private int nbCriteria;

  private final DatabaseManager databaseManager;

  protected DateUtilsHelper dateUtilsHelper;

  protected final WorkloadReportDefinitionProviderDirectory definitionProviderDirectory;

  public AWorkloadReport(
      final DatabaseManager _databaseManager,
      final DateUtilsHelper _dateUtilsHelper,
      final WorkloadHelper _workloadHelper,
      final WorkloadReportDefinitionProviderDirectory _definitionProviderDirectory)
  {
    databaseManager = _databaseManager;
    dateUtilsHelper = _dateUtilsHelper;
    workloadHelper = _workloadHelper;
    definitionProviderDirectory = _definitionProviderDirectory;
  }

  /**
   * Same as generateReport with the Excel flag set, which forces the Excel view and adds an
   * attachment header.
   */
  public String generateReportExcel(final ProjectActionSupport action, final Map params)
      throws Exception
  {
    return generateReport(action, params, true);
  }

  public String generateReportHtml(final ProjectActionSupport _action, final Map _params)
      throws Exception
  {
    return generateReport(_action, _params, false);
  }

  /**
   * Besides the base checks, a request with no logged-in user gets a "login required" error
   * message.
   */
  @Override
  public void validate(final ProjectActionSupport action, final Map params)
  {
    super.validate(action, params);
    if (action.getLoggedInUser() == null)
    {
      action.addErrorMessage(action.getText("login.required.title"));
    }
  }

  /**
   * Remove a param from the param list when its value is "-1" (none)
   * 
   * @param _params
   * @param _paramKey
   */
  private void removeNoneParam(final Map _params, final String _paramKey)
  {
    // Only a value equal to "-1" is removed; the value is cast to String, so any other type held
    // under this key would throw here.
    final Object paramValue = _params.get(_paramKey);
    if (paramValue != null && ((String) paramValue).equals("-1"))
    {
      _params.remove(_paramKey);
    }
  }

  /**
   * Removing the "-1" placeholders makes later getLongParam lookups return null, so
   * WorkloadHelperImpl adds no project or category clause for them; this changes the caller's map.
   */
  private void cleanParams(final Map _params)
  {
    removeNoneParam(_params, "projectId");
    removeNoneParam(_params, "categoryId");
  }

  @SuppressWarnings("unchecked")
  public String generateReport(
      final ProjectActionSupport _action,
      final Map _params,
      final boolean excelView) throws Exception
  {
    log.info("Starting to generate HTML Report");
    final Map<String, Object> queryParams = new HashMap<String, Object>();
    final Map<String, Object> velocityParams = new HashMap<String, Object>();
    // The context holds the report and a reference to itself so templates can use report methods
    // and pass the whole context on.
    velocityParams.put("report", this);
    velocityParams.put("velocityParams", velocityParams);
    this.cleanParams(_params);
    AGroupData grpData = null;
    final ApplicationUser remoteUser = _action.getLoggedInApplicationUser();
    String resourceView = getDefaultResourceView();

    queryParams.put("remoteUser", remoteUser);
    // On HSQL no worklogs are read: the default view gets only "report" and "velocityParams".
    if (this.isHsql())
    {
      return descriptor.getHtml(resourceView, velocityParams);
    }
    try
    {
      log.info("... Checking for passed parameters");
      final String reportKey = getReportKey(_params);
      final ReportDefinition wrd = getReportDefinitionProvider().getReportDefinition(reportKey);
      queryParams.put("reportKey", reportKey);
      queryParams.put("reportDefinition", wrd);
      // A definition may contain "STo" only as its last element; otherwise the thrown exception
      // ends up as the "error" entry below.
      if (wrd.contains("STo")
          && !wrd.getLastReportElement().getKey().equals("STo"))
      {
        throw new Exception("STo can be used only as last criteria");
      }
      // A non-null reportOutputMode replaces the default view name, and the Excel flag below
      // overrides both.
      final String reportOutputMode = ParameterUtils.getStringParam(_params, "reportOutputMode");
      queryParams.put("reportOutputMode", reportOutputMode);
      if (reportOutputMode != null)
      {
        resourceView = reportOutputMode;
      }

      // Si on est dans une vue excel
      if (excelView)
      {
        resourceView = AWorkloadReport.RESOURCE_NAME_EXCEL_VIEW;
        appendDispositionToHeader();
      }

      final String storeReportKey =
          ParameterUtils.getStringParam(_params, "storeReportKey");
      if (storeReportKey != null)
      {
        // "yes" in any case gives TRUE, any other present value gives FALSE, and a missing
        // parameter leaves no entry at all.
        queryParams.put("storeReportKey", new Boolean("yes".equalsIgnoreCase(storeReportKey)));
      }

      final String mergeSubIssueType =
          ParameterUtils.getStringParam(_params, "mergeSubIssueType");
      if (mergeSubIssueType != null)
      {
        queryParams.put("mergeSubIssueType", new Boolean("yes".equalsIgnoreCase(mergeSubIssueType)));
      }

      // flattenedLevel is only set for the flat and Excel views, defaulting to -1 when absent, and
      // is narrowed to an int.
      if (resourceView.equals(AWorkloadReport.RESOURCE_NAME_EXCEL_VIEW)
          || resourceView.equals(AWorkloadReport.RESOURCE_NAME_FLAT_VIEW))
      {
        Long flattenedLevel = ParameterUtils.getLongParam(_params, "flattenedLevel");
        if (flattenedLevel == null)
        {
          flattenedLevel = new Long(-1);
        }
        queryParams.put("flattenedLevel", new Integer(flattenedLevel.intValue()));
      }

      // Must run before getCommonVelocityParams, which reads nbCriteria to build the gradients.
      this.setNbCriteria(wrd.getReportElements().size());

      log.info("... Looking for related Worklogs");
      final List worklogs = getWorkLogs(remoteUser, wrd, _params, queryParams);
      log.info("... Loading Aggregation Engine");

      grpData = getGroupData(queryParams);

      defineAgregation(wrd, grpData, _params, queryParams, worklogs);

      // Common params are added after the query params, so a shared key takes the common value;
      // reportType and rootGrpData are put last and win over both.
      velocityParams.putAll(queryParams);
      velocityParams.putAll(getCommonVelocityParams());
      velocityParams.put("reportType", resourceView);
      velocityParams.put("rootGrpData", grpData);

    }
    catch (final Exception e)
    {
      // Any failure is reported through the "error" entry and the same view is still rendered,
      // which may already be the Excel view if the failure came later.
      velocityParams.put("error", e.getMessage());
      e.printStackTrace();
    }
    return descriptor.getHtml(resourceView, velocityParams);
  }

  protected void appendDispositionToHeader()
  {
    // For a descriptor named "Workload" the header value is attachment;filename="Workload.xls";
    final StringBuffer contentDispositionValue = new StringBuffer(50);
    contentDispositionValue.append("attachment;filename=\"");
    contentDispositionValue.append(getDescriptor().getName()).append(".xls\";");
    ResponseHeaderAppender.appendResponseHeader(
        "content-disposition",
        contentDispositionValue.toString());
  }

  /**
   * A "reportId" parameter wins; otherwise reportElementKey1, reportElementKey2 and so on are read
   * until the first missing one, skipping "None" and joining with commas, then the trailing comma
   * is cut. Example: keys "Pr", "None", "Us" give "Pr,Us". The final filter strips "None" from
   * either source, so reportId "A,None,B" becomes "A,B".
   */
  protected String getReportKey(final Map _params)
  {
    String reportKey = ParameterUtils.getStringParam(_params, "reportId");

    if (reportKey == null)
    {
      final StringBuffer newReportKey = new StringBuffer();
      int reCtr = 1;
      String reportElementKey =
          ParameterUtils.getStringParam(_params, "reportElementKey" + String.valueOf(reCtr));

      do
      {
        reCtr = reCtr + 1;
        if (!reportElementKey.equals("None"))
        {
          newReportKey.append(reportElementKey).append(",");
        }
        reportElementKey =
            ParameterUtils.getStringParam(_params, "reportElementKey" + String.valueOf(reCtr));

      }
      while (reportElementKey != null);

      reportKey = newReportKey.substring(0, newReportKey.length() - 1);
    }

    reportKey =
        Stream.of(reportKey.split(",")).filter(key -> !key.equals("None")).collect(
            Collectors.joining(","));

    return reportKey;
  }

  /**
   * A new map on each call, so tool objects are not shared between renders.
   */
  protected Map getCommonVelocityParams()
  {
    final Map velocityParams = new HashMap();
    velocityParams.put("dateTools", new DateTools());
    velocityParams.put("dateUtilsHelper", dateUtilsHelper);
    velocityParams.put("dateUnitType", new DateUnitTypeGenerator());
    velocityParams.put("issueBean", IssueFieldAccessor.getInstance());
    velocityParams.put("i18n", this.getDescriptor().getI18nBean());

    velocityParams.put("gradientsColors", GradientColors.getGradientsColors(getNbCriteria()));
    velocityParams.put("gradientStyleBlock", GradientColors.buildGradientStyleBlock(nbCriteria));

    return velocityParams;
  }

  /**
   * The mock list is appended in place, so the list returned by the helper must accept addAll when
   * mocks are enabled.
   */
  protected List getWorkLogs(
      final ApplicationUser _user,
      final ReportDefinition _wrd,
      final Map _reqParams,
      final Map _queryParams) throws Exception
  {
    final List worklogs = workloadHelper.getWorkLogs(_user, _wrd, _reqParams, _queryParams);
    if (this.useMockWorklogs())
    {
      final List mockWorkLogs =
          workloadHelper.getMockWorkLogs(_user, _wrd, _reqParams, _queryParams);
      worklogs.addAll(mockWorkLogs);
    }

    return worklogs;
  }

  /**
   * Aggregation rules are configured on the group before the worklogs are fed into it; the request
   * params are not used here.
   */
  protected void defineAgregation(
      final ReportDefinition _wrd,
      final AGroupData _grpData,
      final Map _reqParams,
      final Map _queryParams,
      final List _worklogs) throws Exception
  {
    log.info("... Building Aggregation Rules");
    workloadHelper.configureAgregation(_wrd, _grpData, _queryParams);

    log.info("... Performing Aggregation of Worklogs");
    workloadHelper.performAgregation(_grpData, _worklogs);

  }

  /**
   * Subclasses supply the root group that aggregation fills and templates read as rootGrpData.
   */
  protected abstract AGroupData getGroupData();

  /**
   * Hook for subclasses that need the query map to choose a group; by default the map is ignored.
   */
  protected AGroupData getGroupData(final Map _params)
  {
    return getGroupData();
  }

  /**
   * Subclasses return true to have mock worklogs added to the real ones.
   */
  protected boolean useMockWorklogs()
  {
    return false;
  }

  /**
   * Returns the default report definition provider
   * 
   * @return report definition provider
   */
  public IReportDefinitionProvider getReportDefinitionProvider()
  {
    return this.definitionProviderDirectory.getProviderByKey("default");
  }

  public int getNbCriteria()
  {
    return nbCriteria;
  }

  public void setNbCriteria(final int nbCriteria)
  {
    this.nbCriteria = nbCriteria;
  }

  /**
   * Decides the early no-data render in generateReport.
   */
  public boolean isHsql()
  {
    return databaseManager.isHsqlDb();
  }

  /**
   * Subclasses may override to change the view used when no reportOutputMode is given.
   */
  protected String getDefaultResourceView()
  {
    return AWorkloadReport.RESOURCE_NAME_VIEW;
  }

}
