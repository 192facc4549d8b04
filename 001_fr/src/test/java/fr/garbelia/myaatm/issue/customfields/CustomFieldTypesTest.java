/*
 * Exercises the plug-in's custom field types through the host's custom field manager, using issues
 * and users from the test fixtures. field() creates a field of a plug-in type, and params() builds
 * the request parameters the host would pass to it. Each test then calls the type as the host
 * does: render the edit screen, validate, read the value, and create it. Logging work through the
 * worklog field adds a worklog and makes its author a worker, which the workers fields then show.
 * The worker manager's start, remove and check calls change those same fields.
 */
package fr.garbelia.myaatm.issue.customfields;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.DefaultCustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.view.CustomFieldParams;
import com.atlassian.jira.issue.customfields.view.NullCustomFieldParams;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.CustomFieldImpl;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.garbelia.jira.issue.index.indexers.impl.MultiUserCustomFieldIndexer;

import fr.garbelia.myaatm.issue.customfields.impl.ExtendedWorklogCFType;
import fr.garbelia.myaatm.issue.customfields.impl.WorkersCFType;
import fr.garbelia.myaatm.issue.worklog.WorklogAttributes;
import fr.garbelia.myaatm.issue.workers.WorkerManager;
import fr.garbelia.myaatm.workflow.validator.WorkableIssueValidator;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import host.LauncherTestSupport;

/** The plug-in's custom field types, loaded from its descriptor and called as the host calls them. */
public class CustomFieldTypesTest extends LauncherTestSupport
{
    /**
     * Plug-in key ending with its colon; a module key is appended to it to form a complete type
     * key.
     */
    private static final String PLUGIN = "fr.garbelia.minyaa.jira-plugin-minyaa-time:";

    private static CustomField field(String typeKey) throws Exception
    {
        DefaultCustomFieldManager manager = launcher().getComponent(DefaultCustomFieldManager.class);
        // The new field is built from the type found under the complete key, so it fails if the
        // descriptor did not register that module.
        return manager.createCustomField(typeKey, manager.getCustomFieldType(PLUGIN + typeKey));
    }

    /** The field's values in a request, as "<field id>:<key>" parameters. */
    private static CustomFieldParams params(CustomField field, String... keysAndValues)
    {
        // keysAndValues alternates key and value, so an odd count throws
        // ArrayIndexOutOfBoundsException on the missing value. A LinkedHashMap keeps the
        // parameters in the given order.
        Map<String, String[]> request = new LinkedHashMap<String, String[]>();
        for (int i = 0; i < keysAndValues.length; i += 2)
        {
            request.put(field.getId() + ":" + keysAndValues[i], new String[] { keysAndValues[i + 1] });
        }
        // Only the entries under this field's id are kept, as the host would pass them to the
        // type.
        return ((CustomFieldImpl) field).getRelevantParams(request);
    }

    @Test
    public void workLoggedThroughTheFieldMakesItsAuthorAWorker() throws Exception
    {
        // A worklog type is created through REST first, so that its id can be submitted and later
        // found on the stored worklog extension.
        String typeId = id(post("/rest/myaatm/1.0/worklogType", "admin", "{\"name\":\"Field work\",\"description\":\"On site\",\"iconurl\":\"/f.png\",\"color\":\"#333333\"}"));
        // Work is logged as the current user, so the user must be logged in before the value is
        // created.
        ApplicationUser fred = logIn("fred");
        Issue issue = issue("OPS-1");
        CustomField worklogField = field("worklogger");
        ExtendedWorklogCFType type = (ExtendedWorklogCFType) worklogField.getCustomFieldType();
        // The type the host holds is the plug-in module itself, and the validator's lookup returns
        // that same object.
        assertSame(launcher().getModule("worklogger"), type);
        assertEquals(PLUGIN + "worklogger", type.getKey());
        // The worklog validator finds the type under the key its code names.
        assertSame(type, ((WorkableIssueValidator) launcher().getModule("workable-issue-validator")).getValidableWorklogCFType());

        // The edit screen: the host renders the type's inputs, with the defaults of its parameters.
        String startDate = ((WorklogAttributes) type.getVelocityParameters(issue, worklogField, null).get("defaultWorklogAttributes")).getStartDate();
        String edit = type.getDescriptor().getEditHtml(worklogField.getRelevantConfig(issue), new NullCustomFieldParams(), issue, null);
        assertTrue(edit, edit.contains("name=\"" + worklogField.getId() + ":timeLogged\"") && edit.contains("value=\"" + startDate + "\""));

        // activate=true turns logging on; 2h must be stored as 7200 seconds.
        CustomFieldParams sent = params(worklogField, "activate", "true", "timeLogged", "2h", "startDate", startDate, "worklogType", typeId,
                "adjustEstimate", "auto", "projectKey", "OPS", "comment", "Renewed");
        SimpleErrorCollection errors = new SimpleErrorCollection();
        type.validateFromParams(sent, errors, worklogField.getRelevantConfig(issue));
        assertFalse(errors.toString(), errors.hasAnyErrors());
        WorklogManager worklogManager = launcher().getComponent(WorklogManager.class);
        // Counting before creation keeps the check independent of worklogs the fixtures already
        // hold on the issue; the new worklog is the last one in the list.
        int before = worklogManager.getByIssue(issue).size();
        type.createValue(worklogField, issue, type.getValueFromCustomFieldParams(sent));

        List<Worklog> worklogs = worklogManager.getByIssue(issue);
        assertEquals(before + 1, worklogs.size());
        Worklog logged = worklogs.get(worklogs.size() - 1);
        assertEquals(7200L, (long) logged.getTimeSpent());
        assertEquals("fred", logged.getAuthorKey());
        // The worklog type is not kept on the host's worklog but in a WorklogExt row under the
        // same id.
        assertEquals(typeId, launcher().getComponent(OfBizDelegator.class)
                .findByAnd("WorklogExt", Collections.singletonMap("id", logged.getId())).get(0).getString("worklogtype"));

        CustomField workers = field("workers");
        CustomField currentWorkers = field("current-workers");
        // Logging work makes the author both a worker and a current worker.
        assertEquals(List.of(fred), workers.getValue(issue));
        assertEquals(List.of(fred), currentWorkers.getValue(issue));
        WorkersCFType workersType = (WorkersCFType) workers.getCustomFieldType();
        // The view shows the user's display name, while the XML export holds the user name.
        assertTrue(workersType.getDescriptor().getViewHtml(workers, workers.getValue(issue), issue, null).contains(">Fred Worker</span>"));
        assertTrue(workersType.getDescriptor().getViewXML(workers, issue, null, false).contains("<customfieldvalue>fred</customfieldvalue>"));
    }

