/*
 * Checks the workload reports against a fixed set of worklogs: the report page and its spreadsheet
 * view, grouping by week, by issue type with or without sub-tasks merged into the parent's type,
 * and by issue, the errors of bad parameters, and reports over every project or over one category.
 * It also reaches the report-definition providers, the report's configuration form, the REST
 * resource of the issue panel, the workload tab, the translator manager's handling of module
 * events and the provider's field-type checks. A class-level setup logs work on two projects in
 * one month, and most tests read their totals over the MARCH period. Together, those worklogs give
 * 3h 30m on project 10000 and 4h 30m on OPS.
 */
package fr.garbelia.myaatm.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.atlassian.configurable.ObjectConfiguration;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.impl.DateTimeCFType;
import com.atlassian.jira.issue.customfields.impl.SelectCFType;
import com.atlassian.jira.issue.customfields.impl.URLCFType;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.worklog.WorklogImpl;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.plugin.issuetabpanel.IssueAction;
import com.atlassian.jira.plugin.issuetabpanel.IssueTabPanel;
import com.atlassian.jira.plugin.report.ReportModuleDescriptor;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectCategory;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.event.events.PluginEnabledEvent;

import fr.garbelia.jira.report.core.element.ReportDefinition;
import fr.garbelia.jira.report.core.element.ReportElementOnCustomField;
import fr.garbelia.jira.report.core.exception.InvalidReportElementException;
import fr.garbelia.jira.report.core.provider.AReportDefinitionProvider;
import fr.garbelia.jira.report.core.provider.IReportDefinitionProvider;
import fr.garbelia.myaatm.report.element.AbstractReportElementTranslator;
import fr.garbelia.myaatm.report.element.descriptor.ReportElementTranslatorModuleDescriptor;
import fr.garbelia.myaatm.report.element.manager.ReportElementTranslatorManager;
import fr.garbelia.myaatm.report.workload.provider.WorkloadReportDefinitionProviderDirectory;

import java.lang.reflect.Proxy;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.dom4j.DocumentHelper;
import org.junit.BeforeClass;
import org.junit.Test;

import host.Container;
import host.HostPlugin;
import host.LauncherTestSupport;
import webwork.action.ActionContext;
import webwork.action.ServletActionContext;

/** Worklogs of March 2019 (no other test logs work then): TIME-1 fred 2h and admin 30m, TIME-2 (its sub-task) fred 1h, OPS-2 fred 4h and admin 30m. */
public class WorkloadReportsTest extends LauncherTestSupport
{
    /**
     * Smallest translator that can be declared in a module: it turns a value into text with
     * String.valueOf, so a null value gives "null", and it reads no value from an issue. Only its
     * class name is used, in the module XML below.
     */
    public static class WorkersTranslator extends AbstractReportElementTranslator
    {
        public String getStringFromValue(CustomFieldType _cfType, CustomField _cf, Object _value, Map<String, Object> _context)
        {
            return String.valueOf(_value);
        }

        public String getValueFromCustomfieldObject(CustomField _cf, Issue _issue)
        {
            return null;
        }
    }

    /**
     * Configure action of the report by issue type for project 10000, passed both as the selected
     * project and as the project parameter. Tests remove "&projectId=10000" to report over every
     * project.
     */
    private static final String REPORT = "/secure/ConfigureReport.jspa?reportKey=fr.garbelia.minyaa.jira-plugin-minyaa-time:workload-issue-type-report"
            + "&selectedProjectId=10000&projectId=10000";
    /**
     * The report's dates use the day/month-name/two-digit-year form.
     */
    private static final String MARCH = "&startDate=1/Mar/19&endDate=31/Mar/19";

    /**
     * Runs once for the whole class, so every test sees the same five worklogs. On TIME the
     * non-admin user has 2h + 1h = 3h and admin has 30m; on OPS they have 4h and 30m.
     */
    @BeforeClass
    public static void logWorkInMarch2019() throws Exception
    {
        log("TIME-1", "fred", 7200);
        log("TIME-2", "fred", 3600);
        log("TIME-1", "admin", 1800);
        log("OPS-2", "fred", 14400);
        log("OPS-2", "admin", 1800);
    }

