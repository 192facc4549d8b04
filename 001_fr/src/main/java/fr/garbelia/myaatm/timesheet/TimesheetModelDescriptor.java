/*
 * Describes the Timesheet model to the factory framework that sets up its issue data. It supplies
 * the fields shown on its screens, its issue type scheme, the approver role, permission grants and
 * notification entries, all named from TimesheetConstants. Field descriptors come from the
 * inherited factories field. Field config and screen keys both equal the issue type name. The
 * scheme map is built on first request and then reused by this instance.
 */
package fr.garbelia.myaatm.timesheet;

import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleImpl;
import com.google.common.collect.Lists;

import fr.garbelia.jira.alkpf.factory.fields.FieldDescriptor;
import fr.garbelia.jira.alkpf.factory.model.AbstractModelDescriptor;
import fr.garbelia.jira.alkpf.factory.notifications.NotificationSchemeEntitiesDescriptor;
import fr.garbelia.jira.alkpf.factory.permissions.PermissionSchemeEntitiesDescriptor;
import fr.garbelia.jira.alkpf.factory.schemes.IssueTypeSchemeDescriptor;
import fr.garbelia.jira.alkpf.factory.screens.ScreenFactory;
import fr.garbelia.myaatm.permissions.CustomPermission;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class TimesheetModelDescriptor extends AbstractModelDescriptor {

	/**
	 * Filled on the first call to getIssueTypeSchemeDescriptors; null means it has not been built
	 * yet.
	 */
	private Map issueTypeSchemeDescriptors;
	
	@Override
	public List<FieldDescriptor> getConcernedFields(String _issueType) {

		// The issue type argument is not consulted, so every type gets the same seven fields: the
		// three timesheet custom fields plus due date, reporter, summary and comment, each on the
		// default tab for all operations.
		List<FieldDescriptor> fields = new ArrayList<FieldDescriptor>();

    	fields.add(factories.getScreenFactory().getFieldDescriptor(TimesheetConstants.TIMESHEET_CF_START_DATE, ScreenFactory.DEFAULT_TAB_NAME, ScreenFactory.ALL_OPERATIONS));
    	fields.add(factories.getScreenFactory().getFieldDescriptor(TimesheetConstants.TIMESHEET_CF_END_DATE, ScreenFactory.DEFAULT_TAB_NAME, ScreenFactory.ALL_OPERATIONS));
    	fields.add(factories.getScreenFactory().getFieldDescriptor(TimesheetConstants.TIMESHEET_CF_AGGREGATION_CRITERIA, ScreenFactory.DEFAULT_TAB_NAME, ScreenFactory.ALL_OPERATIONS));
    	fields.add(factories.getScreenFactory().getFieldDescriptor("duedate", ScreenFactory.DEFAULT_TAB_NAME, ScreenFactory.ALL_OPERATIONS));
    	fields.add(factories.getScreenFactory().getFieldDescriptor("reporter", ScreenFactory.DEFAULT_TAB_NAME, ScreenFactory.ALL_OPERATIONS));
    	// Summary and comment are set to the wiki renderer; no renderer is set here for the other
    	// five fields.
    	fields.add(factories.getScreenFactory().getFieldDescriptor("summary", ScreenFactory.DEFAULT_TAB_NAME, ScreenFactory.ALL_OPERATIONS).setRendererType("atlassian-wiki-renderer"));
    	fields.add(factories.getScreenFactory().getFieldDescriptor("comment", ScreenFactory.DEFAULT_TAB_NAME, ScreenFactory.ALL_OPERATIONS).setRendererType("atlassian-wiki-renderer"));

    	return fields;
	}

    public String getAssociatedFieldConfigKey(IssueType _issueType) {
		
    	// The field config key is just the issue type name, e.g. "Timesheet" for the timesheet
    	// type.
    	String type = _issueType.getName();
    	return type;


	}

    public String getAssociatedScreenKey(IssueType _issueType) {
		return _issueType.getName();
	}

	public Map getIssueTypeSchemeDescriptors() {
		
		if (issueTypeSchemeDescriptors == null)  {
			
			issueTypeSchemeDescriptors = new HashMap();
			
			// Keyed by the model code "TS", holding one descriptor whose only issue type is
			// Timesheet.
			issueTypeSchemeDescriptors.put(TimesheetConstants.TIMESHEET_MODEL_CODE, getTimesheetIssueTypeSchemeDescriptor());
		
		}
		
		return issueTypeSchemeDescriptors;
	}

	protected IssueTypeSchemeDescriptor getTimesheetIssueTypeSchemeDescriptor() {

		// With a model name of "Timesheet" this yields "Timesheet Issue Type Scheme (Default)",
		// and the description below reads "Issue Type Scheme defined for Model Timesheet and
		// applicable to any Timesheet Projects."
		String schemeName = MessageFormat.format("{0} Issue Type Scheme {1}", new Object[] { getModelSchemeName(), "(Default)"});
		String schemeDescription = MessageFormat.format("Issue Type Scheme defined for Model {0} and applicable to {1} Projects.", new Object[] {getModelSchemeName(), "any "+getModelSchemeName()});
		List<String> issueTypes = Lists.newArrayList(TimesheetConstants.TIMESHEET_ISSUE_TYPE);

		IssueTypeSchemeDescriptor issueTypeSchemeDescriptor = new IssueTypeSchemeDescriptor(schemeName, schemeDescription, issueTypes);
		return issueTypeSchemeDescriptor;
	}

	/**
	 * Matches the notification type used by the first entry in getNotifications.
	 */
	public String getNotificationTypes() {
		return "Project_Role";
	}

	public List<ProjectRole> getProjectRoles() {

  		List<ProjectRole> projectRoles = new ArrayList<ProjectRole>();

  		// One role, the timesheet approver, which the permission and notification entries below
  		// refer to by name.
  		projectRoles.add(new ProjectRoleImpl(TimesheetConstants.TIMESHEET_ROLE_APPROVER, TimesheetConstants.TIMESHEET_ROLE_APPROVER_DESCR));

  		return projectRoles;
	}

	public List<PermissionSchemeEntitiesDescriptor> getPermissions() {

		List<PermissionSchemeEntitiesDescriptor> permissions = new ArrayList<PermissionSchemeEntitiesDescriptor>();

		// The jira-administrators group gets the full project set: browse, create, edit, delete,
		// comment handling, administration, assignable and scheduling.
		permissions.add(new PermissionSchemeEntitiesDescriptor(
				new ProjectPermissionKey[] { ProjectPermissions.BROWSE_PROJECTS, 
						ProjectPermissions.CREATE_ISSUES, 
						ProjectPermissions.EDIT_ISSUES, 
						ProjectPermissions.DELETE_ISSUES,
						ProjectPermissions.ADD_COMMENTS, 
						ProjectPermissions.EDIT_ALL_COMMENTS,
						ProjectPermissions.DELETE_ALL_COMMENTS,
						ProjectPermissions.ADMINISTER_PROJECTS, 
						ProjectPermissions.ASSIGNABLE_USER,
						ProjectPermissions.SCHEDULE_ISSUES },
				"group", Lists.newArrayList("jira-administrators")));

		// Members of jira-users get browse only from this entry; their transition grant comes from
		// the last entry.
		permissions.add(new PermissionSchemeEntitiesDescriptor(new ProjectPermissionKey[] { ProjectPermissions.BROWSE_PROJECTS },
				"group", Lists.newArrayList("jira-users")));
		
		// Timesheet Permissions
		permissions.add(new PermissionSchemeEntitiesDescriptor(new ProjectPermissionKey[] { CustomPermission.APPROVE_WORKLOG.asProjectPermission() }, 
				"projectrole", Lists.newArrayList(TimesheetConstants.TIMESHEET_ROLE_APPROVER)));
		// Approvers may also comment, in addition to the custom worklog approval permission
		// granted just above.
		permissions.add(new PermissionSchemeEntitiesDescriptor(new ProjectPermissionKey[] { ProjectPermissions.ADD_COMMENTS }, 
				"projectrole", Lists.newArrayList(TimesheetConstants.TIMESHEET_ROLE_APPROVER)));

		// Permission to allow Users to comment their Issues
		permissions.add(new PermissionSchemeEntitiesDescriptor(new ProjectPermissionKey[] { ProjectPermissions.ADD_COMMENTS }, 
				"reporter", null));

		// Allow Users and Administrators to transition Issues on the Project
		permissions.add(new PermissionSchemeEntitiesDescriptor(new ProjectPermissionKey[] { ProjectPermissions.TRANSITION_ISSUES }, 
				"group", Lists.newArrayList("jira-users", "jira-administrators")));

		// Six entries in all; the reporter entry passes null because it names no group or role.
		return permissions;
	}

	/**
	 * The second entry carries the owner-facing events to the timesheet's owner, its reporter.
	 */
	@SuppressWarnings("unchecked")
	public List getNotifications() {

		// The first entry sends submitted and modified timesheet events to members of the approver
		// role.
		List<NotificationSchemeEntitiesDescriptor> notifications = new ArrayList<NotificationSchemeEntitiesDescriptor>();

		List<String> eventNamesForApprover = Lists.newArrayList(TimesheetConstants.TIMESHEET_EVENT_TIMESHEET_SUBMITTED, TimesheetConstants.TIMESHEET_EVENT_TIMESHEET_MODIFIED);
		List<String> eventNamesOwner = Lists.newArrayList(TimesheetConstants.TIMESHEET_EVENT_WORKLOG_REVIEW_NEEDED, TimesheetConstants.TIMESHEET_EVENT_TIMESHEET_VALIDATED);
		
		notifications.add(new NotificationSchemeEntitiesDescriptor("Project_Role", Lists.newArrayList(TimesheetConstants.TIMESHEET_ROLE_APPROVER), eventNamesForApprover));	
		notifications.add(new NotificationSchemeEntitiesDescriptor("Current_Reporter", null, eventNamesOwner));		
		
		return notifications;
	}

	public String getModelSchemeName() {
		return TimesheetConstants.TIMESHEET_MODEL_NAME;
	}

	/**
	 * Every issue type gets the shared empty map, so no transition carries extra fields.
	 */
	@SuppressWarnings("unchecked")
	public Map getTransitionWorkflowFields(IssueType _issueType) {
		return MapUtils.EMPTY_MAP;
	}

}
