// Stand-in for the host (Crowd): a group.
package com.atlassian.crowd.embedded.api;

public interface Group extends Comparable<Group>
{
    String getName();

    /** Groups are ordered by name. */
    default int compareTo(Group other)
    {
        return getName().compareTo(other.getName());
    }
}
