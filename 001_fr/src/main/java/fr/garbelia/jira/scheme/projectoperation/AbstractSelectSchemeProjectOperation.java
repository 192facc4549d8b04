/*
 * Adds a project operation that is listed for every project and user and renders the plugin
 * descriptor's "view" template. Both getHtml overloads end in the ApplicationUser one, which fills
 * the template context with the project, the subclass's scheme manager and label key, and the
 * select and edit paths. Subclasses must supply the manager and label key, and may override the
 * two relative paths.
 */
package fr.garbelia.jira.scheme.projectoperation;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.plugin.projectoperation.AbstractPluggableProjectOperation;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.ApplicationUsers;
import com.atlassian.jira.util.collect.MapBuilder;

import fr.garbelia.jira.scheme.SchemeManager;

/**
 * Project operation for selecting scheme from plugin
 */
public abstract class AbstractSelectSchemeProjectOperation<S, SE> extends AbstractPluggableProjectOperation {

    @Override
    public boolean showOperation(Project project, ApplicationUser applicationUser) {
        return true;
    }


    @Override
    public boolean showOperation(Project project, User user) {
        return true;
    }

    @Override
    public String getHtml(Project project, User _user) {
        // Converts the Crowd user so that both overloads share one rendering path.
        return getHtml(project, ApplicationUsers.from(_user));
    }

    @Override
    public String getHtml(Project project, ApplicationUser _applicationUser) {
        MapBuilder<String, Object> context = MapBuilder.newBuilder();
        context.add("project", project);
        context.add("schemeManager", getSchemeManager());
        context.add("schemeLabelKey", getSchemeLabelKey());
        context.add("schemeSelectPath", getSchemeSelectPath());
        context.add("schemeEditPath", getSchemeEditPath());
        // The map keys become the variable names the "view" template can read, so renaming one
        // needs the same change in the template.
        return descriptor.getHtml("view", context.toMap());
    }

    protected abstract SchemeManager<Project, ? extends S, ? extends SE> getSchemeManager();

    /**
     * Relative path with no leading slash; override it to point at the subclass's own action.
     */
    protected String getSchemeSelectPath() {
        return "secure/project/Select";
    }

    protected String getSchemeEditPath() {
        return "secure/project/Edit";
    }

    protected abstract String getSchemeLabelKey();
}
