// Stand-in for the host (Jira): the generic configuration store, objects kept by data type and key.
package com.atlassian.jira.issue.customfields.manager;

public interface GenericConfigManager
{
    /** Stores the object (null included) under the data type and key, replacing what was there. */
    void update(String dataType, String key, Object obj);

    /** The object stored under the data type and key; null if none. */
    Object retrieve(String dataType, String key);
}
