/*
 * Checks the plug-in's core services as the test host loads them: the license checker and product
 * facade with no license installed, the entity model read at start, the REST guard helper, the
 * group-based plug-in permissions, and the access rules the host applies to actions and REST
 * resources. The guard tests change the logged-in user with logIn between calls, because those
 * guards read the current user instead of taking one as an argument. assertRefused turns each
 * expected refusal into a check of its HTTP status and its first message.
 */
package fr.garbelia.myaatm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.rest.api.util.ErrorCollection;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.upm.api.license.event.PluginLicenseRemovedEvent;
import com.atlassian.event.api.EventPublisher;

import fr.garbelia.jira.permission.PluginPermissionManager;
import fr.garbelia.myaatm.permissions.CustomPermission;
import fr.garbelia.myaatm.product.ProductImpl;
import fr.garbelia.myaatm.rest.ResourcesHelper;

import java.util.concurrent.Callable;

import javax.ws.rs.WebApplicationException;

import org.junit.Test;
import org.ofbiz.core.entity.model.ModelEntity;

import host.LauncherTestSupport;

public class CoreTest extends LauncherTestSupport
{
    @Test
    public void theLicenseCheckerIsRegisteredAndFindsNoLicense() throws Exception
    {
        LicenseChecker licenseChecker = (LicenseChecker) launcher().getModule("license-checker");
        // Without a license the checker reports neither setup nor validity. A license-removed
        // event leaves the product facade invalid and under the same plug-in key.
        assertEquals("fr.garbelia.minyaa.jira-plugin-minyaa-time", licenseChecker.getPluginKey());
        assertFalse(licenseChecker.isLicenseSetup());
        assertFalse(licenseChecker.validateLicense());
        launcher().getComponent(EventPublisher.class).publish(new PluginLicenseRemovedEvent());
        assertFalse(ProductImpl.getInstance().isLicenseValid());
        assertEquals("fr.garbelia.minyaa.jira-plugin-minyaa-time", ProductImpl.getInstance().getPluginKey());
    }

    @Test
    public void theModelManagerLoadsTheEntityModelAtStart() throws Exception
    {
        OfBizDelegator delegator = launcher().getComponent(OfBizDelegator.class);
        // The loaded model must hold the plug-in's entities: WorklogType, with a statusColor field
        // and id as its first primary-key field, and WorklogExt, mapped to the default group.
        ModelEntity worklogType = delegator.getDelegatorInterface().getModelReader().getModelEntity("WorklogType");
        assertNotNull(worklogType.getField("statusColor"));
        assertEquals("id", worklogType.getPkFieldNames().get(0));
        assertNotNull(delegator.getDelegatorInterface().getModelReader().getModelEntity("WorklogExt"));
        assertEquals("default", delegator.getDelegatorInterface().getModelGroupReader().getGroupCache().get("WorklogExt"));
    }

    @Test
    public void resourcesHelperRefusesWithoutLicenseLoginOrRights() throws Exception
    {
        ResourcesHelper helper = launcher().getComponent(ResourcesHelper.class);
        // The license check runs before any login. With no license it refuses with 401 and names
        // the product's plug-in key.
        assertRefused(401, "The product fr.garbelia.minyaa.jira-plugin-minyaa-time has no valid license.", () -> { helper.assertLicenseValid(); return null; });

        logIn(null);
        // Three callers are tried in turn: no current user, a non-administrator and the
        // administrator. Both admin checks refuse the non-administrator with 401 and a message
        // that gives the user name and the display name.
        assertRefused(401, "You must be logged in.", helper::assertAdministrator);
        logIn("fred");
        assertRefused(401, "The user fred (Fred Worker) must be a Jira administrator.", helper::assertAdministrator);
        assertRefused(401, "The user fred (Fred Worker) must be a Jira system administrator.", helper::assertSystemAdministrator);
        logIn("admin");
        assertEquals("admin", helper.assertAdministrator().getKey());
        assertEquals("admin", helper.assertSystemAdministrator().getKey());
        // A known project key returns the project, 10000 for TIME here. An unknown key is refused
        // with 400, not 401.
        assertEquals(Long.valueOf(10000), helper.assertProject("TIME").getId());
        assertRefused(400, "The project NOPE does not exist.", () -> helper.assertProject("NOPE"));
    }

