/*
 * Admin action that edits a worklog type's name, description, icon URL, color and linked project
 * role through the shared constant-editing base class. doDefault fills the color and role fields
 * from the stored type so the form opens with the current values. A submitted form is validated,
 * then saved through WorklogTypeManager in one update call. Preview mode skips both validation and
 * saving and returns INPUT, so the form re-renders with the submitted values.
 */
package fr.garbelia.myaatm.web.action.admin.worklogtypes;

import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.security.xsrf.RequiresXsrfCheck;
import com.atlassian.jira.util.dbc.Assertions;

import fr.garbelia.common.issue.utils.ValidationUtils;
import fr.garbelia.common.issue.web.action.admin.constants.AbstractEditConstant;
import fr.garbelia.myaatm.config.WorklogType;
import fr.garbelia.myaatm.config.WorklogTypeManager;

import java.util.Collection;

public class EditWorklogType extends AbstractEditConstant<WorklogType> {
    private static final long serialVersionUID = 1L;

    /**
     * Bound from the request; true means the form is only shown again, never saved.
     */
    private boolean preview = false;
    private String color;
    private Long linkedRole;

    private ProjectRoleManager projectRoleManager;
    private WorklogTypeManager worklogTypeManager;

    public EditWorklogType(ProjectRoleManager _projectRoleManager, WorklogTypeManager _worklogTypeManager) {
        super();

        this.projectRoleManager = _projectRoleManager;
        this.worklogTypeManager = _worklogTypeManager;
    }

    /**
     * Initialise Worklog type color and linked role to CBX
     */
    @Override
    @SupportedMethods({ RequestMethod.GET })
    public String doDefault() throws Exception {
        // Copies the stored color and role into the form fields before the base class prepares the
        // default view.
        setColor(getConstant().getColor());
        setLinkedRole(getConstant().getLinkedRole());

        return super.doDefault();
    }

    @Override
    protected void doValidation() {
        // In preview, base-class validation is skipped so incomplete input does not block
        // re-rendering.
        if (!isPreview()) {
            super.doValidation();
        }
    }

    @Override
    @SupportedMethods({ RequestMethod.GET })
    @RequiresXsrfCheck
    protected String doExecute() throws Exception {
        // Returning INPUT here keeps preview from reaching the update below.
        if (isPreview()) {
            return INPUT;
        }

        // The type is read again by id, and every editable value, including color and linked role,
        // is written in a single update.
        WorklogType worklogType = getConstant(id);
        worklogTypeManager.updateWorklogType(worklogType, getName(), getDescription(), getIconurl(), getColor(), getLinkedRole());

        // If error messages are present after the update, ERROR is returned instead of redirecting
        // to the list page.
        if (getHasErrorMessages()) {
            return ERROR;
        }

        return getRedirect(getRedirectPage());
    }

    @Override
    public String execute() throws Exception {
        return super.execute();
    }

    @Override
    protected String getConstantEntityName() {
        return "WorklogType";
    }

    @Override
    protected String getNiceConstantName() {
        return getText("admin.issue.constant.worklogtype.lowercase");
    }

    @Override
    protected String getIssueConstantField() {
        return "Worklog Type";
    }

    @Override
    protected WorklogType getConstant(String _id) {
        WorklogType worklogType = null;

        // Non-integer ids such as abc give null without a manager lookup.
        if (ValidationUtils.isInteger(_id)) {
            Integer worklogTypeId = Integer.valueOf(_id);
            worklogType = worklogTypeManager.getWorklogType(worklogTypeId);
        }

        return worklogType;
    }

    @Override
    protected WorklogType getConstantByName(String _name) {
        WorklogType worklogType = null;

        // Blank names are rejected before the lookup.
        Assertions.notBlank("name", _name);
        worklogType = worklogTypeManager.getWorklogTypeByName(_name);

        return worklogType;
    }

    @Override
    protected String getRedirectPage() {
        return "ViewWorklogTypes.jspa";
    }

    @Override
    protected Collection<WorklogType> getConstants() {
        return worklogTypeManager.getWorklogTypes();
    }

    @Override
    protected void clearCaches() {
        worklogTypeManager.clearCaches();
    }

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    /**
     * Couleur du type de worklog
     * @return
     */
    @Override
    public String getColor() {
        return color;
    }

    /**
     * Couleur du type de worklog
     * @param _color
     */
    @Override
    public void setColor(String _color) {
        this.color = _color;
    }

    /**
     * Linked Role
     * @return
     */
    public Long getLinkedRole() {
        // Project role id chosen for the type, or null when none is set; doDefault loads it and
        // doExecute saves it.
        return linkedRole;
    }

    /**
     * Linked Role
     * @param _linkedRole
     */
    public void setLinkedRole(Long _linkedRole) {
        this.linkedRole = _linkedRole;
    }

    /**
     * Retourne liste des role de projet
     * @return
     */
    public Collection getProjectRoles() {
        // Supplies the options for the linked role field, taken from the manager.
        return worklogTypeManager.getProjectRoles();
    }
}
