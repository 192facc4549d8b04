// Stand-in for the host (Crowd): a directory user.
package com.atlassian.crowd.embedded.api;

public interface User
{
    String getName();

    String getDisplayName();
}
