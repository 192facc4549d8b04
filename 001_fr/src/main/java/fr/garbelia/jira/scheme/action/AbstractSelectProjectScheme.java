/*
 * Base action for choosing which scheme a project uses, generic over the scheme and scheme-entity
 * types. doDefault loads the project from projectId and preselects its current scheme.
 * doValidation requires a system administrator, an existing project and, when a scheme id is
 * given, an existing scheme. doExecute clears the project's schemes, adds the chosen one and
 * redirects back to this action's default view.
 */
package fr.garbelia.jira.scheme.action;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.project.Project;

import fr.garbelia.jira.scheme.ao.Scheme;
import fr.garbelia.jira.scheme.ao.SchemeEntity;

import java.util.List;

/**
 * Base of the page where a project selects its scheme (or none): the default command shows the
 * project's scheme, execute associates the selected one and goes back to it.
 */
public abstract class AbstractSelectProjectScheme<S extends Scheme<SE>, SE extends SchemeEntity<S>>
        extends AbstractSchemeAwareAction<Project, S, SE>
{
    private static final long serialVersionUID = 1L;

    private Long projectId;

    public List<S> getSchemes()
    {
        return getSchemeManager().getSchemeObjects();
    }

    public Project getProject()
    {
        // The project is looked up on each call rather than cached, so a null or unknown projectId
        // yields null.
        return projectId == null ? null : ComponentAccessor.getProjectManager().getProjectObj(projectId);
    }

    @Override
    public String doDefault() throws Exception
    {
        if (getProject() == null)
        {
            addErrorMessage(getText("admin.errors.project.does.not.exist"));
            return ERROR;
        }
        S scheme = getSchemeManager().getSchemeFor(getProject());
        // A scheme id already submitted takes priority over the project's current scheme.
        if (getSchemeId() == null && scheme != null)
        {
            setSchemeId(scheme.getId());
        }
        return INPUT;
    }

    @Override
    protected void doValidation()
    {
        if (!isSystemAdministrator())
        {
            addErrorMessage(getText("admin.errors.project.no.permission"));
        }
        if (getProject() == null)
        {
            addErrorMessage(getText("admin.errors.project.does.not.exist"));
        }
        if (getSchemeId() != null && getScheme() == null)
        {
            addError("schemeId", getText("admin.errors.scheme.does.not.exist"));
        }
    }

    /**
     * Replaces the project's scheme by the selected one; no scheme id leaves the project without.
     */
    @Override
    protected String doExecute() throws Exception
    {
        // Removal comes first so the selected scheme replaces, rather than joins, what the project
        // had.
        getSchemeManager().removeSchemesFrom(getProject());
        if (getScheme() != null)
        {
            getSchemeManager().addSchemeTo(getProject(), getScheme());
        }
        return getRedirect(getRedirectURL());
    }

    @Override
    public String getRedirectURL()
    {
        // The redirect targets the concrete subclass's action name. For example, a subclass
        // SelectFooScheme with projectId 10000 gives
        // "SelectFooScheme!default.jspa?projectId=10000".
        return getClass().getSimpleName() + "!default.jspa?projectId=" + projectId;
    }

    public Long getProjectId()
    {
        return projectId;
    }

    public void setProjectId(Long projectId)
    {
        this.projectId = projectId;
    }
}
