// Stand-in for the host (Seraph): the log-in page's URL, back to the request's page.
package com.atlassian.seraph.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

public class RedirectUtils
{
    public static String getLoginUrl(HttpServletRequest request)
    {
        String destination = request.getRequestURI() + (request.getQueryString() == null ? "" : "?" + request.getQueryString());
        // Seraph takes this login path from its security configuration.
        return request.getContextPath() + "/login.jsp?os_destination=" + URLEncoder.encode(destination, StandardCharsets.UTF_8);
    }
}
