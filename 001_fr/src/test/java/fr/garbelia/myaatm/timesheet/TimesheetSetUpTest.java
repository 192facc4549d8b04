/*
 * Walks the timesheet setup through the admin action in the order it requires. Activation and
 * refresh are refused before configuration, and configuring creates the timesheet issue type, a
 * status and a notification scheme, then refuses to run again. Activation creates the timesheet
 * project, its category and a named service. Once a project is given a timesheet scheme, worklogs
 * posted over HTTP by two users are checked to land in per-user timesheet issues for their period,
 * and the aggregated view is rendered. Each step in the first test depends on the state left by
 * the steps before it.
 */
package fr.garbelia.myaatm.timesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.event.type.EventTypeManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.notification.NotificationSchemeManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.scheme.SchemeEntity;
import com.atlassian.jira.service.ServiceManager;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.workflow.WorkflowManager;

import fr.garbelia.myaatm.timesheet.notification.type.TimesheetApprover;
import fr.garbelia.myaatm.timesheet.service.TimesheetService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

import host.LauncherTestSupport;

public class TimesheetSetUpTest extends LauncherTestSupport
{
    private static final String ADMIN = "/secure/ViewTimesheetSchemes";
    private static final String CREATE = "/secure/CreateWorklog!default.jspa?id=10102";

