/*
 * Base for notification types whose recipients are chosen by a project permission. A subclass
 * supplies the permission key, the display name and getRecipients. It can then use two helpers:
 * one turns an i18n key into text for the current user, and the other filters the user base down
 * to those the permission manager grants the subclass's permission on a given issue.
 */
package fr.garbelia.jira.alkpf.notification.type;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.notification.NotificationRecipient;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

import java.util.ArrayList;
import java.util.List;

/**
 * A notification type whose recipients are the users holding a project permission on the issue.
 */
public abstract class AbstractPermissionBasedNotificationType {

	protected final JiraAuthenticationContext jiraAuthenticationContext;
	protected final GroupManager groupManager;

	protected AbstractPermissionBasedNotificationType(JiraAuthenticationContext _jiraAuthenticationContext, GroupManager _groupManager) {
		this.jiraAuthenticationContext = _jiraAuthenticationContext;
		this.groupManager = _groupManager;
	}

	public abstract List<NotificationRecipient> getRecipients(IssueEvent event, Project project);

	public abstract ProjectPermissionKey getProjectPermissionKey();

	public abstract String getDisplayName();

	/** The text of the key in the language of the current user. */
	protected String getDisplayName(String _key) {
		// The text is resolved on each call, so it follows whoever is logged in at that moment.
		return jiraAuthenticationContext.getI18nHelper().getText(_key);
	}

	/** The users who hold {@link #getProjectPermissionKey()} on the issue. */
	protected List<NotificationRecipient> getRecipientsByPermission(Issue _issue) {
		PermissionManager permissionManager = ComponentAccessor.getPermissionManager();
		List<NotificationRecipient> recipients = new ArrayList<NotificationRecipient>();
		// All users known to the user manager are tested one by one. The result keeps their
		// iteration order, and the list is empty when no user holds the permission.
		for (ApplicationUser user : ComponentAccessor.getUserManager().getAllUsers()) {
			// The key comes from the subclass on each test, and the check is made against the
			// issue itself rather than only its project.
			if (permissionManager.hasPermission(getProjectPermissionKey(), _issue, user)) {
				recipients.add(new NotificationRecipient(user));
			}
		}
		return recipients;
	}
}
