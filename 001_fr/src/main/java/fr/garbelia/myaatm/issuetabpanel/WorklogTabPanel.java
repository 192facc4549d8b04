/*
 * Builds the Velocity context for an issue tab that shows the issue's worklogs grouped by a report
 * definition. The report key comes from a "reportId" cookie and is resolved by the "issuePanel"
 * provider. The worklogs are fetched through the workload helper and aggregated into a fresh
 * WorkloadProjectGroupData root. The result is merged with the base-class parameters. When the
 * database is HSQL, the aggregation is skipped and the template gets a null root. showPanel gates
 * the tab on a valid license and, when the application option is on, the worklog-browsing
 * permission.
 */
package fr.garbelia.myaatm.issuetabpanel;

import com.atlassian.core.util.StringUtils;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.plugin.issuetabpanel.IssueTabPanel;
import com.atlassian.jira.plugin.issuetabpanel.IssueTabPanelModuleDescriptor;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.I18nBean;
import com.google.common.collect.Lists;

import fr.garbelia.common.database.DatabaseManager;
import fr.garbelia.common.issue.action.GenericAction;
import fr.garbelia.common.issue.tabpanel.AIssueTabPanel;
import fr.garbelia.common.util.ConglomerateCookieUtils;
import fr.garbelia.commons.date.DateUtilsHelper;
import fr.garbelia.jira.permission.PluginPermissionManager;
import fr.garbelia.jira.report.core.AGroupData;
import fr.garbelia.jira.report.core.element.ReportDefinition;
import fr.garbelia.jira.report.core.provider.IReportDefinitionProvider;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.issue.worklog.WorklogHelper;
import fr.garbelia.myaatm.permissions.CustomPermission;
import fr.garbelia.myaatm.product.ProductImpl;
import fr.garbelia.myaatm.report.color.GradientColors;
import fr.garbelia.myaatm.report.workload.WorkloadHelperImpl;
import fr.garbelia.myaatm.report.workload.WorkloadProjectGroupData;
import fr.garbelia.myaatm.report.workload.provider.IWorkloadReportDefinitionProvider;
import fr.garbelia.myaatm.report.workload.provider.WorkloadReportDefinitionProviderDirectory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.GenericValue;

public class WorklogTabPanel extends AIssueTabPanel implements IssueTabPanel, IWorkloadReportDefinitionProvider {

	/**
	 * Given to the template as "reportType" on every render.
	 */
	public static final String RESOURCE_NAME_VIEW = "view";
	
	protected Logger log = Logger.getLogger(WorklogTabPanel.class);
	
	protected WorklogHelper worklogHelper;
	protected WorkloadHelperImpl workloadHelper;
	protected static List i18nLocations = new ArrayList();
	protected I18nBean i18nBean;
	/**
	 * Comma-separated report key, passed as the cookie fallback in getReportKey.
	 */
	protected static String DEFAULT_REPORT_KEY = "RS,WT,WW";
	private final DatabaseManager databaseManager;
	protected DateUtilsHelper dateUtilsHelper;
	protected PermissionManager permissionManager;
	protected PluginPermissionManager pluginPermissionManager; 
	/**
	 * Holds the report definition providers; this panel only asks it for "issuePanel".
	 */
	private final WorkloadReportDefinitionProviderDirectory definitionProviderDirectory;


	public WorklogTabPanel ( 
			IssueFactory issueFactory, 
			JiraAuthenticationContext authenticationContext,	
			WorklogHelper worklogHelper, 
			WorkloadHelperImpl workloadHelper, 
			DatabaseManager _databaseManager,
			DateUtilsHelper _dateUtilsHelper,
			PermissionManager permissionManager,
			PluginPermissionManager _pluginPermissionManager,
			WorkloadReportDefinitionProviderDirectory _definitionProviderDirectory )
	{

		super( issueFactory, authenticationContext );

		this.worklogHelper = worklogHelper;
		this.workloadHelper = workloadHelper;
		databaseManager = _databaseManager;
		dateUtilsHelper = _dateUtilsHelper;
		this.permissionManager = permissionManager;
		pluginPermissionManager = _pluginPermissionManager;
		definitionProviderDirectory = _definitionProviderDirectory;
	}

	public void init(IssueTabPanelModuleDescriptor descriptor)
	{
		super.init( descriptor );
	}

	public String getReportKey()
	{
		// The cookie value may use '#' or its URL-encoded form as separator.
		String value = ConglomerateCookieUtils.getValueFromCookie( "reportId", DEFAULT_REPORT_KEY );
		// Both separators become commas, so "RS#WT" and "RS%23WT" each give "RS,WT"; the default
		// already uses commas and passes through unchanged.
		return StringUtils.replaceAll( StringUtils.replaceAll( value, "#", "," ), "%23", "," );
	}

