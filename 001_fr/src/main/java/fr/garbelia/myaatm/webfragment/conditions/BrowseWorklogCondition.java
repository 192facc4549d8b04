/*
 * Decides whether an issue web fragment shows. It is shown by default, and only when the
 * application option for worklog browse permission is switched on does it also require the user to
 * hold the plugin's browse-worklogs permission on that issue.
 */
package fr.garbelia.myaatm.webfragment.conditions;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.plugin.webfragment.conditions.AbstractIssueWebCondition;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;

import fr.garbelia.jira.permission.PluginPermissionManager;
import fr.garbelia.myaatm.permissions.CustomPermission;

public class BrowseWorklogCondition extends AbstractIssueWebCondition {
	
	protected PluginPermissionManager pluginPermissionManager;
	
	protected ApplicationProperties applicationProperties;
	
	public BrowseWorklogCondition(PluginPermissionManager _pluginPermissionManager, ApplicationProperties _applicationProperties){
		this.pluginPermissionManager = _pluginPermissionManager;
		this.applicationProperties = _applicationProperties;
	}
	
	@Override
	public boolean shouldDisplay(ApplicationUser user, Issue issue, JiraHelper jiraHelper) {
		boolean shouldDisplay = true;
		// With the option off, the permission manager is never consulted and the result stays
		// true; the leading shouldDisplay test is always true at this point.
		if (shouldDisplay && applicationProperties.getOption("jira.option.BROWSE_WORKLOG.permission.enabled")){
			shouldDisplay = shouldDisplay && pluginPermissionManager.hasPermission(CustomPermission.BROWSE_WORKLOGS, issue, user);
		}
		return shouldDisplay;
	}
	
}
