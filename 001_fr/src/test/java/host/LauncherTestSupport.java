package host;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import com.atlassian.event.api.EventListener;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.plugin.workflow.AbstractWorkflowModuleDescriptor;
import com.atlassian.jira.security.JiraAuthenticationContextImpl;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.plugin.PluginAccessor;

import fr.garbelia.myaatm.rest.BeanFactoryContext;
import fr.garbelia.myaatm.web.action.HttpVariablesProxy;

import org.junit.After;

/**
 * Starts the launcher once for the test JVM (the host's accessors are static) on the built classes,
 * and sends it HTTP requests as a browser or a REST client would. A user logged in by a test is
 * logged out after it.
 */
public abstract class LauncherTestSupport
{
    /**
     * Static, so one launcher serves every test class in the JVM. launcher() creates it on first
     * use, under the class lock.
     */
    private static Launcher launcher;

    public static class Response
    {
        public final int status;
        public final String body;
        public final String location;

        Response(int status, String body, String location)
        {
            this.status = status;
            this.body = body;
            this.location = location;
        }
    }

    /** Keeps the events that it receives, once registered with the host's event publisher. */
    public static class Events
    {
        public final List<Object> received = new ArrayList<Object>();

        @EventListener
        public void onEvent(Object event)
        {
            received.add(event);
        }
    }

    protected static synchronized Launcher launcher() throws Exception
    {
        if (launcher == null)
        {
            // Requests read the port back from getPort() instead of using this argument.
            launcher = new Launcher(new File("target/classes"), 0);
            launcher.start();
        }
        return launcher;
    }

    protected static Response request(String method, String path, String user, String body) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + launcher().getPort() + path).openConnection();
        // Redirects are not followed, so a test sees the 3xx status and its Location header.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(method);
        if (user != null)
        {
            connection.setRequestProperty(Launcher.USER_HEADER, user);
        }
        if (body != null)
        {
            connection.setDoOutput(true);
            // A body that starts with { or [ is sent as JSON, and any other body as form fields.
            // So "a=1&b=2" goes form-encoded.
            connection.setRequestProperty("Content-Type", body.startsWith("{") || body.startsWith("[")
                    ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // HttpURLConnection throws from getInputStream on a status of 400 or more, so those bodies
        // come from the error stream. That stream can be null, which gives an empty body.
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        return new Response(status, text, connection.getHeaderField("Location"));
    }

    protected static Response get(String path, String user) throws Exception
    {
        return request("GET", path, user, null);
    }

    protected static Response post(String path, String user, String body) throws Exception
    {
        return request("POST", path, user, body);
    }

    /**
     * Submits the page's form as the user's browser does: to its action, by its method, with the
     * XSRF token (atl_token) that it carries and the fields given.
     */
    protected static Response submit(String page, String user, String fields) throws Exception
    {
        // The method attribute must come before action. The token is the first atl_token after the
        // first matching form tag, searched across lines.
        Matcher form = Pattern.compile("<form method=\"(\\w+)\" action=\"([^\"]+)\">.*?name=\"atl_token\" value=\"([^\"]+)\"", Pattern.DOTALL)
                .matcher(get(page, user).body);
        assertTrue("No form with its token in " + page, form.find());
        // The action must be relative to /secure/.
        String path = "/secure/" + form.group(2);
        // The fields must already be URL-encoded. For example, token T and fields "a=1" give
        // "atl_token=T&a=1".
        String body = "atl_token=" + form.group(3) + "&" + fields;
        // Only a lowercase "get" sends a GET. Any other method is posted.
        return form.group(1).equals("get") ? get(path + "?" + body, user) : post(path, user, body);
    }

    /** The XSRF token that the page renders for the user in its links, as a browser follows them. */
    protected static String token(String page, String user) throws Exception
    {
        Matcher token = Pattern.compile("atl_token=([\\w-]+)").matcher(get(page, user).body);
        assertTrue("No token in " + page, token.find());
        return token.group(1);
    }

    protected static ApplicationUser user(String name) throws Exception
    {
        return launcher().getComponent(UserManager.class).getUserByName(name);
    }

    /** Logs the user in for the calls that a test makes itself (none: logged out). */
    protected static ApplicationUser logIn(String name) throws Exception
    {
        // A null name logs the user out.
        ApplicationUser user = name == null ? null : user(name);
        launcher().getComponent(JiraAuthenticationContextImpl.class).setLoggedInUser(user);
        return user;
    }

    /**
     * The authentication context belongs to the shared launcher, so a login would otherwise carry
     * into the next test.
     */
    @After
    public void logOut() throws Exception
    {
        logIn(null);
    }

    protected static MutableIssue issue(String key) throws Exception
    {
        return launcher().getComponent(IssueManager.class).getIssueObject(key);
    }

    /** The id of the entity that a REST call answered with. */
    protected static String id(Response created)
    {
        // The first "id":digits wins, so {"id":42,"name":"x"} gives "42". With no match, or a body
        // spread over several lines, the whole body comes back unchanged.
        return created.body.replaceAll("^.*?\"id\":(\\d+).*$", "$1");
    }

    /** What the host hands the plug-in's REST resources for a call to their base (only the base URI is read). */
    protected static BeanFactoryContext restContext(String expand) throws Exception
    {
        String base = "http://127.0.0.1:" + launcher().getPort() + "/rest/myaatm/1.0";
        // Every UriInfo method answers a new builder of the base. A method with another return
        // type would fail with ClassCastException.
        UriInfo uriInfo = (UriInfo) Proxy.newProxyInstance(UriInfo.class.getClassLoader(), new Class<?>[] { UriInfo.class },
                (proxy, method, args) -> UriBuilder.fromUri(base));
        return new BeanFactoryContext(new HttpVariablesProxy(null, uriInfo), expand);
    }

    protected static AbstractWorkflowModuleDescriptor<?> descriptor(String key) throws Exception
    {
        // The module is looked up as plug-in key, then ":", then module key.
        return (AbstractWorkflowModuleDescriptor<?>) launcher().getComponent(PluginAccessor.class)
                .getEnabledPluginModule("fr.garbelia.minyaa.jira-plugin-minyaa-time:" + key);
    }
}
