/*
 * Admin action that lists worklog types and handles the list page's operations: adding a type,
 * making one the default and moving one up or down, on top of the shared constant-view base class.
 * Adding checks that an icon URL and a color are given, passes color and linked role through
 * addField, then delegates to the base add logic; addConstant, overridden here, creates the type
 * through WorklogTypeManager. Ids from request parameters are only acted on when they parse as
 * integers. Preview mode returns INPUT so the add form re-renders without saving.
 */
package fr.garbelia.myaatm.web.action.admin.worklogtypes;

import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.security.roles.ProjectRole;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.util.dbc.Assertions;
import com.atlassian.jira.web.action.admin.translation.TranslationManager;
import com.opensymphony.util.TextUtils;

import fr.garbelia.common.issue.utils.ValidationUtils;
import fr.garbelia.common.issue.web.action.admin.constants.AbstractViewConstants;
import fr.garbelia.myaatm.config.WorklogType;
import fr.garbelia.myaatm.config.WorklogTypeManager;

import java.util.Collection;

import org.ofbiz.core.entity.GenericEntityException;

public class ViewWorklogTypes extends AbstractViewConstants<WorklogType> {
    private ProjectRoleManager projectRoleManager;
    private WorklogTypeManager worklogTypeManager;


    public ViewWorklogTypes(TranslationManager translationManager, ProjectRoleManager _projectRoleManager,
            WorklogTypeManager _worklogTypeManager) {
        super(translationManager);

        this.projectRoleManager = _projectRoleManager;
        this.worklogTypeManager = _worklogTypeManager;
    }

    /** Preview mode. */
    private boolean preview = false;
    /** Worklog type color. */
    private String color;
    /** Linked Role. */
    private Long linkedRole;

    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

    @Override
    protected String getConstantEntityName() {
        return "WorklogType";
    }

    @Override
    protected String getNiceConstantName() {
        return "Worklog Type";
    }

    @Override
    protected String getIssueConstantField() {
        return getText("admin.issue.constant.worklogtype.lowercase");
    }

    @Override
    protected WorklogType getConstant(String _id) {
        WorklogType worklogType = null;

        // Non-integer ids give null without a manager lookup.
        if (ValidationUtils.isInteger(_id)) {
            Integer worklogTypeId = Integer.valueOf(_id);
            worklogType = worklogTypeManager.getWorklogType(worklogTypeId);
        }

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

    @Override
    protected String redirectToView() {
        return getRedirect("ViewWorklogTypes.jspa");
    }

    @Override
    protected String getDefaultPropertyName() {
        // The same application property that DeleteWorklogType clears when the default type is
        // deleted.
        return "jira.constant.default.worklogtype";
    }

    @SupportedMethods({ RequestMethod.GET })
    public String doAddWorklogType() throws Exception {
        // Preview skips every check below and does not save.
        if (isPreview()) {
            return INPUT;
        }

        // A missing icon URL or color records a field error, but the method still continues on to
        // doAddConstant.
        if (!TextUtils.stringSet(getIconurl())) {
            addError("iconurl", getText("admin.errors.must.specify.url.for.icon.of.priority"));
        }

        if (!TextUtils.stringSet(this.getColor())) {
            addError("color", getText("admin.errors.must.specify.color"));
        }

        // Passes the extra color and linkedRole values through the inherited addField before the
        // shared add logic runs.
        addField("color", this.getColor());
        addField("linkedRole", this.getLinkedRole());

        return super.doAddConstant();
    }

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String _color) {
        this.color = _color;
    }

    /**
     * Return list available project roles
     * @return
     */
    public Collection<ProjectRole> getProjectRoles() {
        return worklogTypeManager.getProjectRoles();
    }

    /**
     * Resolves a stored role id for display; a null id returns null without calling
     * ProjectRoleManager.
     */
    public ProjectRole getProjectRole(Long _linkedRole) {

        if (_linkedRole != null) {
            return projectRoleManager.getProjectRole(_linkedRole);
        } else {
            return null;
        }
    }

    public Long getLinkedRole() {
        return linkedRole;
    }

    public void setLinkedRole(Long _linkedRole) {
        this.linkedRole = _linkedRole;
    }

    @Override
    public String execute() throws Exception {
        return super.execute();
    }

    @Override
    protected void addConstant() throws GenericEntityException {
        // name, description and iconurl are inherited request fields, while color and linkedRole
        // come from this action's setters.
        worklogTypeManager.createWorklogType(name, description, iconurl, color, linkedRole);
    }

    @SupportedMethods({ RequestMethod.GET })
    public String doMakeDefault() throws Exception {

        // A make value that is not an integer is ignored, and the action still returns SUCCESS.
        if (ValidationUtils.isInteger(make)) {
            Integer worklogTypeId = Integer.valueOf(make);
            worklogTypeManager.setDefaultWorklogType(worklogTypeId);
        }

        return SUCCESS;
    }

    @SupportedMethods({ RequestMethod.GET })
    public String doMoveDown() {

        // A down value that is not an integer skips the move; the result then depends only on the
        // inherited invalidInput().
        if (ValidationUtils.isInteger(down)) {
            Integer worklogTypeId = Integer.valueOf(down);
            worklogTypeManager.moveWorklogTypeDown(worklogTypeId);
        }

        return invalidInput() ? "error" : "success";
    }

    @SupportedMethods({ RequestMethod.GET })
    public String doMoveUp() {

        // As in doMoveDown, a non-integer up value skips the move and only invalidInput() decides
        // the result.
        if (ValidationUtils.isInteger(up)) {
            Integer worklogTypeId = Integer.valueOf(up);
            worklogTypeManager.moveWorklogTypeUp(worklogTypeId);
        }

        return invalidInput() ? "error" : "success";
    }

    @Override
    protected WorklogType getConstantByName(String _name) {
        WorklogType worklogType = null;

        // Blank names throw before the manager is queried.
        Assertions.notBlank("name", _name);
        worklogType = worklogTypeManager.getWorklogTypeByName(_name);

        return worklogType;
    }

}
