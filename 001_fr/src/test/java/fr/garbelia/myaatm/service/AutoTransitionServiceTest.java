/*
 * Exercises the automatic transition service and its manager on issues created in the OPS project.
 * closedIssue creates an issue at status 6 assigned to the given user. service registers
 * AutoTransitionService with the host's ServiceManager under a name, with PROJECT and SEARCHER
 * parameters, and the tests call run() on the returned container directly. The manager is reached
 * through the auto-transition component accessor module, and the searcher choices through the
 * service's object configuration. Each test creates its own issues, so the statuses it checks
 * start from a known value.
 */
package fr.garbelia.myaatm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.service.JiraServiceContainer;
import com.atlassian.jira.service.ServiceManager;
import com.atlassian.jira.util.ErrorCollection;
import com.opensymphony.workflow.loader.ActionDescriptor;

import fr.garbelia.myaatm.autotransition.DefaultAutoTransitionComponentAccessor;
import fr.garbelia.myaatm.autotransition.manager.AutoTransitionManager;
import fr.garbelia.myaatm.settings.SettingsKeys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import host.LauncherTestSupport;

/**
 * The automatic transition service, registered with the host's service manager and run as its
 * scheduler runs it, on the issues of the OPS project; the default workflow's "Reopen For Assignee"
 * (701) of the Closed step is flagged for automatic transition and restricted to the assignee.
 */
public class AutoTransitionServiceTest extends LauncherTestSupport
{
    /** A new issue of OPS at the status, assigned to the user. */
    private static MutableIssue closedIssue(String assignee) throws Exception
    {
        IssueManager issueManager = launcher().getComponent(IssueManager.class);
        MutableIssue issue = launcher().getComponent(IssueFactory.class).getIssue();
        issue.setProjectId(launcher().getComponent(ProjectManager.class).getProjectObjByKey("OPS").getId());
        issue.setIssueTypeId("1");
        issue.setStatusId("6");
        issue.setSummary("Closed for " + assignee);
        issue.setAssignee(user(assignee));
        // admin creates the issue from the map's "issue" entry, and it is then reloaded by id so
        // callers hold the issue as stored.
        return issueManager.getIssueObject(issueManager.createIssueObject("admin", Map.of("issue", issue)).getId());
    }

    private static String status(MutableIssue issue) throws Exception
    {
        return launcher().getComponent(IssueManager.class).getIssueObject(issue.getId()).getStatusId();
    }

    private static JiraServiceContainer service(String name, Map<String, String[]> params) throws Exception
    {
        ServiceManager serviceManager = launcher().getComponent(ServiceManager.class);
        // The cron expression fires every 12 hours starting at midnight; these tests call run()
        // themselves, so the schedule is not waited on.
        serviceManager.addService(name, AutoTransitionService.class.getName(), "0 0 0/12 * * ?", params);
        // The container is fetched back by name, so each test registers under a name of its own.
        return serviceManager.getServiceWithName(name);
    }

    @Test
    public void oneRunMovesTheIssuesThatMeetTheFlaggedActionAndLeavesTheOthers() throws Exception
    {
        MutableIssue assignedToAdmin = closedIssue("admin");
        MutableIssue assignedToFred = closedIssue("fred");
        JiraServiceContainer service = service("Auto transitions of OPS", Map.of("PROJECT", new String[] { "10001" },
                "SEARCHER", new String[] { user("admin").getKey() }));

        // With admin as searcher, only the issue assigned to admin passes action 701's restriction
        // to the assignee and moves from 6 to 1; fred's issue and OPS-2 stay at 6.
        service.run();

        assertEquals("1", status(assignedToAdmin));
        assertEquals("6", status(assignedToFred));
        assertEquals("6", issue("OPS-2").getStatusId());
    }

    @Test
    public void withoutSearcherOrUsableProjectTheRunMovesNothing() throws Exception
    {
        MutableIssue issue = closedIssue("admin");
        // The first run has no SEARCHER and the second names project -1; neither run may move the
        // issue.
        service("No searcher", Map.of("PROJECT", new String[] { "10001" })).run();
        service("No project", Map.of("PROJECT", new String[] { "-1" }, "SEARCHER", new String[] { user("admin").getKey() })).run();
        assertEquals("6", status(issue));
    }

    /**
     * Keeps the descriptors' order, so callers can compare the result against an ordered list.
     */
    private static List<Integer> ids(Collection<ActionDescriptor> actions)
    {
        List<Integer> ids = new ArrayList<Integer>();
        actions.forEach(action -> ids.add(action.getId()));
        return ids;
    }

    @Test
    public void theManagerTakesOnlyAvailableActionsAndFiltersThemOnTheirFlag() throws Exception
    {
        AutoTransitionManager manager = ((DefaultAutoTransitionComponentAccessor) launcher().getModule("auto-transition-component-accessor"))
                .getAutoTransitionManager();
        MutableIssue issue = closedIssue("fred");
        logIn("admin");
        // admin is not the assignee, so 701 is not available to admin and no automatic transition
        // applies.
        assertFalse(manager.hasApplicableAutoTransition(issue));
        // With the last argument true, trying 701 reports "Invalid Action Id."; with false, no
        // error is reported, yet the status below is still 6.
        ErrorCollection errors = manager.tryTransition(issue, 701, Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap(), true);
        assertEquals(List.of("Invalid Action Id."), List.copyOf(errors.getErrorMessages()));
        assertFalse(manager.tryTransition(issue, 701, Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap(), false).hasAnyErrors());
        assertEquals("6", status(issue));

        logIn("fred");
        // Filtering on the flag leaves only 701; an empty flag keeps every available action, so 3
        // follows 701 in the order returned.
        assertEquals(List.of(701), ids(manager.getAvailableFlaggedActions(issue, Map.of("flag", "allow.auto.transition"))));
        assertEquals(List.of(701, 3), ids(manager.getAvailableFlaggedActions(issue, Map.of("flag", ""))));
        assertTrue(manager.hasApplicableAutoTransition(issue));
        // Logged in as the assignee, the automatic transition runs and returns true, moving the
        // issue from 6 to 1.
        assertTrue(manager.performAutoTransition(issue));
        assertEquals("1", status(issue));
    }

    @Test
    public void theSearcherChoicesAreTheCurrentUserAndTheDefaultSearcher() throws Exception
    {
        JiraServiceContainer service = service("Searchers", Map.of());
        // The default searcher is set in the application properties before the choices are read.
        launcher().getComponent(ApplicationProperties.class).setString(SettingsKeys.DEFAULT_AUTO_TRANSITION_SERVICE_SEARCHER_USER, user("admin").getKey());
        logIn("fred");
        try
        {
            // The choices map each user key to a display name: the logged-in fred, plus admin as
            // the default searcher.
            assertEquals(Map.of(user("admin").getKey(), user("admin").getDisplayName(), user("fred").getKey(), user("fred").getDisplayName()),
                    service.getObjectConfiguration().getFieldValues("SEARCHER"));
        }
        finally
        {
            // Reset in finally so the setting does not remain for later tests, even if the
            // assertion fails.
            launcher().getComponent(ApplicationProperties.class).setString(SettingsKeys.DEFAULT_AUTO_TRANSITION_SERVICE_SEARCHER_USER, null);
        }
    }
}
