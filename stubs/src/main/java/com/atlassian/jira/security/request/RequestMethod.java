// Stand-in for the host (Jira): HTTP methods an action command supports.
package com.atlassian.jira.security.request;

public enum RequestMethod
{
    GET, POST, PUT, DELETE, HEAD, OPTIONS
}