    @Test
    public void pluginPermissionsFollowTheGroupsOfTheirHolders() throws Exception
    {
        PluginPermissionManager permissions = launcher().getComponent(PluginPermissionManager.class);
        UserManager users = launcher().getComponent(UserManager.class);
        ProjectManager projects = launcher().getComponent(ProjectManager.class);

        // Approval on OPS follows group membership, so the non-administrator has it and admin does
        // not. A null issue yields false rather than an exception.
        assertTrue(permissions.hasPermission(CustomPermission.APPROVE_WORKLOG, projects.getProjectObjByKey("OPS"), users.getUserByName("fred")));
        assertFalse(permissions.hasPermission(CustomPermission.APPROVE_WORKLOG, projects.getProjectObjByKey("OPS"), users.getUserByName("admin")));
        assertFalse(permissions.hasPermission(CustomPermission.BROWSE_WORKLOGS, (com.atlassian.jira.issue.Issue) null, users.getUserByName("fred")));
        // The project list counts the projects where the user holds the browse-worklog permission:
        // two for one user and none for the other.
        assertEquals(2, permissions.getProjectObjects(CustomPermission.BROWSE_WORKLOGS, users.getUserByName("fred")).size());
        assertTrue(permissions.getProjectObjects(CustomPermission.BROWSE_WORKLOGS, users.getUserByName("gina")).isEmpty());
        assertTrue(permissions.isAdministrator(users.getUserByName("admin")));
        assertFalse(permissions.isAdministrator(users.getUserByName("fred")));
        // A null user is not a system administrator, and the check does not throw.
        assertFalse(permissions.isSystemAdministrator(null));
    }

    @Test
    public void theHostEnforcesTheRolesMethodsTokensAndAnonymousAccessThatThePluginDeclares() throws Exception
    {
        // Each kind of caller meets a different rule. An anonymous caller is redirected to login
        // with its destination kept, a user without the page's permission gets a message page, a
        // user with too few rights gets 403, and even admin gets 405 for a POST to this command.
        assertTrue(get("/secure/ViewWorklogTypes.jspa", null).location.startsWith("/login.jsp?permissionViolation=true&os_destination="));
        assertTrue(get("/secure/ViewWorklogTypes.jspa", "gina").body.contains("You do not have the permission to open this page."));
        assertEquals(403, get("/secure/ViewWorklogTypes.jspa", "fred").status);
        assertEquals(405, post("/secure/ViewWorklogTypes!addWorklogType.jspa", "admin", "name=Posted&iconurl=/p.png&color=%23000000").status);

        // The worklog POST is refused without a token, and also with a token taken in admin's
        // session, because that token does not validate for another user.
        String logWork = "id=10101&timeLogged=1h&startDate=12/Dec/26+9:00+AM";
        assertEquals(403, post("/secure/CreateWorklog.jspa", "fred", logWork).status);
        assertEquals(403, post("/secure/CreateWorklog.jspa", "fred", logWork + "&atl_token=" + token("/secure/BrowseSetOfSettings!default.jspa", "admin")).status);
        // Fred names himself the author of admin's worklog: the plug-in's own check refuses him ("securitybreach").
        Response breach = get("/secure/UpdateWorklog!default.jspa?id=10100&worklogId=10201&authorName=fred", "fred");
        assertEquals(403, breach.status);
        assertTrue(breach.body.contains("This worklog can no longer be edited."));

        // An anonymous REST call gets 401 from a resource that needs a login, or the
        // issue-permission message for an issue it may not see.
        assertEquals(401, get("/rest/myaatm/1.0/timesheet/caller/generate", null).status);
        assertTrue(get("/rest/myaatm/1.0/issue/TIME-1/logWorkContext", null).body.contains("You do not have the permission to see the specified issue."));
    }

    private static void assertRefused(int status, String message, Callable<?> call) throws Exception
    {
        try
        {
            // The call must throw WebApplicationException. The AssertionError from fail() is not
            // caught by this handler, so a call that succeeds fails the test.
            call.call();
            fail("Refused: " + message);
        }
        catch (WebApplicationException e)
        {
            // The entity must be an ErrorCollection, or the cast fails; only its first error
            // message is compared.
            assertEquals(status, e.getResponse().getStatus());
            assertEquals(message, ((ErrorCollection) e.getResponse().getEntity()).getErrorMessages().get(0));
        }
    }
}
