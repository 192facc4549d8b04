// Stand-in for the host (Jira REST): cache headers of REST answers.
package com.atlassian.jira.rest.v1.util;

public class CacheControl
{
    public static final javax.ws.rs.core.CacheControl NO_CACHE = com.atlassian.jira.rest.api.http.CacheControl.never();
}
