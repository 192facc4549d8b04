/*
 * Listens to Jira issue events and links created or updated worklogs to a timesheet. workflowEvent
 * acts only when the TimesheetManager component can be found and reports timesheet management as
 * activated. It then resolves the worklog's TimesheetConfig, gets the matching timesheet from
 * TimesheetService and links the worklog to it. Both components are looked up from the OSGi
 * container on every call rather than held in fields. Any other event type, including worklog
 * deletion, passes through without action.
 */
package fr.garbelia.myaatm.timesheet.event.issue;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.event.JiraListener;
import com.atlassian.jira.event.issue.AbstractIssueEventListener;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.worklog.Worklog;

import fr.garbelia.common.util.EventListenerUtils;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.timesheet.Timesheet;
import fr.garbelia.myaatm.timesheet.TimesheetManager;
import fr.garbelia.myaatm.timesheet.exception.TimesheetException;
import fr.garbelia.myaatm.timesheet.scheme.TimesheetConfig;
import fr.garbelia.myaatm.timesheet.service.TimesheetService;

public class TimesheetWorklogEventListener extends AbstractIssueEventListener {

    private static final Logger log = Logger.getLogger(TimesheetWorklogEventListener.class);

    static {
        // Runs once, when the class is loaded. The cast through the raw Class type is needed to
        // pass this class where a Class<? extends JiraListener> is expected.
        EventListenerUtils.ensureSingleListener((Class<? extends JiraListener>) (Class) TimesheetWorklogEventListener.class, "Minyaa Timesheet Worklog Listener");
    }

    @Override
    public boolean isInternal() {
        return true;
    }

    @Override
    public void workflowEvent(IssueEvent _event) {
        // Each getTimesheetManager call is a separate container lookup. A null result means the
        // component could not be found, so the event is only logged at debug level.
        if (getTimesheetManager() != null) {
            if (getTimesheetManager().isTimesheetManagementActivated()) {
                if (isWorklogCreatedEvent(_event)) {
                    createTimesheetLink(_event);
                } else if (isWorklogUpdatedEvent(_event)) {
                    updateTimesheetLink(_event);
                }
            }
        } else {
            log.debug("Event not catched due to missing Components for Timesheet Management");
        }
    }

    /**
     * A worklog with no TimesheetConfig is logged at warn level and skipped. A TimesheetException
     * is printed and not rethrown, so it never reaches the caller of workflowEvent.
     */
    protected void createTimesheetLink(IssueEvent _event) {
        try {
            Worklog worklog = _event.getWorklog();
            TimesheetConfig timesheetConfig = getTimesheetManager().getTimesheetConfig(worklog);
            if (timesheetConfig != null) {
                Timesheet timesheet = getTimesheetService().getTimesheet(worklog, timesheetConfig);
                getTimesheetService().linkWorklogToTimesheet(timesheet, worklog, "Created");
            } else {
                log.warn("Not TimesheetConfig defined for Worklog [" + worklog.getId() + "]");
            }
        } catch (TimesheetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the same path as createTimesheetLink for the edited worklog, resolving config and
     * timesheet again and passing the same "Created" label to linkWorklogToTimesheet.
     */
    protected void updateTimesheetLink(IssueEvent _event) {
        try {
            Worklog worklog = _event.getWorklog();
            TimesheetConfig timesheetConfig = getTimesheetManager().getTimesheetConfig(worklog);
            if (timesheetConfig != null) {
                Timesheet timesheet = getTimesheetService().getTimesheet(worklog, timesheetConfig);
                getTimesheetService().linkWorklogToTimesheet(timesheet, worklog, "Created");
            } else {
                log.warn("Not TimesheetConfig defined for Worklog [" + worklog.getId() + "]");
            }
        } catch (TimesheetException e) {
            e.printStackTrace();
        }
    }


    protected boolean isWorklogEvent(IssueEvent _event) {
        return isWorklogCreatedEvent(_event) || isWorklogUpdatedEvent(_event) || isWorklogDeletedEvent(_event);
    }

    /**
     * The Long event type ids are compared with equals, so a null event type id gives false rather
     * than an exception.
     */
    protected boolean isWorklogCreatedEvent(IssueEvent _event) {
        return (EventType.ISSUE_WORKLOGGED_ID.equals(_event.getEventTypeId()));
    }

    protected boolean isWorklogUpdatedEvent(IssueEvent _event) {
        return (EventType.ISSUE_WORKLOG_UPDATED_ID.equals(_event.getEventTypeId()));
    }

    protected boolean isWorklogDeletedEvent(IssueEvent _event) {
        return (EventType.ISSUE_WORKLOG_DELETED_ID.equals(_event.getEventTypeId()));
    }

    /**
     * The result is cast to TimesheetManager, and workflowEvent treats null as the component being
     * unavailable.
     */
    public TimesheetManager getTimesheetManager() {
        return (TimesheetManager)ComponentAccessor.getOSGiComponentInstanceOfType((Class < ? > ) TimesheetManager.class);
    }

    public TimesheetService getTimesheetService() {
        return (TimesheetService)ComponentAccessor.getOSGiComponentInstanceOfType((Class < ? > ) TimesheetService.class);
    }

}
