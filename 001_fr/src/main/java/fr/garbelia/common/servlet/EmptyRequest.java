package fr.garbelia.common.servlet;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A request with nothing in it, for views rendered outside any page request (gadgets rendered by
 * REST): no parameters, headers, attributes, session or user. Subclasses give what the view needs
 * (the context path, ...).
 */
public class EmptyRequest extends HttpServletRequestWrapper {
    /**
     * Every method answers from its return type alone: false, 0, an empty enumeration or map, and
     * null otherwise. A view reading the request gets no data.
     */
    private static final HttpServletRequest NOTHING = (HttpServletRequest) Proxy.newProxyInstance(
            EmptyRequest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
            (proxy, method, args) -> {
                Class<?> type = method.getReturnType();
                if (type == boolean.class) {
                    return Boolean.FALSE;
                }
                if (type == int.class) {
                    return 0;
                }
                if (type == long.class) {
                    return 0L;
                }
                if (type == java.util.Enumeration.class) {
                    return java.util.Collections.emptyEnumeration();
                }
                if (type == java.util.Map.class) {
                    return java.util.Collections.emptyMap();
                }
                // The context path is the one string given as "", so URLs built on it start at the
                // root instead of reading "null".
                return type == String.class && method.getName().equals("getContextPath") ? "" : null;
            });

    public EmptyRequest() {
        super(NOTHING);
    }
}
