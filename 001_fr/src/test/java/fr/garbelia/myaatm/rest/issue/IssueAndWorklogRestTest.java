/*
 * Checks the REST resources on issues and on worklogs through a launched host. HTTP requests cover
 * work start and stop, the log-work context, create, update, increase and delete of worklogs, and
 * the replies of the licence-gated endpoints. Where an endpoint answers only with the licence
 * message, the test logs in and calls the IssueWorklogResource component directly with a REST
 * context from restContext, which reaches the code behind the licence check. One test leaves no
 * worklog of its own behind, since it deletes both worklogs it creates.
 */
package fr.garbelia.myaatm.rest.issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.atlassian.jira.issue.worklog.WorklogManager;

import fr.garbelia.myaatm.rest.BeanFactoryContext;
import fr.garbelia.myaatm.rest.exception.NotFoundWebException;
import fr.garbelia.myaatm.rest.issue.worklog.IssueWorklogResource;
import fr.garbelia.myaatm.rest.json.beans.WorkedIssueBean;
import fr.garbelia.myaatm.rest.json.beans.WorklogJsonBean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import host.LauncherTestSupport;

/** Jobs 29 and 30: the REST resources /issue and /worklog. */
public class IssueAndWorklogRestTest extends LauncherTestSupport
{
    private static final String REST = "/rest/myaatm/1.0";
    /**
     * Text found in the reply of each endpoint that needs a valid licence.
     */
    private static final String LICENCE = "has no valid license";

    @Test
    public void theIssueResourceStopsWorkAndGivesTheLogWorkContext() throws Exception
    {
        assertEquals(200, post(REST + "/issue/TIME-1/stopWork", "admin", "{}").status);
        Response unknown = post(REST + "/issue/NOPE-9/stopWork", "admin", "{}");
        // An unknown issue key gives 404 with the issue-not-found message.
        assertTrue(unknown.body, unknown.status == 404 && unknown.body.contains("Issue Does Not Exist"));

        String context = get(REST + "/issue/TIME-1/logWorkContext", "admin").body;
        // The context lists the groups a worklog can be restricted to and, for project 10000, its
        // role ids.
        assertTrue(context, context.contains("\"groupLevels\":[\"jira-administrators\",\"jira-users\"]")
                && context.contains("\"10000\":{\"projectId\":10000,\"projectRoleIds\":[10000,10002]}"));

        assertTrue(get(REST + "/issue/TIME-1/worklog", "admin").body.contains(LICENCE));
        assertTrue(get(REST + "/issue/TIME-1/worklog/10200", "admin").body.contains(LICENCE));
    }

    @Test
    public void behindTheLicenceAnIssueGivesItsWorklogsAndOnlyItsOwn() throws Exception
    {
        IssueWorklogResource resource = launcher().getComponent(IssueWorklogResource.class);
        logIn("admin");
        BeanFactoryContext context = restContext("worklogs");
        List<String> ids = new ArrayList<String>();
        // Called directly, the resource skips the licence check of the HTTP endpoint; "worklogs"
        // is the expand value, as in the requests' ?expand=worklogs.
        for (Object worklog : (Iterable<?>) resource.getIssueWorklogs(issue("TIME-1"), "worklogs", null, context.getHttpVariablesProxy().uriInfo).getEntity())
        {
            ids.add(((WorklogJsonBean) worklog).getId());
        }
        // containsAll is used because TIME-1 may also have worklogs from other tests; 10200 and
        // 10201 must be among them.
        assertTrue(ids.toString(), ids.containsAll(List.of("10200", "10201")));
        assertEquals(200, resource.getWorklogForIssue("10200", issue("TIME-1"), context).getStatus());
        try
        {
            // A worklog of another issue is not returned through this issue: the resource throws
            // NotFoundWebException with status 404.
            resource.getWorklogForIssue("10203", issue("TIME-1"), context);
            fail("10203 is a worklog of OPS-1");
        }
        catch (NotFoundWebException e)
        {
            assertEquals(404, e.getResponse().getStatus());
        }
    }

