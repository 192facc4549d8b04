// Stand-in for the host's entity engine (OfBiz): an in-memory entity store that knows the
// entities of its model (the host's, and those a plug-in adds) and refuses any other; a view entity
// is read from the rows of its members.
package org.ofbiz.core.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.ofbiz.core.entity.model.ModelEntity;
import org.ofbiz.core.entity.model.ModelKeyMap;
import org.ofbiz.core.entity.model.ModelViewEntity;
import org.ofbiz.core.entity.model.ModelField;
import org.ofbiz.core.entity.model.ModelGroupReader;
import org.ofbiz.core.entity.model.ModelReader;

public class GenericDelegator implements DelegatorInterface
{
    private static final long FIRST_SEQ_ID = 10000;

    private final ModelReader modelReader = new ModelReader();
    private final ModelGroupReader modelGroupReader = new ModelGroupReader();
    /** The rows of each entity, by entity name; a row holds every field of the entity. */
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
    private final Map<String, Long> sequences = new HashMap<String, Long>();

    public ModelReader getModelReader()
    {
        return modelReader;
    }

    public ModelGroupReader getModelGroupReader()
    {
        return modelGroupReader;
    }

    public synchronized Long getNextSeqId(String seqName)
    {
        Long id = sequences.getOrDefault(seqName, FIRST_SEQ_ID);
        sequences.put(seqName, id + 1);
        return id;
    }

    /**
     * A value of the entity, not written.
     *
     * @throws IllegalArgumentException when the entity is unknown, or a field is not one of it
     */
    public GenericValue makeValue(String entityName, Map<String, ?> fields)
    {
        ModelEntity entity = modelReader.getModelEntity(entityName);
        if (entity == null)
        {
            throw new IllegalArgumentException("[GenericDelegator.makeValue] could not find entity for entityName: " + entityName);
        }
        return new GenericValue(this, entity, fields);
    }

    /**
     * Writes the value as a new row; its primary key must be set and not be in use. An id written
     * as it is (the data file's rows) moves the entity's sequence past it.
     */
    public synchronized GenericValue create(GenericValue value) throws GenericEntityException
    {
        ModelEntity entity = modelEntity(value.getEntityName());
        for (String pkFieldName : entity.getPkFieldNames())
        {
            if (value.getFields().get(pkFieldName) == null)
            {
                throw new GenericEntityException("Cannot create " + value + ": its primary key field " + pkFieldName + " is null");
            }
        }
        if (!entity.getPkFieldNames().isEmpty() && findRow(entity, value) != null)
        {
            throw new GenericEntityException("Cannot create " + value + ": a row of the same primary key exists");
        }
        Map<String, Object> row = new HashMap<String, Object>();
        for (ModelField field : entity.getFields())
        {
            row.put(field.getName(), value.getFields().get(field.getName()));
        }
        table(entity).add(row);
        // OfBiz's create leaves the sequence alone when a row is written with its own id.
        if (row.get("id") instanceof Long)
        {
            sequences.put(entity.getEntityName(), Math.max(sequences.getOrDefault(entity.getEntityName(), FIRST_SEQ_ID), (Long) row.get("id") + 1));
        }
        return value;
    }

    /**
     * Writes the fields that the value holds to the row of its primary key.
     *
     * @return 1, or 0 when there is no such row
     */
    public synchronized int store(GenericValue value) throws GenericEntityException
    {
        Map<String, Object> row = findRow(modelEntity(value.getEntityName()), value);
        if (row == null)
        {
            return 0;
        }
        row.putAll(value.getFields());
        return 1;
    }

    /**
     * Writes each value: a new row, or the row of its primary key when there is one.
     */
    public synchronized void storeAll(List<GenericValue> values) throws GenericEntityException
    {
        for (GenericValue value : values)
        {
            if (store(value) == 0)
            {
                create(value);
            }
        }
    }

    /**
     * Sets the given fields on the rows whose fields have all the values of criteria.
     *
     * @return the number of rows changed
     */
    public synchronized int storeByAnd(String entityName, Map<String, ?> fieldsToSet, Map<String, ?> criteria) throws GenericEntityException
    {
        ModelEntity entity = modelEntity(entityName);
        Map<String, Object> values = makeValue(entityName, fieldsToSet).getFields();
        EntityCondition condition = byAnd(criteria);
        int count = 0;
        for (Map<String, Object> row : table(entity))
        {
            if (condition.matches(entity, row))
            {
                row.putAll(values);
                count++;
            }
        }
        return count;
    }