    @Test
    public void timesheetsAreSetUpThenWorklogsGoToTheTimesheetOfTheirAuthorAndPeriod() throws Exception
    {
        // One token is fetched from the admin page and reused for each action that carries it;
        // refreshTimesheets is called without it and is still expected to answer with its guard
        // message.
        String token = "?atl_token=" + token(ADMIN + ".jspa", "admin");
        // Activating before configuring must fail, so the first call reports the missing model and
        // changes nothing.
        assertTrue(get(ADMIN + "!activateTimesheet.jspa" + token, "admin").body.contains("is not set up: configure the model first"));
        assertTrue(get(ADMIN + "!refreshTimesheets.jspa", "admin").body.contains("Timesheets are not available: configure and activate them first."));

        // The configure action answers with a status string; at this point only the configured
        // flag may be true.
        assertTrue(get(ADMIN + "!configureTimesheet.jspa" + token, "admin").body.contains("configured: true, activated: false"));
        IssueType timesheetType = launcher().getComponent(TimesheetService.class).getTimesheetIssueType();
        assertEquals("Timesheet", timesheetType.getName());
        assertNotNull(launcher().getComponent(ConstantsManager.class).getConstantByNameIgnoreCase("Status", "Timesheet Validated"));
        // The approvers are told of a submitted timesheet, its owner (the reporter) of its validation.
        List<String> notified = new ArrayList<String>();
        // Each scheme entity is flattened to "type parameter eventName". The event name is found
        // by matching the entity's event type id against every event type, and get() throws if
        // none matches, which fails the test.
        for (SchemeEntity entity : launcher().getComponent(NotificationSchemeManager.class).getScheme("Timesheet Notification Scheme").getEntities())
        {
            notified.add(entity.getType() + " " + entity.getParameter() + " " + launcher().getComponent(EventTypeManager.class).getEventTypes()
                    .stream().filter(type -> type.getId().equals(entity.getEntityTypeId())).findFirst().get().getName());
        }
        // Exactly four entities are expected. The first must be a project role with a numeric id
        // on submission, and the reporter entity has no parameter, so it prints as null.
        assertTrue(notified.toString(), notified.contains("Current_Reporter null Timesheet Validated") && notified.size() == 4
                && notified.get(0).matches("Project_Role \\d+ Timesheet Submitted"));
        // A second configure call must be refused rather than rerun.
        assertTrue(get(ADMIN + "!configureTimesheet.jspa" + token, "admin").body.contains("Timesheets are already configured."));

        assertTrue(get(ADMIN + "!activateTimesheet.jspa" + token, "admin").body.contains("configured: true, activated: true"));
        Project timesheets = launcher().getComponent(ProjectManager.class).getProjectObjByKey("MYAATS");
        assertEquals("Minyaa Timesheet Projects", launcher().getComponent(ProjectManager.class).getProjectCategoryForProject(timesheets).getName());
        assertNotNull(launcher().getComponent(ServiceManager.class).getServiceWithName("Timesheet Service"));

        // A 302 redirect is how these form actions report success; scheme 0 is selected for the
        // project that the worklogs below are logged against.
        assertEquals(302, post("/secure/SelectTimesheetScheme.jspa", "admin", "projectId=10001&schemeIds=0").status);
        // The same issue gets two worklogs from admin on 10 and 11 Dec 2026 and one from fred on
        // 11 Dec; dates use the form's dd/MMM/yy pattern.
        assertEquals(302, submit(CREATE, "admin", "id=10102&timeLogged=2h&startDate=10/Dec/26+9:00+AM").status);
        assertEquals(302, submit(CREATE, "admin", "id=10102&timeLogged=1h&startDate=11/Dec/26+9:00+AM").status);
        assertEquals(302, submit(CREATE, "fred", "id=10102&timeLogged=1h&startDate=11/Dec/26+9:00+AM").status);

        TimesheetService service = launcher().getComponent(TimesheetService.class);
        UserManager users = launcher().getComponent(UserManager.class);
        // The lookup uses 9 Dec, a day with no work, yet finds admin's timesheet for the period
        // from Sunday 6 Dec to Sunday 13 Dec that holds the 10 and 11 Dec worklogs.
        Timesheet mine = service.getTimesheet(new GregorianCalendar(2026, Calendar.DECEMBER, 9), users.getUserByName("admin"), 0);
        Issue issue = mine.getIssue();
        assertEquals(timesheetType.getId(), issue.getIssueTypeId());
        assertEquals("Timesheet Initiated", issue.getStatusObject().getName());
        assertEquals("Timesheet of Alice Admin (admin) from 2026-12-06 to 2026-12-13", issue.getSummary());
        assertEquals("WF_TIMESHEET", launcher().getComponent(WorkflowManager.class).getWorkflow(issue).getName());
        assertEquals("RS,PR,IS", mine.getAggregationCriteria());
        List worklogs = service.getTimesheetWorklogs(issue, false);
        // Only admin's two worklogs are counted, because fred's worklog on the same day goes to
        // fred's own timesheet.
        assertEquals(2, worklogs.size());
        Timesheet freds = service.getTimesheet(new GregorianCalendar(2026, Calendar.DECEMBER, 11), users.getUserByName("fred"), 0);
        assertEquals(1, service.getTimesheetWorklogs(freds.getIssue(), false).size());
        assertTrue(service.hasCreatedWorklog(issue));

        logIn("admin");
        // The JSON must show both worked days, the 3h total (2h on the 10th plus 1h on the 11th)
        // and the submit transition offered in the initial status.
        String aggregated = launcher().getComponent(TimesheetManager.class).getAgregatedTimesheetById(
                new fr.garbelia.myaatm.web.action.HttpVariablesProxy(null, null), String.valueOf(issue.getId()), "0", null, false);
        assertTrue(aggregated, aggregated.contains("{\"display\":\"Thu 10\"") && aggregated.contains("{\"display\":\"Fri 11\"")
                && aggregated.contains("Alice Admin") && aggregated.contains(", 3h, ]") && aggregated.contains("\"name\":\"Submit Timesheet\""));
        TimesheetApprover approver = launcher().getComponent(TimesheetApprover.class);
        assertEquals("Timesheet Approver", approver.getDisplayName());
    }

    @Test
    public void aWorklogOfAProjectWithoutTimesheetSchemeIsNotLinked() throws Exception
    {
        // The test expects a null config for the first worklog of TIME-1; get(0) throws and fails
        // the test if that issue has no worklog.
        IssueManager issues = launcher().getComponent(IssueManager.class);
        assertNull(launcher().getComponent(TimesheetManager.class).getTimesheetConfig(
                launcher().getComponent(com.atlassian.jira.issue.worklog.WorklogManager.class).getByIssue(issues.getIssueObject("TIME-1")).get(0)));
    }
}
