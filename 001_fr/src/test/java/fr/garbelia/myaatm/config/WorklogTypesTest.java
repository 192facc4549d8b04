/*
 * Drives the worklog-type administration of a launched host through HTTP requests, then reads the
 * results back through components taken from launcher(). It covers the admin list page that adds,
 * edits, moves and sets the default type; the delete page that hands worklogs to a replacement
 * type; the REST resource; the upgrade tasks that move the types between stores; and the
 * administrator checks. Requests go through the inherited get, submit, post and request helpers,
 * each with the user key to act as, or null for no user. Each test adds types under its own names.
 */
package fr.garbelia.myaatm.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.ofbiz.OfBizDelegator;

import fr.garbelia.myaatm.bc.issue.worklog.MinyaaWorklogService;
import fr.garbelia.myaatm.config.service.WorklogTypeOfBizService;

import java.util.Collections;

import org.junit.Test;

import host.LauncherTestSupport;

public class WorklogTypesTest extends LauncherTestSupport
{
    /**
     * Base path of the list action without a suffix: tests append ".jspa" for the page or
     * "!command.jspa" to run one command of the same action.
     */
    private static final String VIEW = "/secure/ViewWorklogTypes";
    /**
     * Base of the REST resource; the tests reach "/all", "/{id}", "/{id}/default", "/{id}/move"
     * and "/{id}/merge" below it.
     */
    private static final String REST = "/rest/myaatm/1.0/worklogType";

    /**
     * Posts the add form as admin, with an icon path and description built from the name and a
     * colour in which %23 is the encoded '#', so the type stores "#123456". The type is then found
     * again by name, so each name passed in must be new.
     */
    private static WorklogType add(String name) throws Exception
    {
        Response added = submit(VIEW + ".jspa", "admin", "name=" + name + "&description=About+" + name + "&iconurl=/images/" + name
                + ".png&color=%23123456");
        // A 302 shows that the form was accepted and the action redirected; a rejected form would
        // be rendered again instead.
        assertEquals(302, added.status);
        return launcher().getComponent(WorklogTypeManager.class).getWorklogTypeByName(name);
    }

    @Test
    public void theAdminPageAddsEditsMovesAndMakesDefault() throws Exception
    {
        WorklogType analysis = add("Analysis");
        WorklogType coding = add("Coding");
        // A new type goes after the last one, so the second sequence is the first plus one. The
        // cast unboxes the value so that both arguments are long.
        assertEquals(analysis.getSequence() + 1, (long) coding.getSequence());
        // An empty name, icon and colour fail validation, so the page is rendered again with the
        // marker of the icon URL field's error.
        assertTrue(submit(VIEW + ".jspa", "admin", "name=&iconurl=&color=").body.contains("data-field=\"iconurl\""));
        // "coding" differs from the existing "Coding" only by case and is still refused, so the
        // add page compares names without regard to case.
        assertTrue(submit(VIEW + ".jspa", "admin", "name=coding&iconurl=/c.png&color=%23123456").body.contains("A Worklog Type with this name already exists."));

        get(VIEW + "!makeDefault.jspa?make=" + coding.getId(), "admin");
        assertTrue(get(VIEW + ".jspa", "admin").body.contains("Coding <span class=\"default\">(default)</span>"));
        assertTrue(get("/secure/ManageWorklogTypes.jspa", "admin").body.contains("data-rest=\"/rest/myaatm/1.0/worklogType\""));
        get(VIEW + "!moveUp.jspa?up=" + coding.getId(), "admin");
        WorklogTypeManager manager = launcher().getComponent(WorklogTypeManager.class);
        // Both sequences are read again through the manager, because the objects returned by add
        // keep the values they had when they were created.
        assertTrue(manager.getWorklogType(coding.getId()).getSequence() < manager.getWorklogType(analysis.getId()).getSequence());

        // The edit form posts to the default command of the edit action and carries the id both in
        // the query and in the body; a 302 means the change was saved.
        assertEquals(302, submit("/secure/EditWorklogType!default.jspa?id=" + analysis.getId(), "admin", "id=" + analysis.getId()
                + "&name=Study&description=Reading&iconurl=/images/study.png&color=%23654321").status);
        assertEquals("Reading", manager.getWorklogType(analysis.getId()).getDescription());
        // Renaming to a name that is already taken is refused. The edit page words its message
        // with a lower-case "worklog type", unlike the add page's message at the start of the
        // test.
        assertTrue(submit("/secure/EditWorklogType!default.jspa?id=" + analysis.getId(), "admin", "id=" + analysis.getId() + "&name=Coding&iconurl=/i.png&color=%23000000")
                .body.contains("A worklog type with this name already exists."));
    }