    @Test
    public void theWorklogFieldReportsWrongInputUnderItsOwnIdToo() throws Exception
    {
        logIn("fred");
        Issue issue = issue("OPS-1");
        CustomField worklogField = field("worklogger");
        CustomFieldType type = worklogField.getCustomFieldType();

        SimpleErrorCollection errors = new SimpleErrorCollection();
        type.validateFromParams(params(worklogField, "activate", "true", "timeLogged", "soon", "startDate", "yesterday", "worklogType", "1",
                "projectKey", "OPS"), errors, worklogField.getRelevantConfig(issue));
        // Each wrong input gets an error under its own parameter name. The field id also gets a
        // summary that repeats each error, prefixed with its parameter name.
        assertEquals("The time logged must be a duration of more than zero, such as 2h 30m.", errors.getErrors().get(worklogField.getId() + ":timeLogged"));
        assertTrue(errors.getErrors().get(worklogField.getId() + ":startDate").startsWith("The start date"));
        assertTrue(errors.getErrors().get(worklogField.getId()).contains(worklogField.getId() + ":timeLogged : The time logged"));

        // Nothing is checked while logging is off and no time was entered.
        errors = new SimpleErrorCollection();
        // With neither activate nor timeLogged, logging is off, so the wrong start date goes
        // unchecked.
        type.validateFromParams(params(worklogField, "startDate", "yesterday", "worklogType", "1", "projectKey", "OPS"), errors,
                worklogField.getRelevantConfig(issue));
        assertFalse(errors.hasAnyErrors());

        // A request that carries a single value of the field carries no worklog.
        errors = new SimpleErrorCollection();
        // Here the error lands under the field id, not under timeLogged, and 1h is never checked.
        // Empty params give a null value.
        type.validateFromParams(params(worklogField, "timeLogged", "1h"), errors, worklogField.getRelevantConfig(issue));
        assertEquals("No Worklog Attribute to validate", errors.getErrors().get(worklogField.getId()));
        assertNull(type.getValueFromCustomFieldParams(new NullCustomFieldParams()));
    }

    @Test
    public void workersAreSortedByNameAndIndexedAsStored() throws Exception
    {
        UserManager users = launcher().getComponent(UserManager.class);
        ApplicationUser admin = users.getUserByName("admin");
        ApplicationUser fred = users.getUserByName("fred");
        Issue issue = issue("TIME-2");
        WorkerManager workerManager = launcher().getComponent(WorkerManager.class);
        CustomField workers = field("workers");
        CustomField currentWorkers = field("current-workers");

        // Starting work adds a user to both fields. fred starts first, but the list is sorted by
        // name, so admin comes before fred.
        workerManager.startWorking(fred, issue);
        workerManager.startWorking(admin, issue);
        assertEquals(List.of(admin, fred), workers.getValue(issue));
        // Removing a current worker leaves the user among the workers.
        workerManager.removeAsCurrentWorker(fred, issue);
        assertEquals(List.of(admin), currentWorkers.getValue(issue));
        assertEquals(List.of(admin, fred), workers.getValue(issue));

        // Checking the issue makes the authors of its worklogs workers again (fred logged work on it).
        workerManager.removeAsWorker(admin, issue);
        workerManager.removeAsWorker(fred, issue);
        assertEquals(List.of(), workers.getValue(issue));
        // The check adds back the authors of the issue's worklogs, which brings fred back but not
        // admin.
        workerManager.checkWorkedIssue(issue);
        assertEquals(List.of(fred), workers.getValue(issue));

        // The first related indexer of the workers type indexes each worker in the type's string
        // form of a user.
        MultiUserCustomFieldIndexer indexer = (MultiUserCustomFieldIndexer) ((WorkersCFType) workers.getCustomFieldType())
                .getRelatedIndexers(workers).get(0);
        assertEquals(List.of(workers.getCustomFieldType().getStringFromSingularObject(fred)), indexer.getIndexValues(issue));
        // Converting the string back returns the same user instance. An unknown type key yields
        // null rather than an exception.
        assertSame(fred, workers.getCustomFieldType().getSingularObjectFromString("fred"));
        assertNull(launcher().getComponent(CustomFieldManager.class).getCustomFieldType(PLUGIN + "no-such-type"));
    }
}
