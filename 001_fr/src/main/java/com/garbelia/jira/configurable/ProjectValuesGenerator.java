/*
 * Supplies the choices for a configurable project selector as a map from project id text to
 * project name. The map holds only projects the user may browse, in the order the permission
 * manager returns them.
 */
package com.garbelia.jira.configurable;

import com.atlassian.configurable.ValuesGenerator;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;

import fr.garbelia.logger.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.map.ListOrderedMap;

public class ProjectValuesGenerator implements ValuesGenerator
{
	private static final Logger log = Logger.getLogger(ProjectValuesGenerator.class);

	@SuppressWarnings("unchecked")
	public Map<String, String> getValues(Map params)
	{
		ApplicationUser applicationUser = (ApplicationUser) params.get("ApplicationUser");
		// Without an ApplicationUser entry in params, the logged-in user is used.
		if (applicationUser == null) {
			applicationUser = ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
		}
		try
		{
			Collection<Project> projects = getPermissionManager().getProjects(ProjectPermissions.BROWSE_PROJECTS, applicationUser);
			final Map<String, String> mapOfProjects = ListOrderedMap.decorate(new HashMap<String, String>(projects.size()));
			for (Project project : projects)
			{
				mapOfProjects.put(project.getId().toString(), project.getName());
			}
			return mapOfProjects;
		}
		catch (Exception e)
		{
			// Any failure is logged and null is returned instead of a map.
			log.error("Could not retrieve project values for this user: " + applicationUser.getName(), e);
		}
		return null;
	}

	private PermissionManager getPermissionManager()
	{
        return ComponentAccessor.getComponentOfType(PermissionManager.class);
	}

}
