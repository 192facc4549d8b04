// Stand-in for the host (Jira): the HTTP request being served, as a component.
package com.atlassian.jira.web;

import javax.servlet.http.HttpServletRequest;

public interface HttpServletVariables
{
    HttpServletRequest getHttpRequest();

    class Default implements HttpServletVariables
    {
        public HttpServletRequest getHttpRequest()
        {
            return ExecutingHttpRequest.get();
        }
    }
}