	public Map getVelocityParameters( Issue _issue )
	{
		Map velocityParams = new HashMap();
		Map reqParams = new HashMap();
		Map queryParams = new HashMap();
		// Stays null on HSQL or when an exception is thrown before getGroupData runs; the template
		// receives that null as rootGrpData.
		AGroupData grpData = null;
		ApplicationUser remoteUser = getRemoteUser();
		// Sizes the gradient colours below; it stays 0 if the definition lookup fails or is
		// skipped.
		int nbCriteria = 0;
		if ( !isHsql() )
		{

			try
			{

				log.info( "... Checking for passed parameters" );
				
				// The key and definition go into queryParams before the worklog lookup, which
				// receives that map.
				String reportKey = getReportKey();
				ReportDefinition wrd = getReportDefinitionProvider().getReportDefinition( reportKey );
				nbCriteria = wrd.getReportElements().size();
				
				queryParams.put( "reportKey", reportKey );
				queryParams.put( "reportDefinition", wrd );
				queryParams.put( "reportDefinitionProvider", getReportDefinitionProvider() );

				log.info( "... Looking for related Worklogs" );
				// reqParams is always empty here; it is passed only because the helper's signature
				// takes it.
				List worklogs = workloadHelper.getIssueWorkLogs( _issue, remoteUser, wrd, reqParams, queryParams );

				log.info( "... Loading Aggregation Engine" );
				grpData = getGroupData();

				log.info( "... Building Aggregation Rules" );
				// The rules must be configured on grpData before performAgregation feeds it the
				// worklogs.
				workloadHelper.configureAgregation( wrd, grpData, queryParams );

				log.info( "... Performing Aggregation of Worklogs" );
				workloadHelper.performAgregation( grpData, worklogs );

			}
			catch ( Exception e )
			{
				log.info( "Error when performing Worklog Aggreation ...", e );
				velocityParams.put( "error", e.getMessage() );
			}

		}

		// Merge order matters: base-class entries overwrite same-named query entries, and the
		// fixed keys below overwrite both.
		velocityParams.putAll( queryParams );
		velocityParams.putAll( super.getVelocityParameters( _issue ) );
		velocityParams.put( "report", this );
		velocityParams.put( "dateUtilsHelper", dateUtilsHelper );
		velocityParams.put( "rootGrpData", grpData );
		velocityParams.put( "unitType", "2" );
		velocityParams.put( "i18n", getDescriptor().getI18nBean() );
		velocityParams.put( "gradientsColors", GradientColors.getGradientsColors( nbCriteria ) );
		velocityParams.put( "gradientStyleBlock", GradientColors.buildGradientStyleBlock( nbCriteria ) );
		// The map holds itself, so a template can pass the whole context on.
		velocityParams.put( "velocityParams", velocityParams );
		velocityParams.put( "reportType", RESOURCE_NAME_VIEW );
		return velocityParams;
	}

	public List getActions( Issue _issue, User _user )
	{
		// Converts to the GenericValue form and delegates to the overload below.
		return getActions( _issue.getGenericValue(), _user );
	}

	public List getActions( GenericValue _gvIssue, User _user )
	{
		// Uses the GenericValue overload of getVelocityParameters that the base class supplies;
		// the single resulting action carries the whole parameter map.
		final Map params = getVelocityParameters( _gvIssue );
		GenericAction action = new GenericAction( _user, getDescriptor(), params );
		return Lists.newArrayList( action );
	}

	public IReportDefinitionProvider getReportDefinitionProvider()
	{
		return definitionProviderDirectory.getProviderByKey( "issuePanel" );
	}

	protected AGroupData getGroupData()
	{
		// A new root with no parent data on each call, so renders share no aggregation state;
		// subclasses may return another root.
		return new WorkloadProjectGroupData( null, null );
	}


	public boolean isHsql()
	{
		return databaseManager.isHsqlDb();
	}

	public boolean showPanel(Issue issue, ApplicationUser remoteUser) {	
		boolean showPanel = ProductImpl.getInstance().isLicenseValid();
		// The permission check runs only when the license is valid and the application option is
		// on. For example, with a valid license and the option off, the panel shows without any
		// permission check.
		if ( showPanel && ComponentAccessor.getApplicationProperties().getOption( "jira.option.BROWSE_WORKLOG.permission.enabled" ) ) {
			showPanel = showPanel && pluginPermissionManager.hasPermission( CustomPermission.BROWSE_WORKLOGS, issue, remoteUser );
		}
		
		return showPanel;
	}

}
