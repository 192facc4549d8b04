/*
 * Base project operation that renders the descriptor's "view" template for every project and user.
 * Subclasses supply the scheme manager and label key put into the template context. The crowd User
 * overloads convert to ApplicationUser and delegate.
 */
package fr.garbelia.common.projectoperation;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.plugin.projectoperation.AbstractPluggableProjectOperation;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.SchemeManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.ApplicationUsers;
import com.atlassian.jira.util.collect.MapBuilder;

public abstract class SelectCustomSchemeProjectOperation extends AbstractPluggableProjectOperation
{

	public boolean showOperation(Project _project, ApplicationUser _user) {
		return true;
	}

	public boolean showOperation(Project _project, User _user) {
		return true;
	}
	
	public String getHtml(Project _project, User _user) {
		return getHtml(_project, ApplicationUsers.from(_user));
	}
	public String getHtml(Project _project, ApplicationUser _user) {
		
		MapBuilder<String, Object> context = MapBuilder.newBuilder();
		// The template receives the project as a GenericValue, not as a Project.
		context.add("project", _project.getGenericValue());
		context.add("schemeManager",getSchemeManager());
		context.add("schemeLabelKey",getSchemeLabelKey());
		return descriptor.getHtml("view", context.toMap());
	}
	
	protected abstract String getSchemeLabelKey();
	
	protected abstract SchemeManager getSchemeManager();

}
