/*
 * Abstract base for actions that work on one timesheet scheme's configuration. It supplies the
 * timesheet scheme manager as the scheme manager and lazily loads two values per action instance:
 * the scheme entity for the current scheme and a TimesheetConfig wrapping it. getTimesheetConfig
 * depends on getTimesheetConfigShemeEntity, which depends on the superclass getScheme, so the
 * scheme must be identifiable when either is first called.
 */
package fr.garbelia.myaatm.timesheet.scheme.actions;

import com.atlassian.jira.scheme.AbstractSchemeAwareAction;
import com.atlassian.jira.scheme.SchemeManager;
import com.atlassian.jira.util.I18nHelper;

import fr.garbelia.common.util.I18nBeanHelper;
import fr.garbelia.myaatm.timesheet.scheme.TimesheetConfig;
import fr.garbelia.myaatm.timesheet.scheme.TimesheetSchemeEntity;
import fr.garbelia.myaatm.timesheet.scheme.TimesheetSchemeManager;

import org.ofbiz.core.entity.GenericEntityException;

public abstract class SchemeTimesheetAwareAction extends AbstractSchemeAwareAction
{
    private static final long		serialVersionUID	= 1L;
    private I18nHelper				i18nBean			= I18nBeanHelper.getI18nHelper();
    private TimesheetSchemeEntity			timesheetConfigShemeEntity;
    private final TimesheetSchemeManager	timesheetSchemeManager;
    private TimesheetConfig			timesheetConfig;

    public SchemeTimesheetAwareAction(TimesheetSchemeManager _timesheetSchemeManager)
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

    public String getRedirectURL()
    {
        // No redirect target is given; a subclass that needs one has to override this.
        return null;
    }

    public SchemeManager getSchemeManager()
    {
        return timesheetSchemeManager;
    }

    protected TimesheetSchemeEntity getTimesheetConfigShemeEntity() throws GenericEntityException
    {
        // Looked up on first use and then cached for the life of the action, so a later change to
        // the selected scheme is not picked up.
        if (timesheetConfigShemeEntity == null)
        {
            // The cast is needed because getSchemeManager is declared to return the generic
            // SchemeManager. It holds while that method returns the timesheet manager given to the
            // constructor.
            TimesheetSchemeManager timesheetSchemeManager = (TimesheetSchemeManager) getSchemeManager();
            timesheetConfigShemeEntity = timesheetSchemeManager.getTimesheetConfigSchemeEntity(getScheme());
        }
        return timesheetConfigShemeEntity;
    }

    public TimesheetConfig getTimesheetConfig() throws GenericEntityException
    {
        if (timesheetConfig == null)
        {
            // Built from the cached entity, so every caller in the same action, such as
            // EditTimesheetSchemeEntities.doExecute, modifies one shared config object.
            timesheetConfig = new TimesheetConfig(getTimesheetConfigShemeEntity());
        }
        return timesheetConfig;
    }

}
