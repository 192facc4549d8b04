// Stand-in for the host (Jira): the HTTP request being served.
package com.atlassian.jira.web;

import javax.servlet.http.HttpServletRequest;

import webwork.action.ServletActionContext;

public class ExecutingHttpRequest
{
    public static HttpServletRequest get()
    {
        return ServletActionContext.getRequest();
    }
}
