/*
 * Admin page action for worklog types that relies on its parent's execute for the permission check
 * and login redirect. Each entry point shown here, doDefault, doExecute and doValidation, first
 * calls addResourceForProject and then defers to the parent behaviour. addResourceForProject has
 * an empty body here, so these calls add nothing.
 */
package fr.garbelia.myaatm.web.action.admin.worklogtypes;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.webresource.api.assembler.PageBuilderService;

import fr.garbelia.myaatm.ao.WorklogType;

public class ManageWorklogTypes extends AbstractManageGenericConstants<WorklogType> {
    private static final long serialVersionUID = 1L;

    public ManageWorklogTypes(
            PageBuilderService _pageBuilderService,
            PermissionManager _permissionManager,
            JiraAuthenticationContext _authenticationContext) {
        super(_pageBuilderService, _permissionManager, _authenticationContext);
    }

    @Override
    @SupportedMethods({ RequestMethod.GET })
    public String doDefault() throws Exception {
        addResourceForProject();

        return super.doDefault();
    }

    @Override
    @SupportedMethods({ RequestMethod.GET })
    protected String doExecute() throws Exception {
        addResourceForProject();

        return super.doExecute();
    }

    @Override
    @SupportedMethods({ RequestMethod.GET })
    protected void doValidation() {
        addResourceForProject();

        super.doValidation();
    }

    /**
     * Called first by doDefault, doExecute and doValidation; the body is empty.
     */
    public void addResourceForProject() {
    }

}
