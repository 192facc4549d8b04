// Stand-in for the host (Jira): an avatar (the stand-in keeps none).
package com.atlassian.jira.avatar;

public interface Avatar
{
    Long getId();
}
