/*
 * Builds the data for a workload panel on a single issue and renders it through a Velocity
 * template. getHtml calls getVelocityParameters, which looks up a report definition from the
 * provider registered under the key issuePanel. It then fetches the issue's worklogs for the given
 * user, configures an aggregation tree from the definition and feeds the worklogs into it. The
 * tree, the query values and colour gradients sized to the number of report elements go into one
 * map, which getHtml extends with Jira's default Velocity parameters before rendering. Aggregation
 * failures are not rethrown: their message goes into the map under error and rendering still
 * happens.
 */
package fr.garbelia.myaatm.report;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.JiraVelocityUtils;
import com.atlassian.velocity.VelocityManager;

import fr.garbelia.commons.date.DateUtilsHelper;
import fr.garbelia.jira.report.core.AGroupData;
import fr.garbelia.jira.report.core.element.ReportDefinition;
import fr.garbelia.jira.report.core.provider.IReportDefinitionProvider;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.report.color.GradientColors;
import fr.garbelia.myaatm.report.workload.WorkloadHelperImpl;
import fr.garbelia.myaatm.report.workload.WorkloadProjectGroupData;
import fr.garbelia.myaatm.report.workload.provider.WorkloadReportDefinitionProviderDirectory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.velocity.exception.VelocityException;

public class WorkloadReportRenderer {

    // ===========================================
    // Variables
    // ===========================================

    protected Logger log = Logger.getLogger(WorkloadReportRenderer.class);
    /**
     * Value stored under reportType in every parameter map returned by getVelocityParameters.
     */
    public final static String RESOURCE_NAME_VIEW = "view";
    protected static String DEFAULT_REPORT_KEY = "RS,WT,WW";


    protected final JiraAuthenticationContext authContext;
	private final WorkloadReportDefinitionProviderDirectory definitionProviderDirectory;
	protected final WorkloadHelperImpl workloadHelper;
	protected final DateUtilsHelper dateUtilsHelper;
	protected final VelocityManager velocityManager;
	protected final IssueManager issueManager;

	// ===========================================
	// Constructeurs
	// ===========================================

    public WorkloadReportRenderer(
    		JiraAuthenticationContext _authContext,
    		IssueManager _issueManager,
    		WorkloadHelperImpl _workloadHelper,
    		DateUtilsHelper _dateUtilsHelper,
    		VelocityManager _velocityManager,
			WorkloadReportDefinitionProviderDirectory _definitionProviderDirectory) {
        this.authContext = _authContext;
        this.issueManager = _issueManager;
        this.workloadHelper = _workloadHelper;
        this.dateUtilsHelper = _dateUtilsHelper;
        this.velocityManager = _velocityManager;
        this.definitionProviderDirectory = _definitionProviderDirectory;
    }

    // ===========================================
    // Public Methods
    // ===========================================

    public I18nHelper getI18nBean()
    {
        return authContext.getI18nHelper();
    }

