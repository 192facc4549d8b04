/*
 * Runs the worklog actions over HTTP as different users and checks the stored result through the
 * host's components and the plug-in's own. Worklogs are created with a type, then edited and
 * deleted together with their extension rows. Empty times and users without the permission are
 * refused, and logging work for another user is reserved to a team permission. A browse option
 * gates who sees worklogs, disabling the plug-in gives the host's worklog tab back, and the
 * plug-in's tab lists worklogs with their types. The tests share one issue and leave their
 * worklogs on it, so the helper reads the newest worklog instead of relying on fixed ids.
 */
package fr.garbelia.myaatm.worklog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.plugin.issuetabpanel.IssueAction;
import com.atlassian.jira.plugin.issuetabpanel.IssueTabPanel;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.event.events.PluginDisablingEvent;
import com.atlassian.plugin.web.api.descriptors.WebFragmentModuleDescriptor;

import fr.garbelia.myaatm.bc.issue.worklog.MinyaaWorklogService;
import fr.garbelia.myaatm.config.WorklogType;
import fr.garbelia.myaatm.config.WorklogTypeManager;
import fr.garbelia.myaatm.webfragment.conditions.BrowseWorklogCondition;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import host.LauncherTestSupport;

public class WorklogActionsTest extends LauncherTestSupport
{
    private static final String ISSUE = "10101";
    private static final String CREATE = "/secure/CreateWorklog!default.jspa?id=" + ISSUE;

    /**
     * Creates the named type only when the lookup finds none, so tests that ask for the same name
     * share one type and repeated calls are harmless. The lookup is repeated after creation so the
     * caller gets the stored type with its id.
     */
    private static WorklogType type(String name) throws Exception
    {
        WorklogTypeManager manager = launcher().getComponent(WorklogTypeManager.class);
        if (manager.getWorklogTypeByName(name) == null)
        {
            manager.createWorklogType(name, name, "/" + name + ".png", "#abcdef", null);
        }
        return manager.getWorklogTypeByName(name);
    }

    /**
     * Takes the last entry of the issue's worklogs as the one just created, relying on getByIssue
     * listing the newest last; an issue with no worklogs makes get throw.
     */
    private static Worklog lastWorklog() throws Exception
    {
        Issue issue = launcher().getComponent(IssueManager.class).getIssueObject(Long.valueOf(ISSUE));
        List<Worklog> worklogs = launcher().getComponent(WorklogManager.class).getByIssue(issue);
        return worklogs.get(worklogs.size() - 1);
    }

    @Test
    public void workIsLoggedWithItsTypeEditedAndDeleted() throws Exception
    {
        // Switches on the setting that offers every worklog type by default, so both types appear
        // in fred's form; the token comes from the settings browse page.
        submit("/secure/EditSetOfSettings!default.jspa?selectedSettingsProviderId=WorklogSettings&atl_token=" + token("/secure/BrowseSetOfSettings!default.jspa", "admin"),
                "admin", "selectedSettingsProviderId=WorklogSettings&All.Worklog.Types.by.default=true");
        WorklogType build = type("Build");
        WorklogType deploy = type("Deploy");
        assertTrue(get("/secure/CreateWorklog!default.jspa?id=" + ISSUE, "fred").body.contains("<option value=\"" + build.getId() + "\">Build</option>"));

        assertEquals(302, submit(CREATE, "fred", "id=" + ISSUE + "&timeLogged=2h&startDate=10/Dec/26+9:00+AM&worklogTypeId="
                + build.getId() + "&adjustEstimate=auto").status);
        Worklog first = lastWorklog();
        assertEquals(submit(CREATE, "fred", "id=" + ISSUE + "&timeLogged=1h&startDate=10/Dec/26+2:00+PM&worklogTypeId="
                + deploy.getId() + "&adjustEstimate=auto").status, 302);
        Worklog second = lastWorklog();
        MinyaaWorklogService worklogs = launcher().getComponent(MinyaaWorklogService.class);
        // The stored type id is boxed, so it is cast to int before being compared with the type's
        // id.
        assertEquals(build.getId(), (int) worklogs.getIssueWorklog(first).getWorklogTypeId());
        assertEquals(deploy.getId(), (int) worklogs.getIssueWorklog(second).getWorklogTypeId());

        // The edit changes both the time and the type; 3h is stored in seconds as 3 × 3600 =
        // 10800.
        assertEquals(302, submit("/secure/UpdateWorklog!default.jspa?id=" + ISSUE + "&worklogId=" + first.getId(), "fred", "id=" + ISSUE + "&worklogId=" + first.getId()
                + "&timeLogged=3h&startDate=10/Dec/26+9:00+AM&worklogTypeId=" + deploy.getId() + "&adjustEstimate=auto").status);
        assertEquals(10800L, (long) launcher().getComponent(WorklogManager.class).getById(first.getId()).getTimeSpent());
        assertEquals(deploy.getId(), (int) worklogs.getIssueWorklog(launcher().getComponent(WorklogManager.class).getById(first.getId())).getWorklogTypeId());

        // Deleting must remove both the host worklog and the plug-in's WorklogExt row, which
        // shares the worklog's id.
        assertEquals(302, submit("/secure/DeleteWorklog!default.jspa?id=" + ISSUE + "&worklogId=" + second.getId(), "fred", "id=" + ISSUE + "&worklogId="
                + second.getId() + "&adjustEstimate=auto").status);
        assertNull(launcher().getComponent(WorklogManager.class).getById(second.getId()));
        assertTrue(launcher().getComponent(com.atlassian.jira.ofbiz.OfBizDelegator.class)
                .findByAnd("WorklogExt", Collections.singletonMap("id", second.getId())).isEmpty());
    }