    @Test
    public void deletingATypeMovesItsWorklogsToTheReplacement() throws Exception
    {
        WorklogType support = add("Support");
        WorklogType hotline = add("Hotline");
        MinyaaWorklogService worklogs = launcher().getComponent(MinyaaWorklogService.class);
        // Ties worklog 10201 to the type that will be deleted, so the delete has a worklog to
        // move.
        worklogs.createExtendedWorklog(launcher().getComponent(WorklogManager.class).getById(10201L), support.getId());
        get(VIEW + "!makeDefault.jspa?make=" + support.getId(), "admin");

        String delete = "/secure/DeleteWorklogType.jspa?id=" + support.getId() + "&newId=" + hotline.getId() + "&confirm=true";
        // The same request by a user without administration rights is refused.
        assertEquals(403, get(delete, "fred").status);
        // Without the form's token nothing is deleted.
        assertEquals(403, get(delete, "admin").status);
        // Posted through the form's default command with the same parameters, the delete is
        // accepted and redirects.
        assertEquals(302, submit("/secure/DeleteWorklogType!default.jspa?id=" + support.getId(), "admin", "id=" + support.getId() + "&newId=" + hotline.getId()
                + "&confirm=true").status);

        assertNull(launcher().getComponent(WorklogTypeManager.class).getWorklogType(support.getId()));
        OfBizDelegator delegator = launcher().getComponent(OfBizDelegator.class);
        // The worklog's extension row in WorklogExt now holds the replacement's id, stored as a
        // string.
        assertEquals(String.valueOf(hotline.getId()),
                delegator.findByAnd("WorklogExt", Collections.singletonMap("id", 10201L)).get(0).getString("worklogtype"));
        // The deleted type was the default, so the property that names the default type is removed
        // rather than left pointing at it.
        assertNull(launcher().getComponent(ApplicationProperties.class).getString("jira.constant.default.worklogtype"));

        // A type without worklogs is deleted without a replacement.
        WorklogType spare = add("Spare");
        assertEquals(302, submit("/secure/DeleteWorklogType!default.jspa?id=" + spare.getId(), "admin", "id=" + spare.getId() + "&confirm=true").status);
        assertNull(launcher().getComponent(WorklogTypeManager.class).getWorklogType(spare.getId()));
    }

    @Test
    public void restCreatesUpdatesMovesAndSetsTheDefault() throws Exception
    {
        Response created = post(REST, "admin", "{\"name\":\"Review\",\"description\":\"Reviews\",\"iconurl\":\"/r.png\",\"color\":\"#111111\"}");
        assertEquals(201, created.status);
        String id = id(created);
        // An update keeps the type's place in the order.
        String sequence = created.body.replaceAll(".*(\"sequence\":\\d+).*", "$1");
        String updated = request("PUT", REST + "/" + id, "admin", "{\"id\":" + id + ",\"name\":\"Peer review\",\"description\":\"Peers\",\"iconurl\":\"/r.png\",\"color\":\"#222222\"}").body;
        // The body is passed as the assertion message, so a failure shows the whole response.
        assertTrue(updated, updated.contains("\"name\":\"Peer review\"") && updated.contains(sequence));
        // The path names the type: a body without its id updates it too.
        updated = request("PUT", REST + "/" + id, "admin", "{\"name\":\"Peer review\",\"description\":\"Peers\",\"iconurl\":\"/r.png\",\"color\":\"#333333\"}").body;
        assertTrue(updated, updated.contains("\"id\":" + id + ",") && updated.contains("\"color\":\"#333333\""));
        assertTrue(request("PUT", REST + "/" + id + "/default", "admin", null).body.contains("\"defaultWorklogType\":true"));
        assertTrue(request("DELETE", REST + "/" + id + "/default", "admin", null).body.contains("\"defaultWorklogType\":false"));
        // Moving to "First" gives sequence 1, so the order counts from 1.
        assertTrue(post(REST + "/" + id + "/move", "admin", "{\"position\":\"First\"}").body.contains("\"sequence\":1"));
        // Reading the list needs no administrator.
        assertTrue(get(REST + "/all", "fred").body.contains("\"name\":\"Peer review\""));
        // An unknown id answers with a server error, not with a 404.
        assertEquals(500, get(REST + "/9999", "admin").status);
    }

    @Test
    public void upgradesThreeThenFiveMoveTheTypesToTheEntityEngineAndBackWithTheirIds() throws Exception
    {
        WorklogType drafting = add("Drafting");
        String before = get(REST + "/all", "admin").body;
        // Class-name prefix of the upgrade tasks; "3" or "5" is appended to run one of them.
        String upgrade = "/rest/myaatm/1.0/time/upgrade/fr.garbelia.myaatm.upgrade.UpgradeTask_00";

        assertEquals(200, get(upgrade + "3", "admin").status);
        assertEquals("Drafting", launcher().getComponent(WorklogTypeOfBizService.class).getWorklogType(drafting.getId()).getName());
        assertEquals(200, get(upgrade + "5", "admin").status);
        // After both upgrades the list is identical to the one taken before them, so ids, order
        // and every field survive the round trip.
        assertEquals(before, get(REST + "/all", "admin").body);
    }

    @Test
    public void mergingAndUpgradesNeedAnAdministrator() throws Exception
    {
        Response refused = post(REST + "/1/merge", "fred", "{\"moveWorklogsTo\":2}");
        assertEquals(401, refused.status);
        // The refusal names the user together with its display name.
        assertTrue(refused.body.contains("The user fred (Fred Worker) must be a Jira administrator."));
        assertEquals(401, get("/rest/myaatm/1.0/time/upgrade/fr.garbelia.myaatm.upgrade.UpgradeTask_001", "fred").status);
        // The plug-in's stored build number reads "5".
        assertEquals("5", launcher().getComponent(ApplicationProperties.class).getString("fr.garbelia.minyaa.jira-plugin-minyaa-time:build"));
    }
}
