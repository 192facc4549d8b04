/*
 * Drives one timesheet end to end. An admin configures and activates timesheets and selects a
 * scheme for a project, fred logs two worklogs, then a timesheet is generated and moved through
 * its actions by fred and admin. After each action, state() joins the stored issue's status name,
 * the worklog statuses the timesheet holds and the action list fred is offered into one string, so
 * each step is a single equality check. The steps must run in this order, because each action is
 * valid only in the status the previous one left.
 */
package fr.garbelia.myaatm.rest.timesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.issue.worklog.WorklogManager;

import fr.garbelia.myaatm.timesheet.TimesheetConstants;
import fr.garbelia.myaatm.timesheet.service.TimesheetService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import host.LauncherTestSupport;

/**
 * A user's timesheet through the timesheet REST, from its generation to its validation: each action
 * passes on the worklogs in the status it moves and moves them. Runs on a launcher of its own, after
 * the timesheet set-up (see 001_fr/pom.xml).
 */
public class TimesheetFlowTest extends LauncherTestSupport
{
    /**
     * Prefix of every timesheet REST path; a timesheet id or "caller/" follows it.
     */
    private static final String REST = "/rest/myaatm/1.0/timesheet/";

    /**
     * Walks TimesheetConstants.worklogStatuses in its own order and keeps each status in which the
     * timesheet has at least one worklog, so the result shows which statuses are present, not how
     * many worklogs each holds.
     */
    private static List<String> worklogStatuses(Issue timesheet) throws Exception
    {
        List<String> statuses = new ArrayList<String>();
        for (String status : TimesheetConstants.worklogStatuses)
        {
            if (launcher().getComponent(TimesheetService.class).hasWorklogInStatus(timesheet, status))
            {
                statuses.add(status);
            }
        }
        return statuses;
    }

    /**
     * worklogIds is pasted into the JSON body as is, so callers pass an array literal such as "[]"
     * or a List's toString, which prints in the same bracketed form; a non-200 answer fails the
     * test before state is read.
     */
    private static String perform(String user, Issue timesheet, int actionId, String worklogIds) throws Exception
    {
        assertEquals(200, post(REST + timesheet.getId() + "/action/" + actionId, user,
                "{\"worklogIds\":" + worklogIds + ",\"comment\":\"c\",\"baseURL\":\"http://localhost\"}").status);
        return state(timesheet);
    }

    /** An action that the timesheet's step doesn't offer is refused, and nothing changes. */
    private static String refuse(String user, Issue timesheet, int actionId, String worklogIds) throws Exception
    {
        Response refused = post(REST + timesheet.getId() + "/action/" + actionId, user,
                "{\"worklogIds\":" + worklogIds + ",\"comment\":\"c\",\"baseURL\":\"http://localhost\"}");
        assertTrue(refused.body, refused.status == 400 && refused.body.contains("Action " + actionId + " is not valid for issue " + timesheet.getKey()));
        return state(timesheet);
    }

    /** The timesheet's status, its worklogs' statuses and the actions that fred is offered. */
    private static String state(Issue timesheet) throws Exception
    {
        Issue stored = launcher().getComponent(IssueManager.class).getIssueObject(timesheet.getId());
        // The regex keeps only the bracketed actions array of the JSON body; [^]] stops at the
        // first closing bracket, so it captures the whole array only while the action objects
        // contain no brackets.
        return stored.getStatusObject().getName() + " " + worklogStatuses(stored) + " "
                + get(REST + timesheet.getId() + "/Actions", "fred").body.replaceAll(".*\"actions\":(\\[[^]]*\\]).*", "$1");
    }