    @Test
    public void logWorkRefusesAnEmptyTimeAndUsersWithoutThePermission() throws Exception
    {
        // An empty time is rejected with a message on that field; the status is not checked, only
        // the rendered form.
        assertTrue(submit(CREATE, "fred", "id=" + ISSUE + "&timeLogged=&startDate=10/Dec/26+9:00+AM").body
                .contains("data-field=\"timeLogged\">You must give the time spent."));
        // gina's refusal is only seen through an error block in the page, not through a particular
        // message.
        assertTrue(submit(CREATE, "gina", "id=" + ISSUE + "&timeLogged=1h&startDate=10/Dec/26+9:00+AM").body
                .contains("class=\"error\""));
        assertTrue(get("/secure/ShowTimeTrackingHelp.jspa", "fred").body.contains("A day is 8 hours."));
    }

    @Test
    public void theFormCarriesTheAuthorAndOnlyATeamPermissionLogsWorkForAnother() throws Exception
    {
        WorklogManager worklogManager = launcher().getComponent(WorklogManager.class);
        // The common form body; each submit appends the author to log work for.
        String work = "id=" + ISSUE + "&timeLogged=1h&startDate=12/Dec/26+9:00+AM&adjustEstimate=auto";
        // Admin (who holds the team permission) logs work for fred: the worklog is fred's; fred may not log work for admin.
        assertEquals(302, submit(CREATE, "admin", work + "&authorName=fred").status);
        Worklog freds = lastWorklog();
        assertEquals("fred", freds.getAuthorKey());
        // The submit with another author is refused with the delegate message, naming the acting
        // user.
        assertTrue(submit(CREATE, "fred", work + "&authorName=admin").body.contains("[fred] not edit Delegate Worklog"));
        // The refused submit must not add a worklog, so the newest one is still fred's from the
        // line above.
        assertEquals(freds.getId(), lastWorklog().getId());

        // The edit form carries the worklog's author, so fred sending back the form of admin's worklog acts as fred: refused.
        assertTrue(get("/secure/UpdateWorklog!default.jspa?worklogId=10201", "fred").body.contains("name=\"authorName\" value=\"admin\""));
        // The worklog id is appended last, so each use only has to add the id and author.
        String edit = "timeLogged=5h&startDate=12/Dec/26+9:00+AM&adjustEstimate=auto&worklogId=";
        assertTrue(submit("/secure/UpdateWorklog!default.jspa?worklogId=10201", "fred", "id=10100&" + edit + "10201&authorName=admin").body.contains("not edit Delegate Worklog"));
        // The worklog still holds its 1h (3600 s), so the refused edit saved nothing.
        assertEquals(3600L, (long) worklogManager.getById(10201L).getTimeSpent());
        // Admin edits fred's worklog: it stays fred's.
        assertTrue(get("/secure/UpdateWorklog!default.jspa?worklogId=" + freds.getId(), "admin").body.contains("name=\"authorName\" value=\"fred\""));
        assertEquals(302, submit("/secure/UpdateWorklog!default.jspa?worklogId=" + freds.getId(), "admin", "id=" + ISSUE + "&" + edit + freds.getId() + "&authorName=fred").status);
        // The accepted edit stores 5h as 5 × 3600 = 18000 seconds, and the author sent in the form
        // keeps the worklog fred's.
        assertEquals(18000L, (long) worklogManager.getById(freds.getId()).getTimeSpent());
        assertEquals("fred", worklogManager.getById(freds.getId()).getAuthorKey());
    }

