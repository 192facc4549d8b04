// Stand-in for the host (Jira): the entity engine's delegator; failures come as the unchecked
// DataAccessException.
package com.atlassian.jira.ofbiz;

import com.atlassian.jira.exception.DataAccessException;

import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.DelegatorInterface;
import org.ofbiz.core.entity.GenericValue;

public interface OfBizDelegator
{
    DelegatorInterface getDelegatorInterface();

    /**
     * @param orderBy the fields to order by, each followed or not by " ASC" or " DESC"; or null
     */
    List<GenericValue> findAll(String entityName, List<String> orderBy) throws DataAccessException;

    /**
     * @return the values whose fields have all the given values (a null value: the field is null).
     */
    List<GenericValue> findByAnd(String entityName, Map<String, ?> fields) throws DataAccessException;

    /**
     * Writes a new row; without an "id" the next id of the entity's sequence is given.
     */
    GenericValue createValue(String entityName, Map<String, Object> fields) throws DataAccessException;

    /**
     * A value of the entity, not written.
     */
    GenericValue makeValue(String entityName, Map<String, Object> fields);

    /**
     * Writes each value: a new row, or the row of its primary key when there is one.
     */
    void storeAll(List<GenericValue> values) throws DataAccessException;

    /**
     * Sets the values of updateValues on the rows whose fields have all the values of criteria.
     *
     * @return the number of rows changed
     */
    int bulkUpdateByAnd(String entityName, Map<String, ?> updateValues, Map<String, ?> criteria) throws DataAccessException;

    /**
     * @return the number of rows removed.
     */
    int removeByAnd(String entityName, Map<String, ?> fields) throws DataAccessException;

    /**
     * Removes the row of each value's primary key.
     *
     * @return the number of rows removed
     */
    int removeAll(List<GenericValue> values) throws DataAccessException;
}
