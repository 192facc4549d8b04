/*
 * Notification type that picks recipients by project permission. For an issue event it takes the
 * event's issue and hands it to the inherited getRecipientsByPermission, which works with the
 * approve-worklog permission key this class supplies. Its display name comes from an i18n key
 * through the inherited getDisplayName overload.
 */
package fr.garbelia.myaatm.timesheet.notification.type;

import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.notification.NotificationRecipient;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;

import fr.garbelia.jira.alkpf.notification.type.AbstractPermissionBasedNotificationType;
import fr.garbelia.myaatm.permissions.CustomPermission;

import java.util.List;

public class TimesheetApprover extends AbstractPermissionBasedNotificationType {

	public static final String ID = "Timesheet_Approver";
	
	public TimesheetApprover(
			JiraAuthenticationContext _jiraAuthenticationContext,
			GroupManager groupManager) {
		super(_jiraAuthenticationContext, groupManager);
	}

	@Override
	public List<NotificationRecipient> getRecipients(IssueEvent event,
			Project project) {
        final Issue issue = event.getIssue();
        // The project parameter is not used here, so the recipients depend only on the issue
        // carried by the event.
        List<NotificationRecipient> recipients = getRecipientsByPermission(issue);
        
		return recipients;
	}

	@Override
	public ProjectPermissionKey getProjectPermissionKey() {
		// A new key object is built on every call from the custom permission's key string.
		return new ProjectPermissionKey(CustomPermission.APPROVE_WORKLOG
				.getKey());
	}

	@Override
	public String getDisplayName() {
		// The argument is an i18n key that the superclass overload turns into text, not the
		// displayed name itself.
		return this.getDisplayName("admin.notification.types.timesheet.approver");
	}

	
}
