/*
 * Base web action for admin pages that manage constants, holding the injected page builder,
 * permission and authentication services for subclasses. Its execute gates the normal Jira action
 * lifecycle behind hasManagePermission and sends users who fail the check to the login URL from
 * WebActionUtil.
 */
package fr.garbelia.myaatm.web.action.admin.worklogtypes;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.webresource.api.assembler.PageBuilderService;

import fr.garbelia.myaatm.web.action.WebActionUtil;

public abstract class AbstractManageGenericConstants<T> extends JiraWebActionSupport {

    protected final PageBuilderService pageBuilderService;
    protected final PermissionManager permissionManager;
    protected final JiraAuthenticationContext authenticationContext;
    private static final long serialVersionUID = 1L;

    public AbstractManageGenericConstants(
            final PageBuilderService _pageBuilderService,
            final PermissionManager _permissionManager,
            final JiraAuthenticationContext _authenticationContext) {

        this.pageBuilderService = _pageBuilderService;
        this.permissionManager = _permissionManager;
        this.authenticationContext = _authenticationContext;
    }

    @Override
    public String execute() throws Exception {

        // Check to be sure user have permission to use the page
        if (!hasManagePermission()) {
            return forceRedirect(WebActionUtil.getLoginUrl(this));
        }

        return super.execute();
    }

    /**
     * Returns true as written, so execute goes on to super.execute(); a subclass that overrides it
     * to return false makes execute redirect to the login page instead.
     */
    protected boolean hasManagePermission() {

        boolean hasManagePermission = true;

        return hasManagePermission;
    }

}