    /**
     * Build Jira Velocity parameters definition & Perform Aggregation Work. Data are stored both in
     * request parameters & returned in a Velocity Parameters Map
     *
     * @param _issue
     * @param _reportKey
     * @param _remoteUser
     * @return
     */
    public Map<String, Object> getVelocityParameters(Issue _issue, final String _reportKey, ApplicationUser _remoteUser) {
        // velocityParams is the map returned; reqParams is only handed to getIssueWorkLogs;
        // queryParams is passed to the helper calls and then copied whole into velocityParams.
        Map<String, Object> velocityParams = new HashMap<String, Object>();
        Map<String, Object> reqParams = new HashMap<String, Object>();
        Map<String, Object> queryParams = new HashMap<String, Object>();

        // These keep null and zero if an early step fails, so the template then gets a null tree
        // and gradients built for zero criteria.
        AGroupData grpData = null;
        int nbCriteria = 0;

        try {
            // A null issue throws here, and the exception is caught below and reported under
            // error.
            queryParams.put("project", _issue.getProjectObject().getGenericValue());
            queryParams.put("issue", _issue);
            queryParams.put("i18n", getI18nBean());

            log.info("... Checking for passed parameters");



            //  Getting report definition
            ReportDefinition wrd = getReportDefinitionProvider().getReportDefinition(_reportKey);
            // The element count sizes the gradients built below; for example, a definition with
            // three elements gives GradientColors three criteria.
            nbCriteria = wrd.getReportElements().size();
            queryParams.put("reportKey", _reportKey);
			queryParams.put("reportDefinition", wrd);
			queryParams.put("reportDefinitionProvider", getReportDefinitionProvider());


            //  Getting worklog in Database
            log.info("... Looking for related Worklogs");
            List worklogs = workloadHelper.getIssueWorkLogs(_issue, _remoteUser, wrd, reqParams, queryParams);

            //  Generating Aggregation Engine
            log.info("... Loading Aggregation Engine");
            // In this class each call builds a fresh tree, so results from earlier renders are not
            // carried over.
            grpData = getGroupData();

            //  Building Aggregation rules
            log.info("... Building Aggregation Rules");
            // Rules must be configured on the tree before the worklogs are aggregated into it.
            workloadHelper.configureAgregation(wrd, grpData, queryParams);

            //	Performing Aggregation engine
            log.info("... Performing Aggregation of Worklogs");
            workloadHelper.performAgregation(grpData, worklogs);

		} catch (Exception e) {
			// Any failure above is logged only at info level, and its message is exposed to the
			// template as error.
			log.info("Error when performing Worklog Aggreation ...", e);
			velocityParams.put("error", e.getMessage());
		}
        // This runs after the try block, so whatever reached queryParams before a failure is still
        // passed to the template.
        velocityParams.putAll(queryParams);
        velocityParams.put("dateUtilsHelper", dateUtilsHelper);
        velocityParams.put("rootGrpData", grpData);
        velocityParams.put("unitType", "2");
        velocityParams.put("gradientsColors", GradientColors.getGradientsColors(nbCriteria));
        velocityParams.put("gradientStyleBlock", GradientColors.buildGradientStyleBlock(nbCriteria));
        // The map holds a reference to itself, so templates can reach every parameter through
        // velocityParams; code that walks the map recursively must allow for this cycle.
        velocityParams.put("velocityParams", velocityParams);
        velocityParams.put("reportType", RESOURCE_NAME_VIEW);

        return velocityParams;
    }

    /**
     * Resolved from the directory on each call, so one render looks it up twice.
     */
    public IReportDefinitionProvider getReportDefinitionProvider() {
		return definitionProviderDirectory.getProviderByKey("issuePanel");
	}

    /**
	 * Used by getVelocityParameters()
	 * @return	Suitable Group Data Tree for this element
	 */
	protected AGroupData getGroupData() {
		// Created with two null arguments and handed to the template as rootGrpData.
		return new WorkloadProjectGroupData(null, null);
	}

	protected String getTemplateDirectory() {
		// With an empty directory, the template name alone is what getBody receives as the path.
		return "";
	}

	protected String getTemplateName(String _reportType) {
		// The report type is ignored, so every type renders the same issue panel template.
		return "fr/garbelia/myaatm/report/workload/workload-issue.panel.vm";
	}

	public String getHtml(String _reportType, Issue _issue, String _reportKey, ApplicationUser _remoteUser) {
		try {
			// This local variable from ComponentAccessor shadows the injected velocityManager
			// field.
			VelocityManager velocityManager = ComponentAccessor.getVelocityManager();
			Map<String, Object> params = new HashMap<String, Object>();
			params.putAll(getVelocityParameters(_issue, _reportKey, _remoteUser));
			// Adds Jira's default Velocity context to a copy of the report parameters.
			Map<String, Object> velocityParams = JiraVelocityUtils.getDefaultVelocityParams(params, authContext);

			// Renders the velocity template for this request
			return velocityManager.getBody(getTemplateDirectory(), getTemplateName(_reportType), velocityParams);
		} catch (VelocityException e) {
			// Only VelocityException is caught here, because errors from building the parameters
			// are already absorbed in getVelocityParameters; the caller then gets a fixed text
			// instead of HTML.
			log.error(e, e);
			return "Velocity template generation failed.";
		}
	}
}
