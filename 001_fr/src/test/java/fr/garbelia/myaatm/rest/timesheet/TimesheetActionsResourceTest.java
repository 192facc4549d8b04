/*
 * Builds a worklog-aware actions resource for an issue, with fred as the logged-in user, and
 * compares the actions it offers under each of the three worklog-awareness categories the resource
 * defines. Each action is flattened to its id and name so one list comparison checks both content
 * and order.
 */
package fr.garbelia.myaatm.rest.timesheet;

import static org.junit.Assert.assertEquals;

import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.plugin.webfragment.SimpleLinkManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.workflow.WorkflowManager;

import fr.garbelia.myaatm.rest.ResourcesHelper;
import fr.garbelia.myaatm.rest.issue.TimesheetActionsAwareWorklogResource;
import fr.garbelia.myaatm.timesheet.bean.AvailableAction;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import host.LauncherTestSupport;

/** The actions sub-resource of a timesheet: the actions of the issue's step, by worklog awareness. */
public class TimesheetActionsResourceTest extends LauncherTestSupport
{
    /**
     * fred is set in the authentication context before that context is handed to the resource; the
     * issue argument is a plain string, given here either as a key or as a number.
     */
    private static List<String> actions(String issueKey, String actionCategory) throws Exception
    {
        JiraAuthenticationContext authContext = launcher().getComponent(JiraAuthenticationContext.class);
        authContext.setLoggedInUser(user("fred"));
        TimesheetActionsAwareWorklogResource resource = new TimesheetActionsAwareWorklogResource(authContext,
                launcher().getComponent(ResourcesHelper.class), launcher().getComponent(IssueManager.class),
                launcher().getComponent(I18nHelper.BeanFactory.class), launcher().getComponent(WorkflowManager.class), issueKey,
                launcher().getComponent(SimpleLinkManager.class), actionCategory);
        List<String> actions = new ArrayList<String>();
        for (AvailableAction action : resource.getAvailableActions())
        {
            // Each entry reads "id name", e.g. "301 Stop Progress".
            actions.add(action.getAction() + " " + action.getName());
        }
        return actions;
    }

    @Test
    public void theActionsAreFilteredByTheirWorklogAwareness() throws Exception
    {
        assertEquals(List.of("301 Stop Progress", "5 Close Issue"), actions("TIME-1", TimesheetActionsAwareWorklogResource.NO_WORKLOG_ONLY));
        // Given the string 10100 instead of a key, under BOTH, the resource yields the same two
        // actions as TIME-1 under NO_WORKLOG_ONLY.
        assertEquals(List.of("301 Stop Progress", "5 Close Issue"), actions("10100", TimesheetActionsAwareWorklogResource.BOTH));
        // Under WORKLOG_ONLY the step of TIME-1 offers nothing, so the list is empty.
        assertEquals(List.of(), actions("TIME-1", TimesheetActionsAwareWorklogResource.WORKLOG_ONLY));
    }
}
