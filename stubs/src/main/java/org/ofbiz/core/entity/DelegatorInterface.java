// Stand-in for the host's entity engine (OfBiz): the delegator and its entity model.
package org.ofbiz.core.entity;

import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.model.ModelGroupReader;
import org.ofbiz.core.entity.model.ModelReader;

public interface DelegatorInterface
{
    ModelReader getModelReader();

    ModelGroupReader getModelGroupReader();

    /**
     * @return the values whose fields have all the given values (a null value: the field is null).
     */
    List<GenericValue> findByAnd(String entityName, Map<String, ?> fields) throws GenericEntityException;

    /**
     * @return the values that meet all the conditions, in the order of the fields of orderBy (each
     *         followed or not by " ASC" or " DESC").
     */
    List<GenericValue> findByAnd(String entityName, List<? extends EntityCondition> expressions, List<String> orderBy) throws GenericEntityException;

    /**
     * @return the number of rows removed.
     */
    int removeByAnd(String entityName, Map<String, ?> fields) throws GenericEntityException;

    /**
     * The next id of a sequence (the entity's name for its "id" field), from 10000 on.
     */
    Long getNextSeqId(String seqName);
}
