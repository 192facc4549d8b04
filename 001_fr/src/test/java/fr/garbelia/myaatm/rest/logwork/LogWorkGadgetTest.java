/*
 * Checks the log-work gadget's REST resource over HTTP and, where its methods need a user, as an
 * object built by the host container. validate and the two render endpoints run the same settings
 * checks and answer errors as JSON. generate and create stop at the license check, which the test
 * host never passes, while generateOld renders without it. The direct calls log in with as(),
 * create and then delete a worklog, and read the private html of the rendered bean by reflection.
 */
package fr.garbelia.myaatm.rest.logwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.atlassian.jira.util.SimpleErrorCollection;

import fr.garbelia.myaatm.rest.logwork.bean.LogWorkBean;
import fr.garbelia.myaatm.rest.logwork.bean.WorkedIssuesBean;
import fr.garbelia.myaatm.rest.logwork.action.factory.WorklogActionForRESTFactory;

import java.lang.reflect.Field;

import org.junit.Test;

import host.LauncherTestSupport;

/** Job 31: the REST resource /worklogGadget of the log-work gadget. */
public class LogWorkGadgetTest extends LauncherTestSupport
{
    private static final String REST = "/rest/myaatm/1.0/worklogGadget/";
    /**
     * Three valid periods shared by the requests: a worklog history of one day, and the low and
     * high time thresholds.
     */
    private static final String PERIODS = "worklogHistory=1d&lowTimeAction=1h&highTimeAction=8h";

    private static LogWorkGadgetRessource as(String userName) throws Exception
    {
        logIn(userName);
        // The resource comes from the host container rather than new, so its dependencies are
        // supplied; the user it acts for is whoever is logged in when a method is called.
        return launcher().getComponent(host.Container.class).create(LogWorkGadgetRessource.class);
    }

    @Test
    public void theGadgetResourceValidatesItsSettingsAndRendersTheWorkedIssues() throws Exception
    {
        // The sort options come back as label/value pairs in a fixed order.
        assertEquals("{\"options\":[{\"label\":\"Issue key\",\"value\":\"issueKey\"},{\"label\":\"Priority\",\"value\":\"issuePriority\"},"
                + "{\"label\":\"Status\",\"value\":\"issueStatus\"},{\"label\":\"Issue type\",\"value\":\"issueType\"}]}",
                get(REST + "sortByAttributes/values", "admin").body);
        assertEquals(200, get(REST + "validate?retentionMode=onWorklog&retentionTime=10d&sortBy=issueKey&" + PERIODS, "admin").status);

        // generateOld returns its HTML inside a JSON string with the quotes escaped, while
        // generate and create answer the missing-license message.
        String old = get(REST + "generateOld?gadgetId=1&retentionMode=onWorklog&retentionTime=10d&sortBy=issueKey&" + PERIODS, "admin").body;
        assertTrue(old, old.startsWith("{\"html\":\"<div class=\\\"fast-log-work\\\" data-retention-mode=\\\"onWorklog\\\">"));
        assertTrue(get(REST + "generate?gadgetId=1&retentionMode=onWorklog&retentionTime=10d&sortBy=issueKey&" + PERIODS, "admin").body
                .contains("has no valid license"));
        assertTrue(post(REST + "create/10100", "admin", "{\"timeSpent\":\"1h\"}").body.contains("has no valid license"));
    }

