// Stand-in for the host (Jira REST): the resource of the project roles; the plug-in names it only
// to build the URIs of roles. The host's own REST API is not served here.
package com.atlassian.jira.rest.v2.issue.project;

import javax.ws.rs.Path;

@Path("role")
public class RoleResource
{
}
