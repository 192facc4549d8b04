// Stand-in for the host's servlet container: the servlet request and response of one HTTP exchange
// of the JDK server (or of one REST call), with the members that the plug-in and WebWork call.
package host;

import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.net.httpserver.HttpExchange;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Request, response and session are proxies that answer only the methods in their switch and throw
 * UnsupportedOperationException on any other, where a servlet container implements all of them.
 */
final class Servlets
{
    /** One session per user (sign-in is not rebuilt, so the user names the session). */
    private static final Map<String, Map<String, Object>> SESSIONS = new java.util.concurrent.ConcurrentHashMap<String, Map<String, Object>>();

    private Servlets()
    {
    }

    private static HttpSession session(String user)
    {
        // Sessions are keyed by the user header rather than a session cookie, so every request of
        // one user shares one session.
        Map<String, Object> attributes = SESSIONS.computeIfAbsent(user == null ? "" : user, key -> new java.util.concurrent.ConcurrentHashMap<String, Object>());
        return (HttpSession) Proxy.newProxyInstance(Servlets.class.getClassLoader(), new Class<?>[] { HttpSession.class }, (proxy, method, args) -> {
            switch (method.getName())
            {
            case "getAttribute":
                return attributes.get(args[0]);
            case "setAttribute":
                return args[1] == null ? attributes.remove(args[0]) : attributes.put((String) args[0], args[1]);
            case "removeAttribute":
                return attributes.remove(args[0]);
            case "getId":
                return String.valueOf(user);
            default:
                throw new UnsupportedOperationException("HttpSession." + method.getName());
            }
        });
    }

    static HttpServletRequest request(HttpExchange exchange, Map<String, String[]> parameters)
    {
        return request(exchange.getRequestMethod(), exchange.getRequestURI(), name -> exchange.getRequestHeaders().getFirst(name), parameters);
    }

    /** The request of a REST call: its query parameters. */
    static HttpServletRequest request(ContainerRequest request)
    {
        Map<String, String[]> parameters = new LinkedHashMap<String, String[]>();
        request.getQueryParameters().forEach((name, values) -> parameters.put(name, values.toArray(new String[0])));
        return request(request.getMethod(), request.getRequestUri(), request::getHeaderValue, parameters);
    }

    private static HttpServletRequest request(String httpMethod, URI uri, Function<String, String> headers, Map<String, String[]> parameters)
    {
        Map<String, Object> attributes = new HashMap<String, Object>();
        return (HttpServletRequest) Proxy.newProxyInstance(Servlets.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
                    switch (method.getName())
                    {
                    case "getParameter":
                        String[] values = parameters.get(args[0]);
                        return values == null ? null : values[0];
                    case "getParameterValues":
                        return parameters.get(args[0]);
                    case "getParameterMap":
                        return parameters;
                    case "getParameterNames":
                        return Collections.enumeration(parameters.keySet());
                    // Gives the decoded path, unlike a container, which leaves getRequestURI
                    // undecoded.
                    case "getRequestURI":
                        return uri.getPath();
                    case "getQueryString":
                        return uri.getRawQuery();
                    // Always empty, as a container gives only for an application deployed at the
                    // root.
                    case "getContextPath":
                        return "";
                    case "getMethod":
                        return httpMethod;
                    case "getHeader":
                        return headers.apply((String) args[0]);
                    case "getSession":
                        return session(headers.apply(Launcher.USER_HEADER));
                    case "getAttribute":
                        return attributes.get(args[0]);
                    // A null value is stored here, whereas the servlet API treats setAttribute
                    // with null as removeAttribute.
                    case "setAttribute":
                        return attributes.put((String) args[0], args[1]);
                    case "removeAttribute":
                        return attributes.remove(args[0]);
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    case "toString":
                        return httpMethod + " " + uri;
                    default:
                        throw new UnsupportedOperationException("HttpServletRequest." + method.getName());
                    }
                });
    }

    /** The response records a redirect and the headers added; the launcher sends them. */
    static HttpServletResponse response(String[] redirect, Map<String, java.util.List<String>> headers)
    {
        return (HttpServletResponse) Proxy.newProxyInstance(Servlets.class.getClassLoader(),
                new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> {
                    switch (method.getName())
                    {
                    case "sendRedirect":
                        redirect[0] = (String) args[0];
                        return null;
                    case "addHeader":
                        headers.computeIfAbsent((String) args[0], name -> new java.util.ArrayList<String>()).add((String) args[1]);
                        return null;
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    default:
                        throw new UnsupportedOperationException("HttpServletResponse." + method.getName());
                    }
                });
    }
}
