/*
 * Jira web action that associates a project with a timesheet scheme through the framework's
 * project scheme selection flow, with the timesheet scheme manager as the store. It also exposes
 * the schemes that can be picked and the currently selected one. The selection is a single value,
 * as required by SingleSelectedSchemeAware. execute limits the whole action to system
 * administrators.
 */
package fr.garbelia.myaatm.timesheet.scheme.actions;

import com.atlassian.jira.scheme.AbstractSelectProjectScheme;
import com.atlassian.jira.scheme.SchemeManager;
import com.atlassian.jira.util.I18nHelper;

import fr.garbelia.common.util.I18nBeanHelper;
import fr.garbelia.commons.scheme.SingleSelectedSchemeAware;
import fr.garbelia.myaatm.timesheet.scheme.TimesheetSchemeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.ofbiz.core.entity.GenericEntityException;

public class SelectTimesheetScheme extends AbstractSelectProjectScheme implements SingleSelectedSchemeAware
{
    /**
     * Protected so subclasses can use the manager directly as well as through getSchemeManager.
     */
    protected TimesheetSchemeManager	timesheetSchemeManager;
    private static final long		serialVersionUID	= 1L;
    private I18nHelper				i18nBean			= I18nBeanHelper.getI18nHelper();

    public SelectTimesheetScheme(TimesheetSchemeManager _timesheetSchemeManager)
    {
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

    public Collection getSelectableSchemes()
    {
        Collection schemes;
        try
        {
            // On a database error the exception is printed and an empty list is returned instead,
            // so callers get no choices rather than an exception.
            schemes = getSchemes();
        }
        catch (GenericEntityException e)
        {
            e.printStackTrace();
            schemes = new ArrayList();
        }
        return schemes;
    }

    public Long getSelected()
    {
        try
        {
            // Uses only the first selected scheme id and turns it into a Long: for ids 10100 and
            // 10200 the result is 10100, and any further ids are ignored.
            return Long.valueOf(Arrays.asList(getSchemeIds()).get(0));
        }
        catch (NumberFormatException e)
        {
            // A non-numeric first id yields null, just like an empty selection below. Callers
            // therefore see null both when nothing is selected and when the id cannot be parsed.
            return null;
        }
        catch (IndexOutOfBoundsException e)
        {
            // Raised by get(0) when no scheme id is selected.
            return null;
        }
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
            return getRedirect("/login.jsp?os_destination=" + request.getRequestURI(), true);
        }
        else
        {
            return super.execute();
        }
    }
}
