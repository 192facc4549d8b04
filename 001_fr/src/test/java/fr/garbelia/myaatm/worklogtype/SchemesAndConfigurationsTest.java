/*
 * Builds a worklog type scheme end to end over REST and the admin actions: a worklog type, a
 * configuration holding it, a scheme mapping an issue type to that configuration, then the
 * selection of the scheme for a project. The selection is checked in the action's form, in the
 * project operation's HTML and through the event published. A second test renders the
 * administration pages and checks their refusal of a non-administrator and their messages for
 * unknown ids.
 */
package fr.garbelia.myaatm.worklogtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.plugin.projectoperation.PluggableProjectOperation;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.plugin.web.api.DynamicWebInterfaceManager;
import com.atlassian.plugin.web.api.WebItem;

import fr.garbelia.myaatm.worklogtype.scheme.event.WorklogTypeSchemeAddedToEvent;

import java.util.HashMap;

import org.junit.Test;

import host.LauncherTestSupport;

public class SchemesAndConfigurationsTest extends LauncherTestSupport
{
    private static final String REST = "/rest/myaatm/1.0/";

    @Test
    public void aProjectSelectsASchemeOfConfiguredWorklogTypes() throws Exception
    {
        Events events = new Events();
        launcher().getComponent(EventPublisher.class).register(events);
        String type = id(post(REST + "worklogType", "admin", "{\"name\":\"Design\",\"description\":\"d\",\"iconurl\":\"/d.png\",\"color\":\"#101010\"}"));
        String configuration = id(post(REST + "worklogTypeConfiguration", "admin", "{\"name\":\"Design work\",\"description\":\"c\"}"));
        // The type's id goes into worklogTypeIds as a bare JSON number taken from the create
        // response.
        assertTrue(request("PUT", REST + "worklogTypeConfiguration/" + configuration + "/entities", "admin",
                "{\"name\":\"Design work\",\"description\":\"c\",\"worklogTypeIds\":[" + type + "]}").body.contains("\"name\":\"Design work\""));
        String scheme = id(post(REST + "worklogTypeScheme", "admin", "{\"name\":\"Design scheme\",\"description\":\"s\"}"));
        assertTrue(post(REST + "worklogTypeScheme/" + scheme + "/entity", "admin",
                "{\"issueTypeId\":\"1\",\"configurationId\":" + configuration + ",\"worklogTypeRequired\":true}").body.contains("\"configurationId\":" + configuration));
        // A scheme entity without a configurationId is refused; only the message in the body is
        // checked, not the status.
        assertTrue(post(REST + "worklogTypeScheme/" + scheme + "/entity", "admin", "{\"issueTypeId\":\"5\"}").body
                .contains("A worklog type configuration is required."));

        // A successful selection answers with a 302 redirect, which the request helper does not
        // follow.
        assertEquals(302, post("/secure/SelectWorklogTypeScheme.jspa", "admin", "projectId=10001&schemeId=" + scheme).status);
        assertTrue(get("/secure/project/SelectWorklogTypeScheme!default.jspa?projectId=10001", "admin").body
                .contains("<option value=\"" + scheme + "\" selected=\"selected\">Design scheme</option>"));
        PluggableProjectOperation operation = (PluggableProjectOperation) launcher().getModule("select-worklog-type-scheme");
        // The operation is rendered for project OPS and must name the scheme just selected for
        // project id 10001.
        assertTrue(operation.getHtml(launcher().getComponent(ProjectManager.class).getProjectObjByKey("OPS"),
                user("admin")).contains("<span>Worklog type schemes</span>:\n    <span class=\"scheme\">Design scheme</span>"));

        assertTrue(events.received.stream().anyMatch(e -> e instanceof WorklogTypeSchemeAddedToEvent));
    }

    @Test
    public void theAdministrationPagesRenderAndRefuseNonAdministrators() throws Exception
    {
        assertEquals(200, get("/secure/ManageWorklogTypeSchemes.jspa", "admin").status);
        assertEquals(200, get("/secure/ManageWorklogTypeConfigurations!default.jspa", "admin").status);
        assertEquals(200, get("/secure/ManageWorklogTypeSchemeEntities!default.jspa?schemeId=1", "admin").status);
        assertEquals(401, post(REST + "worklogTypeScheme", "fred", "{\"name\":\"Mine\",\"description\":\"m\"}").status);
        // Unknown ids give error text in the page rather than an error status: a missing scheme, a
        // missing project and, on posting, an error on the schemeId field.
        assertTrue(get("/secure/ManageWorklogTypeSchemeEntities.jspa?schemeId=999", "admin").body.contains("<p class=\"error\">No worklog type scheme has the id 999."));
        assertTrue(get("/secure/SelectWorklogTypeScheme!default.jspa?projectId=123", "admin").body.contains("The project does not exist."));
        assertTrue(post("/secure/SelectWorklogTypeScheme.jspa", "admin", "projectId=10001&schemeId=999").body
                .contains("<span class=\"error\" data-field=\"schemeId\">The scheme does not exist.</span>"));
        // The first displayable item of the plug-in's admin section must link to the scheme list
        // with locale=en added; if the section is empty, next() throws.
        WebItem link = launcher().getComponent(DynamicWebInterfaceManager.class)
                .getDisplayableWebItems("admin_plugins_menu/myaatm_section", new HashMap<String, Object>()).iterator().next();
        assertEquals("/secure/ManageWorklogTypeSchemes.jspa?locale=en", link.getUrl());
    }
}