    /**
     * Removes the row of the value's primary key.
     *
     * @return 1, or 0 when there is no such row
     */
    public synchronized int removeValue(GenericValue value) throws GenericEntityException
    {
        ModelEntity entity = modelEntity(value.getEntityName());
        return table(entity).remove(findRow(entity, value)) ? 1 : 0;
    }

    public synchronized int removeAll(List<GenericValue> values) throws GenericEntityException
    {
        int count = 0;
        for (GenericValue value : values)
        {
            count += removeValue(value);
        }
        return count;
    }

    public synchronized int removeByAnd(String entityName, Map<String, ?> fields) throws GenericEntityException
    {
        ModelEntity entity = modelEntity(entityName);
        EntityCondition condition = byAnd(fields);
        int count = 0;
        for (Iterator<Map<String, Object>> rows = table(entity).iterator(); rows.hasNext();)
        {
            if (condition.matches(entity, rows.next()))
            {
                rows.remove();
                count++;
            }
        }
        return count;
    }

    /**
     * @param orderBy the fields to order by, each followed or not by " ASC" or " DESC"; or null
     */
    public List<GenericValue> findAll(String entityName, List<String> orderBy) throws GenericEntityException
    {
        return find(entityName, null, orderBy);
    }

    public List<GenericValue> findByAnd(String entityName, Map<String, ?> fields) throws GenericEntityException
    {
        return find(entityName, byAnd(fields), null);
    }

    public List<GenericValue> findByAnd(String entityName, List<? extends EntityCondition> expressions, List<String> orderBy) throws GenericEntityException
    {
        return find(entityName, new EntityConditionList(expressions, EntityOperator.AND), orderBy);
    }

    /**
     * The values that meet the where condition (null: all), with only the fields to select (null:
     * all), once each when the options ask for distinct values. Nothing is grouped, so there must
     * be no having condition.
     */
    public EntityListIterator findListIteratorByCondition(String entityName, EntityCondition whereCondition, EntityCondition havingCondition,
            Collection<String> fieldsToSelect, List<String> orderBy, EntityFindOptions findOptions) throws GenericEntityException
    {
        // Unlike OfBiz, which puts a having condition into the query's HAVING clause, this stub
        // refuses it.
        if (havingCondition != null)
        {
            throw new GenericEntityException("The in-memory entity engine groups nothing: no having condition");
        }
        List<GenericValue> found = find(entityName, whereCondition, orderBy);
        if (fieldsToSelect != null)
        {
            ModelEntity entity = modelEntity(entityName);
            for (String name : fieldsToSelect)
            {
                if (entity.getField(name) == null)
                {
                    throw new GenericEntityException("Cannot select " + name + ": not a field of " + entityName);
                }
            }
            Set<Map<String, Object>> selected = new LinkedHashSet<Map<String, Object>>();
            List<GenericValue> values = new ArrayList<GenericValue>();
            for (GenericValue value : found)
            {
                Map<String, Object> fields = new LinkedHashMap<String, Object>();
                for (String name : fieldsToSelect)
                {
                    fields.put(name, value.get(name));
                }
                if (selected.add(fields) || findOptions == null || !findOptions.isDistinct())
                {
                    values.add(new GenericValue(this, entity, fields));
                }
            }
            found = values;
        }
        return new EntityListIterator(found);
    }

    private synchronized List<GenericValue> find(String entityName, EntityCondition condition, List<String> orderBy) throws GenericEntityException
    {
        ModelEntity entity = modelEntity(entityName);
        List<GenericValue> found = new ArrayList<GenericValue>();
        for (Map<String, Object> row : entity instanceof ModelViewEntity ? viewRows((ModelViewEntity) entity) : table(entity))
        {
            if (condition == null || condition.matches(entity, row))
            {
                found.add(new GenericValue(this, entity, row));
            }
        }
        if (orderBy == null)
        {
            return found;
        }
        for (String order : orderBy)
        {
            if (entity.getField(EntityUtil.fieldName(order)) == null)
            {
                throw new GenericEntityException("Cannot order by " + order + ": not a field of " + entityName);
            }
        }
        // Nulls come first in ascending order here, whereas a database's ORDER BY may put them
        // last.
        return EntityUtil.orderBy(found, orderBy);
    }

