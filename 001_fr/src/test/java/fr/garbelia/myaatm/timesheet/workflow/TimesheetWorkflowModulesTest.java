/*
 * Calls the timesheet workflow's condition modules the way the host does on a transition:
 * transient vars hold the issue under "issue" and "originalissueobject", and the descriptor args
 * are passed as a map. With no valid licence, the auto-action and date conditions pass, so the
 * logic behind the licence check is reached through anonymous subclasses of their abstract bases.
 * The plugin factories are checked for the params they store and the HTML they render. The
 * worklog-status condition is checked against a worklogStatus value put into the transient vars.
 */
package fr.garbelia.myaatm.timesheet.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.plugin.workflow.WorkflowPluginFactory;
import com.garbelia.jira.workflow.condition.AbstractAutoActionOnlyCondition;
import com.garbelia.jira.workflow.condition.AbstractDateReachedCondition;
import com.opensymphony.workflow.Condition;
import com.opensymphony.workflow.loader.ConditionDescriptor;

import fr.garbelia.common.servlet.EmptyRequest;
import fr.garbelia.myaatm.product.ProductImpl;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import host.LauncherTestSupport;
import webwork.action.ServletActionContext;

/** The timesheet workflow's conditions and functions, as the host calls them on a transition. */
public class TimesheetWorkflowModulesTest extends LauncherTestSupport
{
    /**
     * A new mutable map on each call, so a test can add keys such as worklogStatus without
     * affecting other calls.
     */
    static Map<String, Object> transientVars(MutableIssue issue)
    {
        Map<String, Object> transientVars = new HashMap<String, Object>();
        transientVars.put("issue", issue);
        transientVars.put("originalissueobject", issue);
        return transientVars;
    }

    @Test
    public void withoutLicenceTheAutoActionAndDateConditionsLetTheTransitionThrough() throws Exception
    {
        MutableIssue issue = issue("TIME-1");
        // Holds only while the launcher has no valid licence; both conditions must then pass
        // whatever the issue's due date.
        assertFalse(ProductImpl.getInstance().isLicenseValid());
        for (String key : new String[] { "auto-action-only-condition", "date-reached-condition" })
        {
            assertTrue(key, ((Condition) launcher().getModule(key)).passesCondition(transientVars(issue), Map.of("dateField", "duedate"), null));
        }
    }

    @Test
    public void theDateConditionPassesOnceTheDateOfItsFieldIsReached() throws Exception
    {
        WorkflowPluginFactory factory = descriptor("date-reached-condition").getWorkflowPluginFactory();
        // The input parameters map each date field id to its name, with duedate shown as Due Date.
        assertEquals("Due Date", ((Map<?, ?>) factory.getVelocityParams("input-parameters", null).get("dateFields")).get("duedate"));
        ConditionDescriptor conditionDescriptor = new ConditionDescriptor();
        // The args built from the submitted form are the ones the view HTML renders as "Due Date
        // (duedate)" and the conditions below evaluate.
        conditionDescriptor.getArgs().putAll(factory.getDescriptorParams(Map.of("dateField", new String[] { "duedate" })));
        assertTrue(descriptor("date-reached-condition").getHtml("view", conditionDescriptor).contains("Due Date (duedate)"));

        // Behind the licence check: what the condition calls after it.
        Condition reached = new AbstractDateReachedCondition() { };
        MutableIssue issue = issue("OPS-1");
        Map<?, ?> args = conditionDescriptor.getArgs();
        // With no due date the condition fails; a date one day (86400000 ms) ahead still fails,
        // while one a second in the past passes.
        assertFalse("no date", reached.passesCondition(transientVars(issue), args, null));
        issue.setDueDate(new Timestamp(System.currentTimeMillis() + 86400000L));
        assertFalse("before the date", reached.passesCondition(transientVars(issue), args, null));
        issue.setDueDate(new Timestamp(System.currentTimeMillis() - 1000L));
        assertTrue("after the date", reached.passesCondition(transientVars(issue), args, null));
        // An arg naming a field that does not exist makes the condition fail rather than throw.
        assertFalse("no such field", reached.passesCondition(transientVars(issue), Map.of("dateField", "customfield_99"), null));
    }

    @Test
    public void theAutoActionConditionStopsTheActionOnAUsersRequest() throws Exception
    {
        Condition autoOnly = new AbstractAutoActionOnlyCondition() { };
        MutableIssue issue = issue("TIME-1");
        // With no request the condition passes; any request, even an empty one, makes it fail, and
        // finally clears the static request so later tests run without one.
        ServletActionContext.setRequest(null);
        assertTrue(autoOnly.passesCondition(transientVars(issue), Map.of(), null));
        ServletActionContext.setRequest(new EmptyRequest());
        try
        {
            assertFalse(autoOnly.passesCondition(transientVars(issue), Map.of(), null));
        }
        finally
        {
            ServletActionContext.setRequest(null);
        }
    }

    @Test
    public void theWorklogStatusConditionPassesOnlyWhileItsStatusIsEvaluated() throws Exception
    {
        WorkflowPluginFactory factory = descriptor("need-worklog-status-condition").getWorkflowPluginFactory();
        // Only worklogStatus is kept, taken out of its array; the unknown key is dropped.
        assertEquals(Map.of("worklogStatus", "To review"), factory.getDescriptorParams(Map.of("worklogStatus", new String[] { "To review" }, "other", "x")));
        ConditionDescriptor conditionDescriptor = new ConditionDescriptor();
        conditionDescriptor.getArgs().put("worklogStatus", "To review");
        assertTrue(descriptor("need-worklog-status-condition").getHtml("edit-parameters", conditionDescriptor)
                .contains("<option value=\"To review\" selected>To review</option>"));

        Condition condition = (Condition) launcher().getModule("need-worklog-status-condition");
        Map<String, Object> transientVars = transientVars(issue("TIME-1"));
        // The condition fails while worklogStatus is absent from the transient vars and when it
        // holds a different status, and passes only on an exact match.
        assertFalse("no status evaluated", condition.passesCondition(transientVars, conditionDescriptor.getArgs(), null));
        transientVars.put("worklogStatus", "Validated");
        assertFalse("another status", condition.passesCondition(transientVars, conditionDescriptor.getArgs(), null));
        transientVars.put("worklogStatus", "To review");
        assertTrue(condition.passesCondition(transientVars, conditionDescriptor.getArgs(), null));
        // The conditions on the issue's worklogs fail while a worklog status is evaluated.
        for (String key : new String[] { "has-created-worklog-condition", "has-to-review-worklog-condition", "has-no-worklog-to-review-condition",
                "has-to-validate-worklog-condition", "has-validated-worklog-condition", "has-unvalidated-worklog-condition", "has-no-unvalidated-worklog-condition" })
        {
            // transientVars still holds worklogStatus To review at this point.
            assertFalse(key, ((Condition) launcher().getModule(key)).passesCondition(transientVars, Map.of(), null));
        }
    }
}