    private static void log(String issueKey, String author, long seconds) throws Exception
    {
        // Every worklog of the setup starts at the same moment inside the MARCH period.
        log(issueKey, author, seconds, "2019-03-12 10:00:00");
    }

    /**
     * The start text must follow Timestamp.valueOf's "yyyy-mm-dd hh:mm:ss" form. The worklog is
     * created without a new estimate and without dispatching an event, with the author's key as
     * the author and "March" as its comment.
     */
    private static void log(String issueKey, String author, long seconds, String startDate) throws Exception
    {
        WorklogManager worklogManager = launcher().getComponent(WorklogManager.class);
        Issue issue = launcher().getComponent(IssueManager.class).getIssueObject(issueKey);
        worklogManager.create(user(author), new WorklogImpl(worklogManager, issue, null, author, "March", Timestamp.valueOf(startDate),
                null, null, seconds), null, false);
    }

    private static IReportDefinitionProvider provider(String key) throws Exception
    {
        // Every provider is looked up through the directory component by its key.
        return launcher().getComponent(WorkloadReportDefinitionProviderDirectory.class).getProviderByKey(key);
    }

    @Test
    public void theReportByIssueTypeRendersTheProjectsWorkloadOfThePeriodAndItsSpreadsheet() throws Exception
    {
        String html = get(REPORT + MARCH + "&reportId=RS", "admin").body;
        assertTrue(html, html.contains("<tr><th>Resource.</th><th>Task</th><th>Total</th></tr>"));
        // 3h is 2h on TIME-1 plus 1h on its sub-task, both counted under Task, because sub-tasks
        // are merged into their parent's type unless the request says otherwise.
        assertTrue(html, html.contains("<td>Fred Worker</td><td>3h 0m</td><td>3h 0m</td>"));
        assertTrue(html, html.contains("<td>Alice Admin</td><td>0h 30m</td><td>0h 30m</td>"));
        // The level-0 row holds the total of all rows: 3h + 30m = 3h 30m.
        assertTrue(html, html.contains("<tr class=\"level0\"><td></td><td>3h 30m</td><td>3h 30m</td></tr>"));

        // The spreadsheet command of the same action takes the same parameters and returns the
        // same rows under the spreadsheet content type.
        String sheet = get(REPORT.replace(".jspa", "!excelView.jspa") + MARCH + "&reportId=RS", "admin").body;
        assertTrue(sheet, sheet.contains("application/vnd.ms-excel") && sheet.contains("<td>Fred Worker</td><td>3h 0m</td><td>3h 0m</td>"));
    }

    @Test
    public void theLastDaysOfDecemberInTheFirstWeekOfTheNextYearCountForThatWeek() throws Exception
    {
        // 31 December 2018 is in the first week of 2019, 2 January 2018 in the first week of 2018.
        log("TIME-1", "fred", 3600, "2018-12-31 10:00:00");
        // WW groups by week-based year and week number, written as year_(week). Each of these two
        // worklogs falls into a week one, and they land in different years' week-one cells with 1h
        // and 2h.
        log("TIME-1", "fred", 7200, "2018-01-02 10:00:00");
        String html = get(REPORT + "&startDate=1/Jan/18&endDate=1/Jan/19&reportId=WW", "admin").body;
        assertTrue(html, html.contains("<td>2019_(01)</td><td>1h 0m</td>") && html.contains("<td>2018_(01)</td><td>2h 0m</td>"));
    }

    @Test
    public void subTasksCountForTheirParentsTypeUnlessAskedOrTheReportShowsIssues() throws Exception
    {
        // With mergeSubIssueType=no, the 1h on the sub-task gets its own Sub-task column, leaving
        // 2h under Task; admin has no time there, so that cell is empty.
        String split = get(REPORT + MARCH + "&reportId=RS&mergeSubIssueType=no", "admin").body;
        assertTrue(split, split.contains("<td>Fred Worker</td><td>2h 0m</td><td>1h 0m</td><td>3h 0m</td>"));
        assertTrue(split, split.contains("<td>Alice Admin</td><td>0h 30m</td><td></td><td>0h 30m</td>"));
        // The report by issue shows a Sub-task column without the flag, so issue rows keep their
        // own type.
        String byIssue = get(REPORT + MARCH + "&reportId=IS", "admin").body;
        assertTrue(byIssue, byIssue.contains("<th>Sub-task</th>"));
        // Without showKey, an issue row names the issue by its summary.
        assertTrue(byIssue, byIssue.contains("/browse/TIME-1\">Weekly timesheet screen</a>"));
    }

