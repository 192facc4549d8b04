/*
 * Issue tab panel listing the worklogs a user may see, each shown as an ExtendedWorklogAction.
 * getActions asks ExtendedWorklogService for the visible worklogs and converts each one to an
 * IssueWorklog through MinyaaWorklogService. It then attaches the edit and delete permissions for
 * that worklog and, when the project allows it, the worklog fields, and sorts the actions by start
 * date. showPanel decides visibility from the license, Jira's time tracking option and the
 * timetracking field's visibility, plus the BROWSE_WORKLOGS plugin permission when that check is
 * enabled.
 */
package fr.garbelia.myaatm.issue.tabpanel;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.datetime.DateTimeFormatter;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.issue.action.IssueActionComparator;
import com.atlassian.jira.issue.tabpanels.GenericMessageAction;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.plugin.issuetabpanel.IssueAction;
import com.atlassian.jira.plugin.issuetabpanel.IssueTabPanel;
import com.atlassian.jira.plugin.issuetabpanel.IssueTabPanelModuleDescriptor;
import com.atlassian.jira.plugin.userformat.UserFormats;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.ApplicationUsers;
import com.atlassian.jira.util.JiraDurationUtils;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.jira.web.FieldVisibilityManager;
import com.atlassian.jira.web.bean.I18nBean;
import com.google.common.collect.Lists;

