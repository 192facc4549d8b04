// Stand-in for the host's ActiveObjects service: creates, finds and deletes the plug-in's
// entities.
package com.atlassian.activeobjects.external;

import net.java.ao.DBParam;
import net.java.ao.Query;
import net.java.ao.RawEntity;

/**
 * The real interface has more methods, such as get, count and executeInTransaction.
 */
public interface ActiveObjects
{
    <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... params);

    <T extends RawEntity<K>, K> T[] find(Class<T> type);

    <T extends RawEntity<K>, K> T[] find(Class<T> type, Query query);

    void delete(RawEntity<?>... entities);
}