    @Test
    public void aTimesheetIsGeneratedSubmittedReviewedAndValidated() throws Exception
    {
        // One anti-forgery token, fetched for the schemes page, is reused for both configuration
        // calls.
        String token = "?atl_token=" + token("/secure/ViewTimesheetSchemes.jspa", "admin");
        assertTrue(get("/secure/ViewTimesheetSchemes!configureTimesheet.jspa" + token, "admin").body.contains("configured: true"));
        assertTrue(get("/secure/ViewTimesheetSchemes!activateTimesheet.jspa" + token, "admin").body.contains("activated: true"));
        assertEquals(302, post("/secure/SelectTimesheetScheme.jspa", "admin", "projectId=10001&schemeIds=0").status);
        assertEquals(302, submit("/secure/CreateWorklog!default.jspa?id=10102", "fred", "id=10102&timeLogged=2h&startDate=7/Dec/26+9:00+AM").status);
        assertEquals(302, submit("/secure/CreateWorklog!default.jspa?id=10102", "fred", "id=10102&timeLogged=1h&startDate=8/Dec/26+9:00+AM").status);
        List<Long> worklogIds = new ArrayList<Long>();
        for (Worklog worklog : launcher().getComponent(WorklogManager.class).getByIssue(issue("OPS-1")))
        {
            if (worklog.getAuthorKey().equals("fred"))
            {
                worklogIds.add(worklog.getId());
            }
        }
        // The two just logged (fred's older worklogs are out of the period).
        Collections.sort(worklogIds);
        // After an ascending sort, the last two ids are taken as the two worklogs just logged;
        // this holds only while new worklog ids are larger than fred's earlier ones.
        worklogIds = worklogIds.subList(worklogIds.size() - 2, worklogIds.size());

        // Validation reports both problems at once, in this order: timeFormat is missing and "now"
        // is refused as a relative end date.
        assertEquals("{\"errors\":[{\"field\":\"timeFormat\",\"error\":\"timesheet.ui.error.not.null\"},{\"field\":\"endDate\",\"error\":\"timesheet.ui.error.invalid.relative.date\"}]}",
                get(REST + "caller/validate?timesheetCallerRule=asOwner&startDate=-2W&endDate=now", "fred").body);
        // The + of +1D is sent as %2B, because a raw + in a query string is read as a space.
        String generated = get(REST + "caller/generate?timesheetCallerRule=asOwner&timeFormat=pretty&startDate=-2W&endDate=%2B1D&gadgetId=7", "fred").body;
        // The HTML sits inside a JSON string, so the quotes around data-issue-key arrive
        // backslash-escaped; (?s) lets .* cross newlines, and the group captures a key of capital
        // letters, a dash and digits.
        Issue timesheet = launcher().getComponent(IssueManager.class).getIssueObject(generated.replaceAll("(?s).*data-issue-key=\\\\\"([A-Z]+-\\d+)\\\\\".*", "$1"));
        assertTrue(generated, generated.contains("Timesheet Initiated"));
        assertTrue(get(REST + "timesheet/asOwner?timeFormat=pretty&timesheetIdx=0", "fred").body.contains("\"total\""));
        assertTrue(get(REST + timesheet.getId() + "/timesheet/asOwner?timeFormat=pretty&timesheetIdx=0", "fred").body.contains("Submit Timesheet"));

        // admin asking for action 22 on a freshly initiated timesheet gets a 400, and the state is
        // unchanged: status Created, with only Submit Timesheet (11) offered.
        assertEquals("Timesheet Initiated [Created] [{\"action\":\"11\",\"name\":\"Submit Timesheet\"}]", refuse("admin", timesheet, 22, worklogIds.toString()));
        assertEquals("Timesheet Submitted [To validate] []", perform("fred", timesheet, 11, "[]"));
        assertEquals("Timesheet Submitted [To validate] []", refuse("fred", timesheet, 31, "[]"));
        // Action 21 applied to the first worklog only moves that worklog to To review while the
        // other stays To validate, and fred is then offered action 31.
        assertEquals("Timesheet needs review [To validate, To review] [{\"action\":\"31\",\"name\":\"Submit Reviewed Timesheet\"}]",
                perform("admin", timesheet, 21, "[" + worklogIds.get(0) + "]"));
        assertEquals("Timesheet Submitted [To validate] []", perform("fred", timesheet, 31, "[]"));
        // Action 22 on both worklogs moves them, and the timesheet, to Validated.
        assertEquals("Timesheet Validated [Validated] []", perform("admin", timesheet, 22, worklogIds.toString()));
        // A worklog logged in the period of the validated timesheet takes it back to its first step (its automatic action).
        assertEquals(302, submit("/secure/CreateWorklog!default.jspa?id=10102", "fred", "id=10102&timeLogged=1h&startDate=8/Dec/26+2:00+PM").status);
        // Only the newly logged worklog is Created; the two validated ones keep their status.
        assertEquals("Timesheet Initiated [Created, Validated] [{\"action\":\"11\",\"name\":\"Submit Timesheet\"}]", state(timesheet));
        assertEquals("Timesheet Submitted [To validate, Validated] []", perform("fred", timesheet, 11, "[]"));

        // An unknown timesheet id gives an empty body on the timesheet view but a 500 on the
        // actions path.
        assertEquals("", get(REST + "99999/timesheet/asOwner?timeFormat=pretty&timesheetIdx=0", "fred").body);
        assertEquals(500, get(REST + "99999/Actions", "fred").status);
    }
}