import fr.garbelia.common.issue.tabpanel.AIssueTabPanel;
import fr.garbelia.commons.date.DateUtilsHelper;
import fr.garbelia.jira.permission.PluginPermissionManager;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.bc.issue.worklog.ExtendedWorklogService;
import fr.garbelia.myaatm.bc.issue.worklog.MinyaaWorklogService;
import fr.garbelia.myaatm.config.WorklogTypeManager;
import fr.garbelia.myaatm.issue.worklog.IssueWorklog;
import fr.garbelia.myaatm.permissions.CustomPermission;
import fr.garbelia.myaatm.product.ProductImpl;
import fr.garbelia.myaatm.report.workload.provider.IWorkloadReportDefinitionProvider;
import fr.garbelia.myaatm.timesheet.service.TimesheetService;
import fr.garbelia.myaatm.worklog.WorklogFieldManager;
import fr.garbelia.myaatm.worklog.fields.WorklogField;
import fr.garbelia.myaatm.worklogtype.WorklogTypeAccessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ExtendedWorklogTabPanel extends AIssueTabPanel implements IssueTabPanel, IWorkloadReportDefinitionProvider {

    /**
     * Orders actions by getTimePerformed, which ExtendedWorklogAction answers with the worklog
     * start date.
     */
    public static final IssueActionComparator OLDEST_FIRST = new IssueActionComparator();

    public static final String RESOURCE_NAME_VIEW = "view";

    private static final Logger log = Logger.getLogger(ExtendedWorklogTabPanel.class);

    protected ExtendedWorklogService extendedWorklogService;

    protected JiraDurationUtils jiraDurationUtils;

    protected MinyaaWorklogService minyaaWorklogService;

    protected TimesheetService timesheetService;
    
    protected FieldVisibilityManager fieldVisibilityManager;

    protected static List i18nLocations = new ArrayList();

    protected I18nBean i18nBean;

    protected PermissionManager permissionManager;

    protected PluginPermissionManager pluginPermissionManager;

    protected DateUtilsHelper dateUtilsHelper;
    private WorklogTypeManager worklogTypeManager;
    private WorklogTypeAccessor worklogTypeAccessor;
    private final WorklogFieldManager worklogFieldManager;
    private final UserFormats userFormats;
    private final DateTimeFormatter dateFormatter;

    public ExtendedWorklogTabPanel(ExtendedWorklogService _extendedWorklogService,
								   MinyaaWorklogService minyaaWorklogService,
								   IssueFactory issueFactory,
								   JiraAuthenticationContext authenticationContext,
								   TimesheetService timesheetService,
								   PermissionManager permissionManager,
								   FieldVisibilityManager _fieldVisibilityManager,
								   PluginPermissionManager _pluginPermissionManager,
								   WorklogTypeManager _worklogTypeManager,
								   WorklogTypeAccessor _worklogTypeAccessor,
								   UserFormats userFormats,
								   final DateTimeFormatter _dateFormatter,
								   final WorklogFieldManager _worklogFieldManager) {

    	super(issueFactory, authenticationContext);
	    this.extendedWorklogService = _extendedWorklogService;
        // Looked up through ComponentAccessor when the panel is constructed, rather than injected
        // like the other services.
        this.jiraDurationUtils = getJiraDurationUtils();
        this.minyaaWorklogService = minyaaWorklogService;
        this.timesheetService = timesheetService;
        this.permissionManager = permissionManager;
        this.pluginPermissionManager = _pluginPermissionManager;
        this.fieldVisibilityManager = _fieldVisibilityManager;
        this.worklogTypeManager = _worklogTypeManager;
		this.worklogTypeAccessor = _worklogTypeAccessor;
        this.worklogFieldManager = _worklogFieldManager;
        this.userFormats = userFormats;
        this.dateFormatter = _dateFormatter;
    }

	private static JiraDurationUtils getJiraDurationUtils() {
		return ComponentAccessor.getComponent(JiraDurationUtils.class);
	}

	@Override
    public void init(IssueTabPanelModuleDescriptor descriptor) {

    	super.init(descriptor);
    	
    }

    /**
     * Overload for the older crowd User type; it converts the user to ApplicationUser and
     * delegates to the main getActions.
     */
    public List<IssueAction> getActions(Issue issue, User remoteUser) {

    	return getActions(issue, ApplicationUsers.from(remoteUser));

    }

    @Override
    public List<IssueAction> getActions(final Issue issue, final ApplicationUser remoteUser) {

        Collection<Worklog> userWorklogs;
        List<IssueAction> worklogs = new ArrayList();
        // One context with one error collection is shared by the worklog lookup and by both
        // permission checks in the loop.
        JiraServiceContextImpl context = new JiraServiceContextImpl(remoteUser, new SimpleErrorCollection());
        userWorklogs = extendedWorklogService.getByIssueVisibleToUser(context, issue);

        for (Worklog worklog : userWorklogs) {

        	// Wraps the Jira worklog in the plugin's IssueWorklog, whose id is used below to load
        	// the worklog fields.
        	IssueWorklog issueWorklog = minyaaWorklogService.getIssueWorklog(worklog);

        	// Permissions are checked for each worklog separately, so one list can mix editable
        	// and read-only entries.
        	boolean canEditWorklog = extendedWorklogService.hasPermissionToUpdate(context, worklog);
        	boolean canDeleteWorklog = extendedWorklogService.hasPermissionToDelete(context, worklog);
        	
            Map<String, WorklogField> worklogFields = null;
        	
        	// Fields are fetched only when the project enables them; otherwise the action receives
        	// null and the template gets an empty map.
        	if(worklogFieldManager.showWorklogFields(issue.getProjectObject())){

    			try{
                    // Any failure while loading fields is swallowed and leaves worklogFields null,
                    // so that worklog is still listed, just without fields.
                    worklogFields = extendedWorklogService.getWorklogFields(issueWorklog.getId());
    			}catch(Exception ex){
    				//no worklogfields
    			}
    		}

            // Each action receives this panel's descriptor plus the shared formatters and
            // managers, together with its own flags and fields.
            worklogs.add(new ExtendedWorklogAction(timesheetService, descriptor, issueWorklog, worklogFields, jiraDurationUtils,worklogTypeManager,worklogTypeAccessor, canEditWorklog, canDeleteWorklog, userFormats, dateFormatter));

        }

        // With no visible worklogs the tab shows a single message built from the viewissue.nowork
        // text instead of an empty list, and the sort is skipped.
        if (worklogs.isEmpty()) {

            // Short-circuit and return a meaningful message if there are no worklogs
            GenericMessageAction action = new GenericMessageAction(descriptor.getI18nBean().getText("viewissue.nowork"));
            return Lists.newArrayList(new IssueAction[] { action });

        }

        // Sorted only after all actions exist; for example, worklogs started on the 3rd and on the
        // 1st come out with the 1st first.
        Collections.sort(worklogs, OLDEST_FIRST);
        return worklogs;
    }

    @Override
    public boolean showPanel(final Issue issue, final ApplicationUser remoteUser) {

    	// The checks combine with a short-circuit and, so once one fails the later ones are not
    	// evaluated; the license check comes first.
    	boolean showPanel = ProductImpl.getInstance().isLicenseValid();

    	//remoteUser may be null...
    	showPanel = showPanel && ComponentAccessor.getApplicationProperties() .getOption("jira.option.timetracking");
    	// A timetracking field hidden for this issue hides the tab even when time tracking is
    	// switched on globally.
    	showPanel = showPanel && !fieldVisibilityManager.isFieldHidden("timetracking", issue);
        
        final ApplicationProperties applicationProperties = ComponentAccessor.getApplicationProperties();

        if (applicationProperties // The permission only applies if the application option is turned on:
                .getOption("jira.option.BROWSE_WORKLOG.permission.enabled"))
        {
          // For example, with a valid license, time tracking on, the field visible and this option
          // off, the panel shows without consulting BROWSE_WORKLOGS.
          showPanel = showPanel && pluginPermissionManager.hasPermission(CustomPermission.BROWSE_WORKLOGS, issue, remoteUser);        	
        }

    	return showPanel;
    }

}
