/*
 * Builds the ordered list of project category choices for a configurable value. getValues reads
 * the requesting user and an optional permission short name from the parameter map. It then seeds
 * the map through initValues and asks isCategoryAuthorised about each category in turn. The user
 * and the permission key live in fields, so those calls share them, and they carry over to later
 * getValues calls on the same instance. Subclasses can change the seed entries by overriding
 * initValues.
 */
package fr.garbelia.myaatm.configurable.values;

import com.atlassian.configurable.ValuesGenerator;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectCategory;
import com.atlassian.jira.security.Permissions;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.I18nBean;

import fr.garbelia.logger.Logger;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.collections.map.LinkedMap;

public class AnyProjectCategoryValuesGenerator implements ValuesGenerator {
    private static final Logger log = Logger.getLogger(AnyProjectCategoryValuesGenerator.class);

    /**
     * Set from the "User" parameter at the start of each getValues call and read by
     * isCategoryAuthorised; it is null when that entry is missing.
     */
    protected ApplicationUser userRequester;

    /**
     * The key that isCategoryAuthorised checks on each project; it stays at browse projects until
     * a call supplies "RequiredPermission".
     */
    private ProjectPermissionKey requiredPermissionKey = ProjectPermissions.BROWSE_PROJECTS;
    private int requiredPermission = Permissions.BROWSE;
    /**
     * Starts false; while it is false, isCategoryAuthorised accepts every category.
     */
    private boolean persmissionRequiredOnAll = false;

    /**
     * Init the available values here. By default it only adds the empty value.
     *
     **/
    @SuppressWarnings("unchecked")
    protected void initValues(Map _result) {
        I18nBean i18nBean = new I18nBean();
        // The key is the Long -1 while categories use String ids, so the map mixes key types.
        _result.put(-1L, i18nBean.getText("workload.category.any")); // Empty value
    }

    /**
     * Returns false as soon as the flag is set and the user holds the key on some project in the
     * category; otherwise it returns true, also for an empty category. Example: the flag is false
     * and the user is allowed on two of three projects, so the loop never returns and the result
     * is true.
     */
    @SuppressWarnings("unchecked")
    protected boolean isCategoryAuthorised(ProjectCategory _projectCategory) {
        Collection<Project> projects = ComponentAccessor.getProjectManager().getProjectsFromProjectCategory(_projectCategory);

        Iterator<Project> j = projects.iterator();

        while (j.hasNext()) {
            Project project = j.next();

            if (ComponentAccessor.getPermissionManager().hasPermission(this.getRequiredPermissionKey(), project, userRequester)) {
                if (isPersmissionRequiredOnAll()) {
                    return false;
                }
            }
        }

        return true;
    }

    @SuppressWarnings("unchecked")
    public Map getValues(Map _params)
    {
        userRequester = (ApplicationUser) _params.get("User");

        // The resolved key stays in the field, so later calls without this parameter reuse it.
        if (_params.containsKey("RequiredPermission")) {
            String permissionShortName = (String) _params.get("RequiredPermission");
            ProjectPermissionKey projectPermissionKey = ProjectPermissions.systemProjectPermissionKeyByShortName(permissionShortName);
            setRequiredPermissionKey(projectPermissionKey);
        }
        // LinkedMap keeps insertion order: the seed entry comes first, then the categories in the
        // order the project manager lists them.
        Map result = new LinkedMap();

        initValues(result); // Initialize values

        try
        {

            Iterator<ProjectCategory> i = ComponentAccessor.getProjectManager().getAllProjectCategories().iterator();
            while (i.hasNext())
            {
                ProjectCategory pc = i.next();

                if (this.isCategoryAuthorised(pc)) {
                    result.put(pc.getId().toString(), pc.getName());
                }
            }

            return result;
        }
        catch (Exception e)
        {
            // Any failure discards the partial map and returns null.
            log.error("Could not retrieve project values for this user: " + userRequester.getName(), e);

            return null;
        }
    }

    protected void setRequiredPermission(int _requiredPermission) {
        requiredPermission = _requiredPermission;
    }

    protected void setRequiredPermission(String _requiredPermission) {
        setRequiredPermission(Permissions.getType(_requiredPermission));
    }

    public int getRequiredPermission() {
        return requiredPermission;
    }

    public ProjectPermissionKey getRequiredPermissionKey() {
        return requiredPermissionKey;
    }

    public void setRequiredPermissionKey(ProjectPermissionKey requiredPermissionKey) {
        this.requiredPermissionKey = requiredPermissionKey;
    }

    /**
     * @return the persmissionRequiredOnAll
     */
    public boolean isPersmissionRequiredOnAll() {
        return persmissionRequiredOnAll;
    }
}