    private static EntityCondition byAnd(Map<String, ?> fields)
    {
        List<EntityExpr> expressions = new ArrayList<EntityExpr>();
        for (Map.Entry<String, ?> field : fields.entrySet())
        {
            expressions.add(new EntityExpr(field.getKey(), EntityOperator.EQUALS, field.getValue()));
        }
        return new EntityConditionList(expressions, EntityOperator.AND);
    }

    /**
     * @return the row of the value's primary key, or null.
     */
    private Map<String, Object> findRow(ModelEntity entity, GenericValue value) throws GenericEntityException
    {
        if (entity.getPkFieldNames().isEmpty())
        {
            throw new GenericEntityException("The entity " + entity.getEntityName() + " has no primary key");
        }
        for (Map<String, Object> row : table(entity))
        {
            boolean same = true;
            for (String pkFieldName : entity.getPkFieldNames())
            {
                same = same && Objects.equals(row.get(pkFieldName), value.getFields().get(pkFieldName));
            }
            if (same)
            {
                return row;
            }
        }
        return null;
    }

    private ModelEntity modelEntity(String entityName) throws GenericEntityException
    {
        ModelEntity entity = modelReader.getModelEntity(entityName);
        if (entity == null)
        {
            throw new GenericEntityException("Could not find definition for entity name " + entityName);
        }
        return entity;
    }

    private List<Map<String, Object>> table(ModelEntity entity)
    {
        return tables.computeIfAbsent(entity.getEntityName(), name -> new ArrayList<Map<String, Object>>());
    }

    /** The rows of a view: its members' rows joined along its links, then its aliases read from them. */
    private List<Map<String, Object>> viewRows(ModelViewEntity view) throws GenericEntityException
    {
        List<Map<String, Map<String, Object>>> joined = new ArrayList<Map<String, Map<String, Object>>>();
        Map.Entry<String, String> base = view.getMemberEntities().entrySet().iterator().next();
        for (Map<String, Object> row : table(modelEntity(base.getValue())))
        {
            Map<String, Map<String, Object>> members = new HashMap<String, Map<String, Object>>();
            members.put(base.getKey(), row);
            joined.add(members);
        }
        for (ModelViewEntity.ViewLink link : view.getViewLinks())
        {
            List<Map<String, Object>> relRows = table(modelEntity(view.getMemberEntities().get(link.relEntityAlias)));
            List<Map<String, Map<String, Object>>> next = new ArrayList<Map<String, Map<String, Object>>>();
            for (Map<String, Map<String, Object>> members : joined)
            {
                boolean matched = false;
                for (Map<String, Object> relRow : relRows)
                {
                    boolean same = true;
                    for (ModelKeyMap keyMap : link.keyMaps)
                    {
                        same = same && sameValue(members.get(link.entityAlias).get(keyMap.getFieldName()), relRow.get(keyMap.getRelFieldName()));
                    }
                    if (same)
                    {
                        Map<String, Map<String, Object>> extended = new HashMap<String, Map<String, Object>>(members);
                        extended.put(link.relEntityAlias, relRow);
                        next.add(extended);
                        matched = true;
                    }
                }
                if (!matched && link.relOptional)
                {
                    Map<String, Map<String, Object>> extended = new HashMap<String, Map<String, Object>>(members);
                    extended.put(link.relEntityAlias, new HashMap<String, Object>());
                    next.add(extended);
                }
            }
            joined = next;
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Map<String, Object>> members : joined)
        {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            for (ModelViewEntity.Alias alias : view.getAliases())
            {
                row.put(alias.name, members.get(alias.entityAlias).get(alias.field));
            }
            rows.add(row);
        }
        return rows;
    }

    /** Key values of joined rows compare as text: a field may keep a number where another keeps its text. */
    private static boolean sameValue(Object value, Object relValue)
    {
        return value != null && relValue != null && value.toString().equals(relValue.toString());
    }
}
