package host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Starts the launcher once for the test JVM (the host's accessors are static) on the built classes,
 * and sends it HTTP requests as a browser or a REST client would.
 */
public abstract class LauncherTestSupport
{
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

    protected static synchronized Launcher launcher() throws Exception
    {
        if (launcher == null)
        {
            launcher = new Launcher(new File("target/classes"), 0);
            launcher.start();
        }
        return launcher;
    }

    protected static Response request(String method, String path, String user, String body) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + launcher().getPort() + path).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(method);
        if (user != null)
        {
            connection.setRequestProperty(Launcher.USER_HEADER, user);
        }
        if (body != null)
        {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", body.startsWith("{") || body.startsWith("[")
                    ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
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
}