    @Test
    public void wrongSettingsAnswerTheirErrors() throws Exception
    {
        // All wrong settings come back in one 400 answer, in the order the fields are checked: a
        // period that isn't a duration, a blank high threshold, then an unknown sort attribute.
        LauncherTestSupport.Response wrongDate = get(REST + "validate?retentionMode=onWorklog&worklogHistory=yesterday&retentionTime=10d"
                + "&lowTimeAction=1h&highTimeAction=&sortBy=issueColour", "admin");
        assertEquals(400, wrongDate.status);
        assertEquals("{\"errors\":[{\"field\":\"worklogHistory\",\"error\":\"gadget.worklog.invalid.period\"},"
                + "{\"field\":\"highTimeAction\",\"error\":\"gadget.worklog.period.none.selected\"},"
                + "{\"field\":\"sortBy\",\"error\":\"gadget.worklog.invalid.sortBy.attribute\"}]}", wrongDate.body);
        // Filter mode: the filter must be one the user sees, the row count within the host's limit.
        assertTrue(get(REST + "validate?retentionMode=onRequest&filterId=filter-10300&num=80&" + PERIODS, "fred").body
                .equals("{\"errors\":[{\"field\":\"num\",\"error\":\"The number must be 50 or less.\"}]}"));
        // The filter that passes for fred is reported as missing for admin, who does not see it.
        // For fred only num=80 was refused, since the limit is 50.
        assertTrue(get(REST + "validate?retentionMode=onRequest&filterId=filter-10300&num=5&" + PERIODS, "admin").body
                .contains("The filter filter-10300 does not exist."));
        // Rendering answers the errors of its settings too.
        LauncherTestSupport.Response wrongHistory = get(REST + "generateOld?gadgetId=1&retentionMode=onRequest&filterId=filter-10300&num=5"
                + "&worklogHistory=yesterday&lowTimeAction=1h&highTimeAction=8h", "fred");
        // Render errors take the ErrorCollection JSON shape, a map from field to message key,
        // unlike the list that validate answers.
        assertEquals(400, wrongHistory.status);
        assertEquals("{\"errorMessages\":[],\"errors\":{\"worklogHistory\":\"gadget.worklog.invalid.period\"},\"status\":null}", wrongHistory.body);
        SimpleErrorCollection errors = new SimpleErrorCollection();
        // A non-numeric count returns -1 and records the message key under the given field name.
        assertEquals(-1, AbstractLogWorkGadgetRessource.validateNumberToShow("num", "ten", errors));
        assertEquals("gadget.common.num.nan", errors.getErrors().get("num"));
    }

    @Test
    public void behindTheLicenceTheGadgetLogsWorkAndRendersItsFilter() throws Exception
    {
        LogWorkGadgetRessource resource = as("admin");
        LogWorkBean work = new LogWorkBean();
        work.setTimeSpent("45m");
        work.setComment("Grid");
        // 45m is stored as 2700 seconds. The worklog is deleted straight after, with automatic
        // estimate adjustment, so the issue's worklogs are as before.
        LogWorkBean logged = resource.createWorklog("10100", work, restContext(null));
        assertEquals(2700L, (long) logged.getTimeLogged());
        launcher().getComponent(WorklogActionForRESTFactory.class).getExtendedDeleteWorklogForREST().deleteWorklogWithAutoAdjust(10100L, logged.getWorklogId());

        // The returned resource is ignored. The same resource is now called with fred logged in,
        // so the filter is checked against what fred sees.
        as("fred");

        // Filter mode with filter 10300 and five rows; the rendered table must list both TIME
        // issues.
        WorkedIssuesBean rendered = resource.getWorkedIssuesBeanForGadget("", "1", "onRequest", "10300", "5", "1d", null, "1h", "8h", null, null, null,
                new SimpleErrorCollection());
        // The bean has no getters: it is only written as JSON.
        Field html = WorkedIssuesBean.class.getDeclaredField("html");
        html.setAccessible(true);
        String text = (String) html.get(rendered);
        assertTrue(text, text.contains("<h3>Time tracking issues</h3>") && text.contains("<td>TIME-1</td>") && text.contains("<td>TIME-2</td>"));
        // A filter that the user doesn't see fails the validation: no bean, and the error for the caller.
        SimpleErrorCollection errors = new SimpleErrorCollection();
        // Filter 10301 is not visible to fred, so the method returns null and puts the error under
        // filterId in the collection passed in.
        assertNull(resource.getWorkedIssuesBeanForGadget("", "1", "onRequest", "10301", "5", "1d", null, "1h", "8h", null, null, null, errors));
        assertEquals("The filter 10301 does not exist.", errors.getErrors().get("filterId"));
    }
}
