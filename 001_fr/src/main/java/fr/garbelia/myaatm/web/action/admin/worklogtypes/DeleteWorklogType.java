/*
 * Admin action that deletes a worklog type, supplying worklog-type lookups, names and redirects to
 * the shared constant-deletion base class. Validation requires the type to exist and, when
 * worklogs still use it, a replacement id that resolves to a type. Execution removes the type,
 * with or without that replacement, only once the request is confirmed. execute first restricts
 * access to system administrators.
 */
package fr.garbelia.myaatm.web.action.admin.worklogtypes;

import com.atlassian.jira.exception.DataAccessException;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.security.xsrf.RequiresXsrfCheck;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.dbc.Assertions;

import fr.garbelia.common.issue.utils.ValidationUtils;
import fr.garbelia.common.issue.web.action.admin.constants.AbstractDeleteConstant;
import fr.garbelia.myaatm.config.WorklogType;
import fr.garbelia.myaatm.config.WorklogTypeManager;
import fr.garbelia.myaatm.issue.worklog.WorklogHelper;
import fr.garbelia.myaatm.web.action.WebActionUtil;

import java.util.Collection;
import java.util.List;

public class DeleteWorklogType extends AbstractDeleteConstant<WorklogType> {
    private static final long serialVersionUID = 1L;

    private final WorklogTypeManager worklogTypeManager;
    protected final WorklogHelper worklogHelper;

    /** Matching worklogs. */
    private List matchingWorklogs;

    public DeleteWorklogType(I18nHelper.BeanFactory i18Factory, WorklogTypeManager _worklogTypeManager, WorklogHelper _worklogHelper) {
        this.worklogTypeManager = _worklogTypeManager;
        this.worklogHelper = _worklogHelper;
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
        return "worklogtype";
    }

    @Override
    protected WorklogType getConstant(String _id) {
        WorklogType worklogType = null;

        // Ids that are not integers, such as abc, give null without querying the manager.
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
    protected void doValidation() {

        if (getConstant() == null) {
            addErrorMessage(getText("admin.errors.no.constant.found", getNiceConstantName(), id));
        }

        // A type still used by worklogs needs newId to resolve through getConstant(newId); a
        // non-numeric or unknown newId fails the same way as a missing one, and the error is
        // attached to the newId field.
        if (!worklogTypeManager.getMatchingWorklogs(getConstant()).isEmpty() && ((newId == null) || (getConstant(newId) == null))) {
            addError("newId", getText("admin.errors.constant.associated.with.worklog", getNiceConstantName(), getId()));
        }
    }

    @Override
    @SupportedMethods({ RequestMethod.GET })
    @RequiresXsrfCheck
    protected String doExecute() throws Exception {
        // Nothing is removed until the request is confirmed; without confirmation the method only
        // checks for errors and redirects.
        if (isConfirm()) {
            try {
                // A non-numeric id throws here and, like any failure during removal, is wrapped in
                // a DataAccessException naming the id.
                final Integer worklogTypeId = Integer.valueOf(id);

                // Without worklogs to move, no replacement is given.
                if (newId == null) {
                    // With no replacement, the type is removed on its own; otherwise its worklogs
                    // are handed the replacement id.
                    worklogTypeManager.removeWorklogType(worklogTypeId);
                } else {
                    worklogTypeManager.removeWorklogType(worklogTypeId, Integer.valueOf(newId));
                }
            } catch (Exception ex) {
                throw new DataAccessException("Failed to remove Worklog Type '" + id + "'", ex);
            }
        }

        // Any error messages present make the action return ERROR instead of redirecting to the
        // list page.
        if (getHasErrorMessages()) {
            return ERROR;
        }
        return getRedirect(getRedirectPage());
    }

    @Override
    public String execute() throws Exception {
        // Users who are not system administrators are sent to the login URL and never reach
        // validation or removal.
        if (!isSystemAdministrator()) {
            return forceRedirect(WebActionUtil.getLoginUrl(this));
        }
        return super.execute();
    }

    @Override
    protected WorklogType getConstantByName(String _name) {
        WorklogType worklogType = null;

        // A blank name throws before the manager is queried.
        Assertions.notBlank("name", _name);
        worklogType = worklogTypeManager.getWorklogTypeByName(_name);

        return worklogType;
    }

    @Override
    protected void clearCaches() {
        worklogTypeManager.clearCaches();
    }

    protected void postProcess(String id) {
        // If the deleted type was the configured default, the default property is cleared so it no
        // longer names the removed id.
        if (id.equals(getApplicationProperties().getString("jira.constant.default.worklogtype"))) {
            getApplicationProperties().setString("jira.constant.default.worklogtype", null);
        }
    }

}
