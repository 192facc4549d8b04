/*
 * Drives the plug-in's workflow conditions, validators and functions the way the host does on a
 * transition. Each module instance comes from the shared launcher and is called with transient
 * variables built for issue TIME-1 and one test user. Validators also get the arguments that their
 * factory derives from admin form parameters, and their outcome is read as a map of field errors.
 * The tests check each descriptor's wiring as well: implementation class, factory kind and
 * rendered HTML. One test asserts that the product licence is not valid, and the tests named
 * withoutLicence expect the behaviour of that state.
 */
package fr.garbelia.myaatm.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.plugin.workflow.WorkflowNoInputPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginFactory;
import com.opensymphony.workflow.Condition;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Validator;
import com.opensymphony.workflow.basic.BasicWorkflowContext;
import com.opensymphony.workflow.loader.DescriptorFactory;
import com.opensymphony.workflow.loader.ValidatorDescriptor;
import com.opensymphony.workflow.spi.SimpleWorkflowEntry;
import com.opensymphony.workflow.spi.WorkflowEntry;

import fr.garbelia.myaatm.issue.workers.WorkerManager;
import fr.garbelia.myaatm.product.ProductImpl;
import fr.garbelia.myaatm.workflow.validator.WorkableIssueValidator;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import host.LauncherTestSupport;

/** The workflow modules, as the host calls them on a transition of an issue of the launcher's data. */
public class WorkflowModulesTest extends LauncherTestSupport
{
    /** The transient variables of a transition of the issue run by the user. */
    private static Map<String, Object> transientVars(MutableIssue issue, String user) throws Exception
    {
        // Only four keys are set, so a module reading any other transient variable gets null. The
        // issue goes in as the test holds it, edits unsaved, while originalissueobject is read
        // again by id from the issue manager.
        Map<String, Object> transientVars = new HashMap<String, Object>();
        transientVars.put("issue", issue);
        transientVars.put("originalissueobject", launcher().getComponent(IssueManager.class).getIssueObject(issue.getId()));
        transientVars.put("context", new BasicWorkflowContext(user));
        transientVars.put("entry", new SimpleWorkflowEntry(issue.getWorkflowId(), "jira", WorkflowEntry.ACTIVATED));
        return transientVars;
    }

    /** The arguments that the host keeps for a validator added with these form parameters. */
    private static ValidatorDescriptor validatorDescriptor(String key, Map<String, Object> form) throws Exception
    {
        ValidatorDescriptor validatorDescriptor = DescriptorFactory.getFactory().createValidatorDescriptor();
        validatorDescriptor.setType("class");
        // class.name is put before the factory's params, so a key of that name from
        // getDescriptorParams would replace it; form fields that the factory drops never reach the
        // args.
        validatorDescriptor.getArgs().put("class.name", descriptor(key).getImplementationClass().getName());
        validatorDescriptor.getArgs().putAll(descriptor(key).getWorkflowPluginFactory().getDescriptorParams(form));
        return validatorDescriptor;
    }

    /**
     * Runs validate once with no property set and gives an empty map if it passes, or the error
     * map of the InvalidInputException it throws, so both outcomes compare with assertEquals; any
     * other exception fails the test.
     */
    private static Map<?, ?> errors(Validator validator, Map<String, Object> transientVars, Map<?, ?> args) throws Exception
    {
        try
        {
            validator.validate(transientVars, args, null);
            return Collections.emptyMap();
        }
        catch (InvalidInputException e)
        {
            return e.getErrors();
        }
    }

    @Test
    public void withoutLicenceTheConditionsLetTheTransitionThroughAndTheirNegationsBlockIt() throws Exception
    {
        MutableIssue issue = issue("TIME-1");
        assertFalse(ProductImpl.getInstance().isLicenseValid());
        // Each condition key maps to the text of the result expected for TIME-1 with empty
        // arguments: the two not-null conditions block the transition and the other three let it
        // through.
        Map<String, String> answers = Map.of("allow-estimate-to-null", "true", "allow-estimate-not-null", "false",
                "allow-original-estimate-to-null", "true", "allow-original-estimate-not-null", "false", "workable-issue-condition", "true");
        for (Map.Entry<String, String> answer : answers.entrySet())
        {
            Condition condition = (Condition) launcher().getModule(answer.getKey());
            assertSame(descriptor(answer.getKey()).getImplementationClass(), condition.getClass());
            assertTrue(descriptor(answer.getKey()).getWorkflowPluginFactory() instanceof WorkflowNoInputPluginFactory);
            // The key is the assertion message, so a failure names the condition; the factory
            // checked above takes no input, matching the empty args.
            assertEquals(answer.getKey(), answer.getValue(), String.valueOf(condition.passesCondition(transientVars(issue, "fred"), Map.of(), null)));
        }
    }

