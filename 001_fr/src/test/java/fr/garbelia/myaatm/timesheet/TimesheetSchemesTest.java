/*
 * Walks a timesheet scheme through the admin pages: it is added, shown with its defaults, edited
 * with validation, copied, has its copy renamed, is selected for a project and has its copy
 * deleted. A listener registered with the EventPublisher records what is published along the way.
 * A second test checks the refusals shown to a non-administrator and the empty-name and None
 * cases. A third checks the approver notification type and the order of the provider directories.
 * Schemes are found by name, since their ids are known only after creation, and the anti-forgery
 * pages get their atl_token from token().
 */
package fr.garbelia.myaatm.timesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.notification.NotificationRecipient;
import com.atlassian.jira.plugin.projectoperation.PluggableProjectOperation;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.scheme.Scheme;

import fr.garbelia.jira.alkpf.notification.type.provider.NotificationTypeProviderDirectory;
import fr.garbelia.jira.alkpf.template.provider.TemplateProviderDirectory;
import fr.garbelia.myaatm.event.scheme.TimesheetSchemeAddedToProjectEvent;
import fr.garbelia.myaatm.event.scheme.TimesheetSchemeCopiedEvent;
import fr.garbelia.myaatm.event.scheme.TimesheetSchemeDeletedEvent;
import fr.garbelia.myaatm.mail.template.provider.TimesheetTemplateProvider;
import fr.garbelia.myaatm.timesheet.notification.provider.TimesheetNotificationTypeProvider;
import fr.garbelia.myaatm.timesheet.notification.type.TimesheetApprover;
import fr.garbelia.myaatm.timesheet.scheme.TimesheetSchemeManager;
import fr.garbelia.myaatm.webfragment.contextproviders.TimesheetSchemeContextProvider;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.ofbiz.core.entity.GenericValue;

import host.LauncherTestSupport;

public class TimesheetSchemesTest extends LauncherTestSupport
{
    private static TimesheetSchemeManager manager() throws Exception
    {
        return launcher().getComponent(TimesheetSchemeManager.class);
    }

    /**
     * Linear search over all schemes by exact name; it returns null when none matches, which the
     * deletion check relies on.
     */
    private static Scheme named(String name) throws Exception
    {
        return manager().getSchemeObjects().stream().filter(s -> s.getName().equals(name)).findFirst().orElse(null);
    }