    @Test
    public void browsingWorklogsNeedsThePermissionOnceTheOptionIsOn() throws Exception
    {
        BrowseWorklogCondition condition = launcher().getComponent(BrowseWorklogCondition.class);
        Issue issue = launcher().getComponent(IssueManager.class).getIssueObject(Long.valueOf(ISSUE));
        UserManager users = launcher().getComponent(UserManager.class);
        // With the option off, anyone who can see the issue sees its worklogs, gina included.
        assertTrue(condition.shouldDisplay(users.getUserByName("gina"), issue, null));
        // This is a global application option, so it is switched off again in finally, whatever
        // the assertions do, to keep it from leaking into other tests.
        launcher().getComponent(ApplicationProperties.class).setOption("jira.option.BROWSE_WORKLOG.permission.enabled", true);
        try
        {
            assertFalse(condition.shouldDisplay(users.getUserByName("gina"), issue, null));
            assertTrue(condition.shouldDisplay(users.getUserByName("fred"), issue, null));
        }
        finally
        {
            launcher().getComponent(ApplicationProperties.class).setOption("jira.option.BROWSE_WORKLOG.permission.enabled", false);
        }
    }

    @Test
    public void theInjectorHidesTheHostWorklogTabUntilThePluginIsDisabled() throws Exception
    {
        PluginAccessor plugins = launcher().getComponent(PluginAccessor.class);
        String tab = "com.atlassian.jira.plugin.system.issuetabpanels:worklog-tabpanel";
        // While the plug-in runs, the host's own worklog tab module stays disabled.
        assertFalse(plugins.isPluginModuleEnabled(tab));
        // The time tracking module is cast to a web fragment descriptor only to reach its display
        // condition.
        WebFragmentModuleDescriptor<?> timeTracking = (WebFragmentModuleDescriptor<?>) plugins.getPluginModule("com.atlassian.jira.jira-view-issue-plugin:timetrackingmodule");
        launcher().getComponent(ApplicationProperties.class).setOption("jira.option.BROWSE_WORKLOG.permission.enabled", true);
        // The condition reads the issue and the user from this context map under these two keys.
        java.util.Map<String, Object> context = new java.util.HashMap<String, Object>();
        context.put("issue", launcher().getComponent(IssueManager.class).getIssueObject(Long.valueOf(ISSUE)));
        context.put("user", user("gina"));
        try
        {
            // With the option on, gina lacks the permission, so the time tracking module is hidden
            // from her.
            assertFalse(timeTracking.getCondition().shouldDisplay(context));
            // Only the disabling event is published to the event publisher; the plug-in's
            // listeners then react to it as they would during a real disable.
            launcher().getComponent(EventPublisher.class).publish(new PluginDisablingEvent(plugins.getPlugin("fr.garbelia.minyaa.jira-plugin-minyaa-time")));
            // The plug-in's condition leaves the host's panel with it.
            assertTrue(timeTracking.getCondition().shouldDisplay(context));
        }
        finally
        {
            launcher().getComponent(ApplicationProperties.class).setOption("jira.option.BROWSE_WORKLOG.permission.enabled", false);
        }
        // After the event the host's worklog tab module is enabled again.
        assertTrue(plugins.isPluginModuleEnabled(tab));
    }

    @Test
    public void theWorklogTabListsTheIssuesWorklogsWithTheirTypes() throws Exception
    {
        WorklogType build = type("Build");
        assertEquals(302, submit(CREATE, "fred", "id=" + ISSUE + "&timeLogged=30m&startDate=11/Dec/26+9:00+AM&worklogTypeId="
                + build.getId() + "&comment=Tab+check&adjustEstimate=auto").status);
        Issue issue = launcher().getComponent(IssueManager.class).getIssueObject(Long.valueOf(ISSUE));
        // The plug-in's tab is looked up by its module key and used directly, without rendering a
        // page.
        IssueTabPanel tab = (IssueTabPanel) launcher().getModule("extended-worklog-tabpanel");
        com.atlassian.jira.user.ApplicationUser fred = user("fred");
        // The panel is not shown to fred on this issue, yet getActions still returns its entries,
        // and the test checks only their HTML.
        assertFalse(tab.showPanel(issue, fred));
        String html = "";
        for (IssueAction action : tab.getActions(issue, fred))
        {
            html += action.getHtml();
        }
        // The 30m entry is written out as 30 minutes, with its type in parentheses and its comment
        // text.
        assertTrue(html, html.contains("Fred Worker logged 30 minutes on 11/Dec/26 9:00 AM (Build)") && html.contains("Tab check"));
    }
}
