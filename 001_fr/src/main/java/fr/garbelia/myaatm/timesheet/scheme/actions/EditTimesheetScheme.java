/*
 * Jira web action that edits a timesheet scheme's own properties through the framework's
 * edit-scheme flow, using the timesheet scheme manager for storage. Apart from the wiring getters,
 * only execute is overridden. It sends non-administrators to login and otherwise runs the
 * superclass logic, after which the user returns to the scheme list.
 */
package fr.garbelia.myaatm.timesheet.scheme.actions;

import com.atlassian.jira.scheme.AbstractEditScheme;
import com.atlassian.jira.scheme.SchemeManager;
import com.atlassian.jira.util.I18nHelper;

import fr.garbelia.common.util.I18nBeanHelper;
import fr.garbelia.myaatm.timesheet.scheme.TimesheetSchemeManager;

public class EditTimesheetScheme extends AbstractEditScheme
{
    private static final long		serialVersionUID	= 1L;
    private I18nHelper				i18nBean			= I18nBeanHelper.getI18nHelper();
    private final TimesheetSchemeManager	timesheetSchemeManager;

    public EditTimesheetScheme(TimesheetSchemeManager _timesheetSchemeManager)
    {
        this.timesheetSchemeManager = _timesheetSchemeManager;
    }

    @SuppressWarnings("unchecked")
    public String getText(String string, Object parameters)
    {
        // Formatting with parameters is done by the shared i18n helper; single-key lookups stay
        // with the superclass.
        return i18nBean.getText(string, parameters);
    }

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
            // Same admin gate as the other scheme actions: the requested URI is kept in
            // os_destination for the return trip.
            return getRedirect("/login.jsp?os_destination=" + request.getRequestURI(), true);
        }
        else
        {
            return super.execute();
        }
    }

}
