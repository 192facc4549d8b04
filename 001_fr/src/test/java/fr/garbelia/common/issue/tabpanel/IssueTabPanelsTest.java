package fr.garbelia.common.issue.tabpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.issue.action.IssueActionComparator;
import com.atlassian.jira.issue.tabpanels.GenericMessageAction;
import com.atlassian.jira.plugin.issuetabpanel.IssueAction;
import com.atlassian.jira.plugin.issuetabpanel.IssueTabPanel;
import com.atlassian.jira.plugin.issuetabpanel.IssueTabPanelModuleDescriptor;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;

import java.util.List;

import org.dom4j.DocumentHelper;
import org.junit.Test;

import host.Container;
import host.LauncherTestSupport;

/** The host's issue tab layer, with a panel on the plug-in's base: one entry rendering the whole tab. */
public class IssueTabPanelsTest extends LauncherTestSupport
{
    public static class SummaryPanel extends AIssueTabPanel
    {
        public SummaryPanel(IssueFactory issueFactory, JiraAuthenticationContext authenticationContext)
        {
            super(issueFactory, authenticationContext);
        }
    }

    private static IssueTabPanelModuleDescriptor module(String body) throws Exception
    {
        IssueTabPanelModuleDescriptor descriptor = launcher().getComponent(Container.class).create(IssueTabPanelModuleDescriptor.class);
        descriptor.init(launcher().getComponent(Plugin.class), DocumentHelper.parseText("<issue-tabpanel key=\"summary-panel\" class=\""
                + SummaryPanel.class.getName() + "\">" + body + "</issue-tabpanel>").getRootElement());
        descriptor.enabled();
        return descriptor;
    }

    @Test
    public void thePanelIsCreatedByItsModuleAndRendersTheIssue() throws Exception
    {
        IssueTabPanelModuleDescriptor descriptor = module("<label>Summary</label>"
                + "<resource type=\"velocity\" name=\"view\" location=\"/templates/test/summary-tab.vm\"/>");
        IssueTabPanel panel = descriptor.getModule();
        assertSame(descriptor, ((AIssueTabPanel) panel).getDescriptor());
        assertEquals("Summary", descriptor.getLabel());

        ApplicationUser fred = user("fred");
        Issue issue = issue("TIME-1");
        assertTrue(panel.showPanel(issue, fred));
        List<IssueAction> actions = panel.getActions(issue, fred);
        assertEquals(1, actions.size());
        assertEquals("TIME-1 Weekly timesheet screen (TIME) for fred", actions.get(0).getHtml().trim());
        assertFalse(actions.get(0).isDisplayActionAllTab());
    }

    @Test
    public void aPanelNeedsALabelAndMessagesStayOutOfTheAllTab() throws Exception
    {
        try
        {
            module("");
            fail("A panel without a label was loaded");
        }
        catch (PluginParseException e)
        {
            assertEquals("The label is required", e.getMessage());
        }
        IssueAction message = new GenericMessageAction("No work logged");
        assertEquals("<div class=\"message-container\">No work logged</div>", message.getHtml());
        assertFalse(message.isDisplayActionAllTab());
        IssueAction older = action(1000);
        IssueAction newer = action(2000);
        List<IssueAction> actions = new java.util.ArrayList<IssueAction>(List.of(newer, older));
        actions.sort(new IssueActionComparator());
        assertEquals(List.of(older, newer), actions);
    }

    private static IssueAction action(long time)
    {
        return new IssueAction()
        {
            public String getHtml()
            {
                return "";
            }

            public java.util.Date getTimePerformed()
            {
                return new java.util.Date(time);
            }

            public boolean isDisplayActionAllTab()
            {
                return true;
            }
        };
    }
}