    @Test
    public void theEstimateValidatorChecksEachFieldAsItsArgumentsSay() throws Exception
    {
        WorkflowPluginFactory factory = descriptor("estimate-fields-validator").getWorkflowPluginFactory();
        // getDescriptorParams keeps only the two estimate fields, takes the first element of a
        // String array or a plain String as is, and drops the unknown other key.
        assertEquals(Map.of("timeoriginalestimate", "NotNull", "timeestimate", "IsZero"),
                factory.getDescriptorParams(Map.of("timeoriginalestimate", new String[] { "NotNull" }, "timeestimate", "IsZero", "other", "x")));
        ValidatorDescriptor validatorDescriptor = validatorDescriptor("estimate-fields-validator",
                Map.of("timeoriginalestimate", new String[] { "NotNull" }, "timeestimate", new String[] { "IsZero" }));
        // The view lists each field with its check, and the input form, rendered with no
        // descriptor, offers IsNull among its choices.
        assertTrue(descriptor("estimate-fields-validator").getHtml("view", validatorDescriptor).contains("timeestimate: IsZero"));
        assertTrue(descriptor("estimate-fields-validator").getHtml("input-parameters", null).contains("<option value=\"IsNull\">IsNull</option>"));

        Validator validator = (Validator) launcher().getModule("estimate-fields-validator");
        MutableIssue issue = issue("TIME-1");
        // With NotNull and IsZero as arguments, the issue as loaded fails only the IsZero check on
        // timeestimate; with the estimate set to 0 nothing fails, and clearing the original
        // estimate then fails NotNull with a message naming the field.
        assertEquals(Map.of("timeestimate", "The field must be 0."), errors(validator, transientVars(issue, "fred"), validatorDescriptor.getArgs()));
        issue.setEstimate(0L);
        assertEquals(Map.of(), errors(validator, transientVars(issue, "fred"), validatorDescriptor.getArgs()));
        issue.setOriginalEstimate(null);
        assertEquals(Map.of("timeoriginalestimate", "The field timeoriginalestimate is required and must not be empty."),
                errors(validator, transientVars(issue, "fred"), validatorDescriptor.getArgs()));
        // Arguments can be given directly: None skips the check of the now empty original
        // estimate, and IsNull fails because timeestimate is 0, not empty.
        assertEquals(Map.of("timeestimate", "The field must be empty."),
                errors(validator, transientVars(issue, "fred"), Map.of("timeoriginalestimate", "None", "timeestimate", "IsNull")));
    }

    @Test
    public void withoutLicenceTheWorklogValidatorChecksNothing() throws Exception
    {
        WorkflowPluginFactory factory = descriptor("workable-issue-validator").getWorkflowPluginFactory();
        // With no descriptor both flags start false; a form that checks only the comment flag
        // gives args that read back as worklogMandatory false and worklogCommentMandatory true.
        assertEquals(Map.of("worklogMandatory", Boolean.FALSE, "worklogCommentMandatory", Boolean.FALSE), factory.getVelocityParams("input-parameters", null));
        ValidatorDescriptor validatorDescriptor = validatorDescriptor("workable-issue-validator", Map.of("worklogCommentMandatory", new String[] { "true" }));
        assertEquals(Map.of("worklogMandatory", Boolean.FALSE, "worklogCommentMandatory", Boolean.TRUE), factory.getVelocityParams("edit-parameters", validatorDescriptor));
        assertTrue(descriptor("workable-issue-validator").getHtml("edit-parameters", validatorDescriptor).contains("name=\"worklogCommentMandatory\" value=\"true\" checked"));
        try
        {
            factory.getVelocityParams("view", DescriptorFactory.getFactory().createFunctionDescriptor());
            fail("a validator's factory takes only validator descriptors");
        }
        catch (IllegalArgumentException e)
        {
            assertEquals("Descriptor must be a ValidatorDescriptor.", e.getMessage());
        }

        MutableIssue issue = issue("TIME-1");
        // Even with both flags true the validator reports no error, as the test expects without a
        // licence.
        assertEquals(Map.of(), errors((Validator) launcher().getModule("workable-issue-validator"), transientVars(issue, "fred"),
                Map.of("worklogMandatory", "true", "worklogCommentMandatory", "true")));
        ValidatorDescriptor made = WorkableIssueValidator.makeDescriptor("WORK_ON_ISSUES");
        assertEquals(Map.of("class.name", WorkableIssueValidator.class.getName(), "permission", "WORK_ON_ISSUES"), made.getArgs());
    }

    @Test
    public void withoutLicenceTheStartAndStopWorkingFunctionsLeaveTheWorkersAlone() throws Exception
    {
        MutableIssue issue = issue("TIME-1");
        WorkerManager workerManager = (WorkerManager) launcher().getModule("worker-manager");
        for (String key : List.of("start-working-function", "stop-working-function"))
        {
            assertTrue(descriptor(key).getWorkflowPluginFactory() instanceof WorkflowNoInputPluginFactory);
            assertTrue(descriptor(key).getHtml("view", null).contains("working on the issue"));
            ((FunctionProvider) launcher().getModule(key)).execute(transientVars(issue, "fred"), Map.of("username", "nobody"), null);
            // After each function, run by the test user with username set to nobody, that user is
            // not working on the issue, so even the start function is expected to change nothing.
            assertFalse(workerManager.isWorkingOn(user("fred"), issue));
        }
    }
}