    @Test
    public void theReportGivesTheErrorsOfItsParametersAndReadsTheirDefaults() throws Exception
    {
        // With no logged-in user the page asks for a login instead of rendering the report.
        assertTrue(get(REPORT + MARCH + "&reportId=RS", null).body.contains("You must log in"));
        // A start date that does not parse as a date is read as a relative date and rejected.
        assertTrue(get(REPORT + "&startDate=soon&endDate=31/Mar/19&reportId=RS", "admin").body.contains("Invalid relative date: soon"));
        assertTrue(get(REPORT + MARCH + "&reportId=STo,RS", "admin").body.contains("STo can be used only as last criteria"));
        // The unknown element's key is put directly before the message, with no space.
        assertTrue(get(REPORT + MARCH + "&reportId=RS,XX", "admin").body.contains("XXUnknow ReportElement type !"));
        // Without a project, the report covers every project.
        assertTrue(get(REPORT.replace("&projectId=10000", "") + MARCH + "&reportId=RS", "admin").body.contains("<td>Fred Worker</td><td>7h 0m</td>"));
        String emptyPeriod = get(REPORT + "&startDate=31/Mar/19&endDate=1/Mar/19&reportId=RS", "admin").body;
        // A start after the end selects no worklog, so the table has no issue-type column, only
        // Resource and Total.
        assertTrue(emptyPeriod, emptyPeriod.contains("<tr><th>Resource.</th><th>Total</th></tr>"));
        // Without reportId the elements come from the numbered reportElementKey parameters; with
        // None first and RS second, the rows equal those of the RS report.
        assertTrue(get(REPORT + MARCH + "&reportElementKey1=None&reportElementKey2=RS", "admin").body.contains("<td>Fred Worker</td><td>3h 0m</td>"));
    }

    @Test
    public void theProvidersAreRegisteredByKeyAndBuildDefinitionsFromElementKeys() throws Exception
    {
        // An unknown key gives back the same instance as the default provider.
        assertSame(provider("default"), provider("no-such-provider"));
        for (String key : new String[] { "default", "issue", "issuePanel" })
        {
            assertEquals(key, provider(key).getKey());
        }
        ReportDefinition definition = provider("issue").getReportDefinition("RS,WT");
        assertEquals("RS,WT", definition.getkey());
        // The description joins the elements' labels with ", " and ends with a full stop.
        assertEquals("Resource, WorklogType.", definition.getDescription());
        // Element positions count from 1: position 2 of "RS,WT" is WT.
        assertEquals("WT", definition.getReportElementKey(2));
        // A second request for the same key returns the same definition object.
        assertSame(definition, provider("issue").getReportDefinition("RS,WT"));
        try
        {
            provider("issue").getReportDefinition("RS,nothing");
            // Reached only if no exception was thrown, which fails the test.
            assertTrue(false);
        }
        catch (InvalidReportElementException e)
        {
            assertEquals("nothingUnknow ReportElement type !", e.getMessage());
        }
    }

