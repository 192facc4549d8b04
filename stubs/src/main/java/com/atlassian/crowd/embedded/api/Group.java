// Stand-in for the host (Crowd): a group.
package com.atlassian.crowd.embedded.api;

public interface Group
{
    String getName();
}