    @Test
    public void theWorklogResourceCreatesUpdatesIncreasesAndDeletesWorklogs() throws Exception
    {
        String worklog = REST + "/worklog/";
        // Both worklogs are created on issue 10101 with automatic estimate adjustment.
        String first = post(worklog + "create/10101?expand=worklogs", "admin",
                "{\"authorKey\":\"admin\",\"timeSpent\":\"2h\",\"started\":\"2026-01-05T09:00:00.000+0000\",\"comment\":\"Tables\",\"adjustEstimate\":\"auto\"}").body;
        String second = post(worklog + "create/10101?expand=worklogs", "admin",
                "{\"authorKey\":\"admin\",\"timeSpent\":\"1h 30m\",\"started\":\"2026-01-06T09:00:00.000+0000\",\"comment\":\"Charts\",\"adjustEstimate\":\"auto\"}").body;
        // The id is taken from the JSON as the first quoted number after "id"; this works only
        // while the body is on one line.
        String firstId = first.replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
        String secondId = second.replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
        // "2h" is stored as 7200 seconds.
        assertTrue(first, first.contains("\"timeSpentSeconds\":7200"));

        String updated = request("PUT", worklog + firstId + "?expand=worklogs", "admin", "{\"id\":\"" + firstId
                + "\",\"issueId\":\"10101\",\"authorKey\":\"admin\",\"timeSpent\":\"3h\",\"started\":\"2026-01-05T10:00:00.000+0000\",\"comment\":\"Sums\",\"adjustEstimate\":\"auto\"}").body;
        assertTrue(updated, updated.contains("\"comment\":\"Sums\"") && updated.contains("\"timeSpent\":\"3h\""));
        // A body id that differs from the id in the path is rejected with a message naming both.
        assertTrue(request("PUT", worklog + firstId + "?expand=worklogs", "admin", "{\"id\":\"" + secondId + "\",\"timeSpent\":\"3h\"}")
                .body.contains("[worklogId] differs from [WorklogJsonBean.id]"));

        // 1h 30m is 5400 seconds, and adding 45m (2700) gives 8100.
        assertTrue(post(worklog + secondId + "/increase?expand=worklogs", "admin", "{\"timeSpent\":\"45m\"}").body.contains("\"timeSpentSeconds\":8100"));
        Response below = post(worklog + secondId + "/increase?expand=worklogs", "admin", "{\"timeSpent\":\"-5h\"}");
        // Increasing by -5h would bring 8100 seconds below zero; it is refused with 404, and the
        // next request shows the time unchanged.
        assertTrue(below.body, below.status == 404 && below.body.contains("The time spent must be more than zero."));
        assertTrue(get(worklog + secondId + "?expand=worklogs", "admin").body.contains("\"timeSpentSeconds\":8100"));

        // The user without the permission gets a message instead of a deletion.
        assertTrue(request("DELETE", worklog + secondId + "?expand=worklogs", "fred", null).body.contains("You do not have the permission to delete this worklog."));
        assertEquals(200, request("DELETE", worklog + secondId + "?expand=worklogs", "admin", null).status);
        assertNull(launcher().getComponent(WorklogManager.class).getById(Long.valueOf(secondId)));
        // Deleting one worklog leaves the other one, with its updated comment.
        assertTrue(get(worklog + firstId + "?expand=worklogs", "admin").body.contains("\"comment\":\"Sums\""));
        assertEquals(200, request("DELETE", worklog + firstId + "?expand=worklogs", "admin", null).status);
        assertTrue(post(worklog + "workedIssues", "admin", "{}").body.contains(LICENCE));
        assertTrue(post(worklog + "refreshWorkingIssues", "admin", "{}").body.contains(LICENCE));
    }

    @Test
    public void theIssuesThatTheUserWorksOnAreListedWithTheirRecentWorklogs() throws Exception
    {
        // Work starts and stops by POST alone: a link that a page makes the browser load changes nothing.
        assertEquals(405, get(REST + "/issue/TIME-1/startWork", "admin").status);
        String started = post(REST + "/issue/TIME-1/startWork?expand=worklogs", "admin", "{}").body;
        // The reply lists the issues worked on, starting with TIME-1 (id 10100), with no recent
        // worklog on it.
        assertTrue(started, started.startsWith("{\"workedIssues\":[{\"id\":10100,") && started.contains("\"worklogs\":[]"));

        // Behind the licence check of /worklog/workedIssues: without a gadget, the issues worked on now.
        logIn("admin");
        IssueWorklogResource resource = launcher().getComponent(IssueWorklogResource.class);
        // The bean has no getter of the key: it is only written as JSON.
        Field key = WorkedIssueBean.class.getDeclaredField("key");
        // The field is private, so it must be made accessible before it can be read.
        key.setAccessible(true);
        assertTrue(keys(resource, key).contains("TIME-1"));
        // A GET on stopWork is refused, and the next line shows TIME-1 still listed.
        assertEquals(405, get(REST + "/issue/TIME-1/stopWork", "admin").status);
        assertTrue(keys(resource, key).contains("TIME-1"));
        assertEquals(200, post(REST + "/issue/TIME-1/stopWork", "admin", "{}").status);
        // A POST on stopWork removes TIME-1 from the list.
        assertFalse(keys(resource, key).contains("TIME-1"));
    }

    /**
     * Gets the worked issues from the resource directly, passing null where a gadget would go, and
     * reads each one's key through the field that was made accessible.
     */
    private static List<Object> keys(IssueWorklogResource resource, Field key) throws Exception
    {
        List<Object> keys = new ArrayList<Object>();
        for (WorkedIssueBean issue : resource.getWorkedIssuesBean(null, restContext("worklogs")).getWorkedIssues())
        {
            keys.add(key.get(issue));
        }
        return keys;
    }
}