    @Test
    @SuppressWarnings("rawtypes")
    public void theReportsFormListsProjectsFiltersCategoriesAndReportDefinitions() throws Exception
    {
        ReportModuleDescriptor descriptor = (ReportModuleDescriptor) launcher().getComponent(PluginAccessor.class)
                .getEnabledPluginModule("fr.garbelia.minyaa.jira-plugin-minyaa-time:workload-issue-type-report");
        // The form is built for a user given under both context keys.
        ObjectConfiguration form = descriptor.getObjectConfiguration(Map.of("User", user("fred"), "ApplicationUser", user("fred")));
        // The form's fields, in this order.
        assertEquals(List.of("projectId", "categoryId", "filterId", "reportId", "startDate", "endDate"), List.of(form.getFieldKeys()));
        // Each project maps from its id to its name.
        assertEquals(Map.of("10000", "Time tracking", "10001", "Operations"), form.getFieldValues("projectId"));
        // Only -1 appears, since no category exists yet.
        assertEquals(List.of(-1L), List.copyOf(form.getFieldValues("categoryId").keySet()));
        assertEquals(List.of("-1", "10300"), List.copyOf(form.getFieldValues("filterId").keySet()));
        Map definitions = form.getFieldValues("reportId");
        // The report form offers exactly the definitions of the default provider.
        assertEquals(provider("default").getReportDefinitions().keySet(), definitions.keySet());
        // A date field has no list of values.
        assertNull(form.getFieldValues("startDate"));

        // A category is a NodeAssociation row of each of its projects, which the report by category joins.
        ProjectManager projectManager = launcher().getComponent(ProjectManager.class);
        // The category is created with an empty description.
        ProjectCategory category = projectManager.createProjectCategory("Run", "");
        Project ops = projectManager.getProjectObjByKey("OPS");
        projectManager.setProjectCategory(ops, category);
        String byCategory = REPORT.replace("&projectId=10000", "") + "&categoryId=" + category.getId() + MARCH + "&reportId=RS";
        // Only OPS is in the category, so the user has its 4h alone.
        assertTrue(get(byCategory, "admin").body.contains("<td>Fred Worker</td><td>4h 0m</td><td>4h 0m</td>"));
        projectManager.setProjectCategory(ops, null);
        // Once OPS leaves the category, the report on it has no rows and no issue-type columns.
        assertTrue(get(byCategory, "admin").body.contains("<tr><th>Resource.</th><th>Total</th></tr>"));
    }

    @Test
    public void restListsTheIssuePanelFieldsAndRendersAnIssuesWorkload() throws Exception
    {
        String fields = get("/rest/myaatm/1.0/worklogReport/availableFields", "admin").body;
        // Each field is given with its code, label and description.
        assertTrue(fields, fields.contains("{\"code\":\"RS\",\"label\":\"Worklog author\",\"description\":\"Worklog author\"}"));
        // reportType=view renders the RS report of one issue: OPS-2's 4h and 30m.
        String html = get("/rest/myaatm/1.0/worklogReport/render?issueKey=OPS-2&reportType=view&reportKey=RS", "admin").body;
        assertTrue(html, html.contains("<td>Fred Worker</td><td>4h 0m</td>") && html.contains("<td>Alice Admin</td><td>0h 30m</td>"));
        // An unknown issue key gets a plain-text message instead of a report.
        assertEquals("No Issue found !!!", get("/rest/myaatm/1.0/worklogReport/render?issueKey=NOPE-1&reportKey=RS", "admin").body);
    }

    @Test
    public void theWorkloadTabIsHiddenWithoutLicenceAndShowsTheIssuesWorkload() throws Exception
    {
        IssueTabPanel panel = (IssueTabPanel) launcher().getModule("workload-tabpanel");
        Issue issue = issue("OPS-2");
        // Without a licence the tab is not shown, yet its actions can still be rendered below.
        assertFalse(panel.showPanel(issue, user("admin")));
        // The host renders the tab in the request of the issue page, for its user; the report's key comes from its cookie.
        logIn("admin");
        // The value is "WT#RS" with the '#' encoded as %23; the header below shows that the '#'
        // separates the two elements.
        Cookie[] cookies = { new Cookie("reportId", "WT%23RS") };
        // A new ActionContext is set first, so the request set next has a context to be stored in.
        ActionContext.setContext(new ActionContext());
        ServletActionContext.setRequest((HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> method.getName().equals("getCookies") ? cookies : null));
        List<IssueAction> actions = panel.getActions(issue, user("admin"));
        String html = actions.get(0).getHtml();
        assertTrue(html, html.contains("<th>WorklogType, Resource.</th>") && html.contains("<td>Fred Worker</td><td>4h 0m</td>")
                && html.contains("<td>Alice Admin</td><td>0h 30m</td>"));
    }

