/*
 * Exposes a REST endpoint under /time that runs a plugin upgrade task on demand, chosen by the
 * class name given in the URL. The request first passes the helper's administrator check, then the
 * helper resolves the name to a PluginUpgradeTask and runs it. An unknown name yields no task, and
 * the call still answers 200. Any exception raised by the lookup or the upgrade becomes a 500, and
 * both answers are sent with caching disabled.
 */
package fr.garbelia.myaatm.rest;

import com.atlassian.jira.rest.api.http.CacheControl;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.atlassian.sal.api.upgrade.PluginUpgradeTask;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.upgrade.UpgradeTask_001;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;

/**
 * This class provides some methods for service-level management, such as running a plugin upgrade task on demand.
 * These operations are restricted to administrators.
 *
 */
@Path("/time")
@AnonymousAllowed
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class TimeManageResource extends AbstractResource
{
    private Logger log = Logger.getLogger(TimeManageResource.class);

    /** The authentication context. */
    private JiraAuthenticationContext authContext;

    private UpgradeTask_001 upgradeTask_001;

    /**
     * Injected constructor; the helper goes to the parent, which exposes it as resourcesHelper.
     */
    @Inject
    public TimeManageResource(final JiraAuthenticationContext _authContext, final UpgradeTask_001 _upgradeTask_001,
        final ResourcesHelper _resourcesHelper)
    {
        super(_resourcesHelper);
        this.authContext = _authContext;
        this.upgradeTask_001 = _upgradeTask_001;
    }

    @GET
    @Path("upgrade/{upgradeClassName}")
    public Response upgradeTask(@PathParam("upgradeClassName") String _upgradeClassName,
        @Context final HttpServletRequest _request, @Context final UriInfo _uriInfo)
    {
        // Runs before the try block, so anything it throws is not turned into the 500 response
        // below.
        resourcesHelper.assertAdministrator();

        try
        {
            PluginUpgradeTask upgradeTask = resourcesHelper.getUpgradeTask(_upgradeClassName);

            // A name the helper cannot resolve is skipped silently and the caller still gets 200.
            if (upgradeTask != null)
            {
                upgradeTask.doUpgrade();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any exception becomes a bodiless 500; the stack trace goes to standard error, not to
            // the caller.
            return Response.status(Status.INTERNAL_SERVER_ERROR).cacheControl(CacheControl.never()).build();
        }

        return Response.ok().cacheControl(CacheControl.never()).build();
    }
}
