// Stand-in for the host (Jira): the entity engine's delegator over an in-memory entity engine.
package com.atlassian.jira.ofbiz;

import com.atlassian.core.ofbiz.util.EntityUtils;
import com.atlassian.jira.exception.DataAccessException;

import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.DelegatorInterface;
import org.ofbiz.core.entity.GenericDelegator;
import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

public class DefaultOfBizDelegator implements OfBizDelegator
{
    /**
     * Jira's DefaultOfBizDelegator is handed its DelegatorInterface through its constructor; this
     * stub builds its own GenericDelegator instead and takes no constructor argument.
     */
    private final GenericDelegator delegator = new GenericDelegator();

    public DelegatorInterface getDelegatorInterface()
    {
        return delegator;
    }

    public List<GenericValue> findAll(String entityName, List<String> orderBy)
    {
        try
        {
            return delegator.findAll(entityName, orderBy);
        }
        catch (GenericEntityException e)
        {
            throw new DataAccessException(e);
        }
    }

    public List<GenericValue> findByAnd(String entityName, Map<String, ?> fields)
    {
        try
        {
            return delegator.findByAnd(entityName, fields);
        }
        catch (GenericEntityException e)
        {
            throw new DataAccessException(e);
        }
    }

    /**
     * Writes a new row; when the entity has an "id" field left null, the next id of the entity's
     * sequence is given.
     *
     * @throws IllegalArgumentException when the entity is unknown, or a field is not one of it
     */
    public GenericValue createValue(String entityName, Map<String, Object> fields)
    {
        try
        {
            return EntityUtils.createValue(delegator, entityName, fields);
        }
        catch (GenericEntityException e)
        {
            throw new DataAccessException(e);
        }
    }

    public GenericValue makeValue(String entityName, Map<String, Object> fields)
    {
        return delegator.makeValue(entityName, fields);
    }

    public void storeAll(List<GenericValue> values)
    {
        try
        {
            delegator.storeAll(values);
        }
        catch (GenericEntityException e)
        {
            throw new DataAccessException(e);
        }
    }

    public int bulkUpdateByAnd(String entityName, Map<String, ?> updateValues, Map<String, ?> criteria)
    {
        try
        {
            return delegator.storeByAnd(entityName, updateValues, criteria);
        }
        catch (GenericEntityException e)
        {
            throw new DataAccessException(e);
        }
    }

    public int removeByAnd(String entityName, Map<String, ?> fields)
    {
        try
        {
            return delegator.removeByAnd(entityName, fields);
        }
        catch (GenericEntityException e)
        {
            throw new DataAccessException(e);
        }
    }

    public int removeAll(List<GenericValue> values)
    {
        try
        {
            return delegator.removeAll(values);
        }
        catch (GenericEntityException e)
        {
            throw new DataAccessException(e);
        }
    }
}