    @Test
    public void theTranslatorManagerFindsTheTranslatorModuleOfAFieldType() throws Exception
    {
        ReportElementTranslatorManager translators = launcher().getComponent(ReportElementTranslatorManager.class);
        HostPlugin plugin = launcher().getComponent(HostPlugin.class);
        CustomFieldType workers = launcher().getComponent(CustomFieldManager.class).getCustomFieldType(plugin.getKey() + ":workers");
        // No translator is known for the host plug-in's field type before a module declares one.
        assertNull(translators.getReportElementTranslatorByCustomfieldType(workers));

        // A module that another plug-in adds is read once the plug-in-enabled event reaches the manager.
        ReportElementTranslatorModuleDescriptor descriptor = launcher().getComponent(Container.class).create(ReportElementTranslatorModuleDescriptor.class);
        // The module's XML gives its key, the translator's class and the key of the field type it
        // serves.
        descriptor.init(plugin, DocumentHelper.parseText("<report-element-translator key=\"workers-translator\" class=\""
                + WorkersTranslator.class.getName() + "\" customfield-type-key=\"" + workers.getKey() + "\"/>").getRootElement());
        plugin.addModuleDescriptor(descriptor);
        EventPublisher events = launcher().getComponent(EventPublisher.class);
        try
        {
            // The manager picks up the new module only when the enabled event is published.
            events.publish(new PluginEnabledEvent(plugin));
            assertEquals("workers-translator", translators.getReportElementTranslatorByCustomfieldType(workers).getKey());
        }
        finally
        {
            // The finally block disables the module and publishes the event again, so the manager
            // drops it even if the assertion fails; the check after the block proves this.
            plugin.disablePluginModule(plugin.getKey() + ":workers-translator");
            events.publish(new PluginEnabledEvent(plugin));
        }
        assertNull(translators.getReportElementTranslatorByCustomfieldType(workers));
    }

    @Test
    public void onlySupportedFieldTypesAreReportedOnAndDefinitionsExtendFromTheSettings() throws Exception
    {
        AReportDefinitionProvider provider = (AReportDefinitionProvider) provider("issue");
        // URL fields pass the check whether the flag is true or false; select fields pass only
        // with false.
        provider.validate(new URLCFType(), true);
        provider.validate(new SelectCFType(), false);
        try
        {
            provider.validate(new SelectCFType(), true);
            assertTrue(false);
        }
        catch (InvalidReportElementException e)
        {
            // The message is the field type's class name followed by a fixed text.
            assertEquals(SelectCFType.class.getName() + " is not explicitely supported for such Reporting !", e.getMessage());
        }

        // A date field's values are grouped by the field type's own form, which sorts as the dates do.
        CustomFieldManager fields = launcher().getComponent(CustomFieldManager.class);
        CustomField due = fields.createCustomField("Due", fields.getCustomFieldType("com.atlassian.jira.plugin.system.customfieldtypes:datetime"));
        ((DateTimeCFType) due.getCustomFieldType()).createValue(due, issue("TIME-1"), Timestamp.valueOf("2019-03-05 10:00:00"));
        // The node value is the date written as "yyyy-MM-dd HH:mm" text, which sorts in the same
        // order as the dates.
        assertEquals("2019-03-05 10:00", new ReportElementOnCustomField(due, String.class).getNodeValue(issue("TIME-1")));

        ApplicationProperties properties = launcher().getComponent(ApplicationProperties.class);
        // Definitions are separated by ';' and elements by ','; the space after the comma is
        // dropped, as the resulting key "RS,WT" shows.
        properties.setString("test.reports.extend", "RS, WT;IS");
        properties.setOption("test.reports.override", true);
        // The provider's definitions are copied into an insertion-ordered map, so the call below
        // changes the copy and not the map the provider returned.
        Map<String, ReportDefinition> definitions = new LinkedHashMap<String, ReportDefinition>(provider.getReportDefinitions());
        provider.extendedReportDefinitionsKeys(definitions, "test.reports.extend", "test.reports.override");
        // With the override option on, only the two definitions from the property remain, in the
        // order they were listed.
        assertEquals(List.of("RS,WT", "IS"), List.copyOf(definitions.keySet()));
    }
}