    @Test
    public void aSchemeIsAddedSetUpCopiedEditedSelectedAndDeleted() throws Exception
    {
        Events events = new Events();
        // The listener is registered before any action, so the copy, add-to-project and delete
        // events checked at the end are captured.
        launcher().getComponent(EventPublisher.class).register(events);
        Response added = submit("/secure/AddTimesheetScheme!default.jspa", "admin", "name=Weekly&description=w");
        Scheme weekly = named("Weekly");
        // Adding a scheme redirects to the entities edit page of the new scheme, whose id is known
        // only once it is found by name.
        assertTrue(added.location.endsWith("EditTimesheetSchemeEntities!default.jspa?schemeId=" + weekly.getId()));
        // A new scheme shows aggregationCriteria RS,PR,IS before any edit.
        assertTrue(get("/secure/ViewTimesheetSchemeEntities.jspa?schemeId=" + weekly.getId(), "admin").body
                .contains("<dt>aggregationCriteria</dt><dd>RS,PR,IS</dd>"));

        // An empty startDate is refused; with BOM and +1M (sent as %2B1M) the entities are saved
        // and the page shows period +1M.
        assertTrue(post("/secure/EditTimesheetSchemeEntities.jspa", "admin", "schemeId=" + weekly.getId() + "&startDate=&period=%2B1W&aggregationCriteria=PR")
                .body.contains("Specify a start date."));
        assertTrue(post("/secure/EditTimesheetSchemeEntities.jspa", "admin", "schemeId=" + weekly.getId() + "&startDate=BOM&period=%2B1M&aggregationCriteria=PR")
                .body.contains("<dt>period</dt><dd>+1M</dd>"));

        // The copy uses a token from the schemes list page and answers with a redirect; it is
        // named "Copy of Weekly" and carries the edited period.
        assertEquals(302, get("/secure/CopyTimesheetScheme.jspa?schemeId=" + weekly.getId() + "&atl_token=" + token("/secure/ViewTimesheetSchemes.jspa", "admin"),
                "admin").status);
        Scheme copy = named("Copy of Weekly");
        assertTrue(get("/secure/ViewTimesheetSchemeEntities.jspa?schemeId=" + copy.getId(), "admin").body.contains("<dt>period</dt><dd>+1M</dd>"));
        // Renaming the copy to Monthly also stores its new description, m.
        assertEquals(302, submit("/secure/EditTimesheetScheme!default.jspa?schemeId=" + copy.getId(), "admin", "schemeId=" + copy.getId()
                + "&name=Monthly&description=m").status);
        assertEquals("m", named("Monthly").getDescription());

        // Weekly is selected for project 10001, and the select page then marks Weekly's option as
        // selected.
        assertEquals(302, post("/secure/SelectTimesheetScheme.jspa", "admin", "projectId=10001&schemeIds=" + weekly.getId()).status);
        assertTrue(get("/secure/SelectTimesheetScheme!default.jspa?projectId=10001", "admin").body
                .contains("<option value=\"" + weekly.getId() + "\" selected=\"selected\">Weekly</option>"));
        PluggableProjectOperation operation = (PluggableProjectOperation) launcher().getModule("select-timesheet-scheme");
        assertTrue(operation.getHtml(launcher().getComponent(ProjectManager.class).getProjectObjByKey("OPS"),
                user("admin")).contains("<span>Timesheet scheme</span>:\n    <span class=\"scheme\">Weekly</span>"));
        // The context provider is built directly, with a null context map and a JiraHelper that
        // holds only the OPS project; its schemes list is expected to start with Weekly's id.
        Map context = new TimesheetSchemeContextProvider().getContextMap(null,
                new JiraHelper(null, launcher().getComponent(ProjectManager.class).getProjectObjByKey("OPS")));
        assertEquals(weekly.getId(), ((List<GenericValue>) context.get("schemes")).get(0).getLong("id"));

        // The delete token is taken from that scheme's confirmation page; without confirmed=true
        // the action only shows the confirmation text.
        String delete = "/secure/DeleteTimesheetScheme.jspa?schemeId=" + copy.getId() + "&atl_token="
                + token("/secure/DeleteTimesheetScheme!default.jspa?schemeId=" + copy.getId(), "admin");
        assertTrue(get(delete, "admin").body.contains("Confirm that you want to delete this scheme."));
        assertEquals(302, get(delete + "&confirmed=true", "admin").status);
        // Deleting the copy removes Monthly, so the name lookup returns null.
        assertEquals(null, named("Monthly"));
        assertTrue(events.received.stream().anyMatch(e -> e instanceof TimesheetSchemeCopiedEvent));
        assertTrue(events.received.stream().anyMatch(e -> e instanceof TimesheetSchemeAddedToProjectEvent));
        assertTrue(events.received.stream().anyMatch(e -> e instanceof TimesheetSchemeDeletedEvent));
    }

    @Test
    public void theSchemeActionsRefuseNonAdministrators() throws Exception
    {
        // fred gets 403 when adding and is redirected to the login page when selecting; even admin
        // is refused an empty name, and project 10000 offers the None option.
        assertEquals(403, post("/secure/AddTimesheetScheme.jspa", "fred", "name=Mine").status);
        assertTrue(get("/secure/SelectTimesheetScheme!default.jspa?projectId=10001", "fred").location.contains("/login.jsp"));
        assertTrue(submit("/secure/AddTimesheetScheme!default.jspa", "admin", "name=").body.contains("Specify a name for this scheme."));
        assertTrue(get("/secure/SelectTimesheetScheme!default.jspa?projectId=10000", "admin").body.contains("<option value=\"\">None</option>"));
    }

    @Test
    public void theApproverTypeNotifiesWhoMayApproveWorklogsAndTheProvidersAreListed() throws Exception
    {
        Issue issue = issue("OPS-1");
        // The event carries only the issue and the type id 1; for OPS-1 the approver type returns
        // fred as the only recipient.
        List<NotificationRecipient> recipients = launcher().getComponent(TimesheetApprover.class).getRecipients(new IssueEvent(issue, null, null, 1L), null);
        assertEquals(List.of("fred"), recipients.stream().map(recipient -> recipient.getUser().getName()).collect(Collectors.toList()));
        // In each directory the timesheet provider comes first.
        assertTrue(launcher().getComponent(NotificationTypeProviderDirectory.class).getNotificationTypeProviders().get(0) instanceof TimesheetNotificationTypeProvider);
        assertTrue(launcher().getComponent(TemplateProviderDirectory.class).getTemplateProviders().get(0) instanceof TimesheetTemplateProvider);
    }
}
