/*
 * Jira web action that deletes a timesheet scheme via the framework's delete-scheme flow, backed
 * by the timesheet scheme manager. execute gates every request on system-administrator rights
 * before handing over to the superclass. doDefault and doExecute are GET-only pass-throughs, and
 * doExecute also demands an XSRF token. Once done, the user is sent back to the scheme list.
 */
package fr.garbelia.myaatm.timesheet.scheme.actions;

import com.atlassian.jira.scheme.AbstractDeleteScheme;
import com.atlassian.jira.scheme.SchemeManager;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.security.xsrf.RequiresXsrfCheck;
import com.atlassian.jira.util.I18nHelper;

import fr.garbelia.common.util.I18nBeanHelper;
import fr.garbelia.myaatm.timesheet.scheme.TimesheetSchemeManager;

public class DeleteTimesheetScheme extends AbstractDeleteScheme
{
    private static final long		serialVersionUID	= 1L;
    private I18nHelper				i18nBean			= I18nBeanHelper.getI18nHelper();
    /**
     * Protected rather than private, so subclasses can reach the manager directly as well as
     * through getSchemeManager.
     */
    protected TimesheetSchemeManager	timesheetSchemeManager;

    public DeleteTimesheetScheme(TimesheetSchemeManager _timesheetSchemeManager)
    {
        this.timesheetSchemeManager = _timesheetSchemeManager;
    }

    @Override
    @SupportedMethods(RequestMethod.GET)
    public String doDefault()throws Exception
    {
        return super.doDefault();
    }

    @Override
    @SupportedMethods(RequestMethod.GET)
    @RequiresXsrfCheck
    protected String doExecute()throws Exception
    {
        return super.doExecute();
    }

    @SuppressWarnings("unchecked")
    public String getText(String string, Object parameters)
    {
        // Parameterised messages come from the shared i18n helper; single-key lookups below stay
        // with the superclass.
        return i18nBean.getText(string, parameters);
    }

    /**
     * Helper method for accessing a setting from the underlying i18n resource bundle
     */
    public String getText(String key)
    {
        return super.getText(key);
    }

    public SchemeManager getSchemeManager()
    {
        return timesheetSchemeManager;
    }

    public String getRedirectURL()
    {
        // Relative action URL of the scheme list, used as the destination after a deletion.
        return "ViewTimesheetSchemes.jspa";
    }

    /**
     * Verifies that the current user is a jira sys admin
     * 
     * @return String "success" or "login" if the user is an admin, redirect to login otherwise
     */
    public String execute()throws Exception
    {
        if (!isSystemAdministrator())
        {
            // The login redirect carries the requested URI as os_destination, so the user comes
            // back to this delete page after authenticating. Nothing is deleted on this path.
            return getRedirect("/login.jsp?os_destination=" + request.getRequestURI(), true);
        }
        else
        {
            return super.execute();
        }
    }
}
