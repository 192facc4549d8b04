/*
 * Renders the log-work gadget's HTML through the two web components taken from the launcher,
 * feeding both the same parameter map, and checks what each emits for worklogged and unworklogged
 * issues. It also checks the fixed markup rendered when a template name has no template.
 */
package fr.garbelia.myaatm.rest.logwork.web.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.opensymphony.util.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import host.LauncherTestSupport;

/** Job 32: the two web components that render the log-work gadget's HTML. */
public class LogWorkWebComponentsTest extends LauncherTestSupport
{
    @Test
    public void theComponentsRenderTheWorkedIssuesAndTheirWorklogs() throws Exception
    {
        Issue issue = issue("TIME-1");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("textutils", new TextUtils());
        params.put("retentionMode", "onRequest");
        params.put("searchName", "Time tracking issues");
        // TIME-2 has no worklog: its row shows none, not those of the row before.
        params.put("workedIssues", List.of(issue, issue("TIME-2")));
        // Only TIME-1 has an entry in this map, so looking up TIME-2 finds no worklogs; worklog
        // 10200 is read through the launcher's WorklogManager.
        params.put("worklogsOnIssues", Collections.singletonMap(issue, List.of(launcher().getComponent(WorklogManager.class).getById(10200L))));

        String fast = launcher().getComponent(FastLogWorkWebComponent.class).getViewHtml(params);
        // split with limit -1 keeps trailing empty pieces, so a length of 2 means the worklog id
        // attribute appears exactly once; if TIME-2's row repeated TIME-1's worklogs it would
        // appear twice and the length would be 3.
        assertTrue(fast, fast.contains("<td>TIME-2</td>") && fast.split("data-worklog-id=\"10200\"", -1).length == 2 && fast.contains("<h3>Time tracking issues</h3>"));
        String gadget = launcher().getComponent(LogWorkWebComponent.class).getViewHtml(params);
        assertTrue(gadget, gadget.contains("data-retention-mode=\"onRequest\"") && gadget.split("data-worklog-id=\"10200\"", -1).length == 2);
    }

    @Test
    public void anUnknownTemplateRendersTheMissingTemplateView() throws Exception
    {
        // The expected string quotes the requested name and ends with a newline, so the rendered
        // output must match it character for character.
        assertEquals("<div class=\"missing-template\">No template for \"viewTimesheet\".</div>\n",
                launcher().getComponent(LogWorkWebComponent.class).renderTemplate("viewTimesheet", Collections.emptyMap()));
    }
}
