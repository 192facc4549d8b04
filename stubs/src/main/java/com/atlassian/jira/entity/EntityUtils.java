// Stand-in for the host (Jira): helpers on the entity engine's values, through the host's
// OfBizDelegator.
package com.atlassian.jira.entity;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.exception.DataAccessException;
import com.atlassian.jira.ofbiz.OfBizDelegator;

import java.util.Map;

import org.ofbiz.core.entity.GenericValue;

public class EntityUtils
{
    /**
     * Writes a new row; when the entity has an "id" field left null, the next id of the entity's
     * sequence is given.
     */
    public static GenericValue createValue(String entityName, Map<String, Object> fields) throws DataAccessException
    {
        return ComponentAccessor.getComponent(OfBizDelegator.class).createValue(entityName, fields);
    }
}
