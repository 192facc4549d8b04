/*
 * Jira web action behind the timesheet scheme list, which also runs the three administrative
 * commands that set up and maintain timesheet management. For the list, it reports whether any
 * project uses a scheme and whether management is configured and activated, taking those flags
 * from TimesheetManager. doConfigureTimesheet and doActivateTimesheet each run one step through
 * TimesheetFactory and refuse to repeat it. doRefreshTimesheets needs both flags true before
 * asking the manager to refresh. Each command returns success or error and reports problems as
 * action error messages, and execute restricts the action to system administrators.
 */
package fr.garbelia.myaatm.timesheet.scheme.actions;

import com.atlassian.jira.scheme.AbstractViewSchemes;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.scheme.SchemeManager;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.security.xsrf.RequiresXsrfCheck;
import com.atlassian.jira.util.I18nHelper;

import fr.garbelia.common.util.I18nBeanHelper;
import fr.garbelia.jira.alkpf.factory.exception.FactoryException;
import fr.garbelia.myaatm.timesheet.TimesheetManager;
import fr.garbelia.myaatm.timesheet.exception.TimesheetException;
import fr.garbelia.myaatm.timesheet.factory.TimesheetFactory;
import fr.garbelia.myaatm.timesheet.scheme.TimesheetSchemeManager;

import org.ofbiz.core.entity.GenericEntityException;

public class ViewTimesheetSchemes extends AbstractViewSchemes
{
    private static final long	serialVersionUID	= 1L;
    private I18nHelper			i18nBean			= I18nBeanHelper.getI18nHelper();
    protected TimesheetSchemeManager	timesheetSchemeManager;
    /**
     * Source of the configured and activated flags and of the refresh operation.
     */
    protected TimesheetManager	timesheetManager;
    /**
     * Performs the configuration and activation steps.
     */
    protected TimesheetFactory	timesheetFactory;

    public ViewTimesheetSchemes(TimesheetSchemeManager _timesheetSchemeManager, TimesheetManager _timesheetManager, TimesheetFactory _timesheetFactory)
    {
        this.timesheetManager = _timesheetManager;
        this.timesheetFactory = _timesheetFactory;
        this.timesheetSchemeManager = _timesheetSchemeManager;
    }

    @SuppressWarnings("unchecked")
    public String getText(String string, Object parameters)
    {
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
        return null;
    }

    public boolean isActive(Scheme scheme) throws GenericEntityException
    {
        // A scheme counts as active when it is associated with at least one project; a single
        // linked project is enough.
        return getProjects(scheme).size() > 0;
    }

    public boolean isTimesheetManagementConfigured()
    {
        // The action keeps no copy of the flag, so every call goes back to the manager.
        boolean isTimesheetManagementConfigured = this.timesheetManager.isTimesheetManagementConfigured();
        return isTimesheetManagementConfigured;
    }

    public boolean isTimesheetManagementActivated()
    {
        boolean isTimesheetManagementActivated = this.timesheetManager.isTimesheetManagementActivated();
        return isTimesheetManagementActivated;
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
            // Non-administrators go to login with this page's URI as the return destination,
            // before any superclass list logic runs.
            return getRedirect("/login.jsp?os_destination=" + request.getRequestURI(), true);
        }
        else
        {
            return super.execute();
        }
    }

    @Override
    @SupportedMethods(RequestMethod.GET)
    protected String doExecute()throws Exception
    {
        return super.doExecute();
    }

    @SupportedMethods( { RequestMethod.GET, RequestMethod.POST })
    @RequiresXsrfCheck
    public String doConfigureTimesheet()
    {
        // Starts as success and becomes error if management is already configured or the factory
        // fails; the string is used as the action result name.
        String retCode = "success";

        // Verifie lexistence des base de feuille de temps...
        boolean isTimesheetManagementConfigured = this.isTimesheetManagementConfigured();
        if (!isTimesheetManagementConfigured)
        {
            try
            {
                // Attempted only when not yet configured, so a second run of this command ends
                // with an error message instead of configuring again.
                this.timesheetFactory.configureTimesheetManagement();
            }
            catch (FactoryException e)
            {
                // The failure is printed, and its localized message is also shown to the user.
                e.printStackTrace();
                this.addErrorMessage(e.getLocalizedMessage());
                retCode = "error";
            }
        }
        else
        {
            // A repeated request is reported as an error, so the admin is told why nothing
            // happened.
            this.addErrorMessage(getText("admin.schemes.timesheet.management.error.already.configured"));
            retCode = "error";
        }

        return retCode;
    }

    @SupportedMethods( { RequestMethod.GET, RequestMethod.POST })
    @RequiresXsrfCheck
    public String doActivateTimesheet()
    {
        String retCode = "success";

        // Only the activated flag is checked here, not whether management is configured.
        boolean isTimesheetManagementActivated = this.isTimesheetManagementActivated();
        if (!isTimesheetManagementActivated)
        {
            try
            {
                this.timesheetFactory.activateTimesheetManagement();
            }
            catch (FactoryException e)
            {
                // Unlike in doConfigureTimesheet, the factory failure is only shown to the user,
                // not printed.
                this.addErrorMessage(e.getLocalizedMessage());
                retCode = "error";
            }
        }
        else
        {
            this.addErrorMessage(getText("admin.schemes.timesheet.management.error.already.activated"));
            retCode = "error";
        }

        return retCode;
    }

    /**
     * Refresh accepts GET only, whereas the configure and activate commands accept GET and POST
     * and carry an XSRF check.
     */
    @SupportedMethods(RequestMethod.GET)
    public String doRefreshTimesheets()
    {
        String retCode = "success";

        boolean isTimesheetManagementActivated = this.isTimesheetManagementActivated();
        boolean isTimesheetManagementConfigured = this.isTimesheetManagementConfigured();
        // Both flags are required: for example, configured but not activated falls through to the
        // unavailable message and the error result.
        if (isTimesheetManagementActivated && isTimesheetManagementConfigured)
        {
            try
            {
                // A TimesheetException from the refresh becomes a user-facing error message and
                // the error result.
                this.timesheetManager.refreshTimesheets();
            }
            catch (TimesheetException e)
            {
                this.addErrorMessage(e.getLocalizedMessage());
                retCode = "error";
            }
        }
        else
        {
            this.addErrorMessage(getText("admin.schemes.timesheet.management.error.timesheet.unavailable"));
            retCode = "error";
        }

        return retCode;
    }
}
