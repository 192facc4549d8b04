// Stand-in for the host (Jira): the users' and projects' avatars. The plug-in takes it and calls
// none of its members.
package com.atlassian.jira.avatar;

public interface AvatarService
{
}
