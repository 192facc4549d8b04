/*
 * Queries and deletes rows of the OfBiz "NodeAssociation" entity through the injected delegator.
 * getSinksFromSource filters rows on source entity, source id, sink entity and association type,
 * collects distinct sink ids, then hands them to the caller's SinkManager, which turns ids into
 * objects; the store never loads sinks itself.
 */
package fr.garbelia.jira.association;

import com.atlassian.collectors.CollectorsUtil;
import com.atlassian.jira.exception.DataAccessException;
import com.atlassian.jira.ofbiz.FieldMap;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ofbiz.core.entity.EntityUtil;
import org.ofbiz.core.entity.GenericValue;
import org.ofbiz.core.util.UtilMisc;

/**
 * Node association store backed by the OfBiz "NodeAssociation" entity.
 */
public class NodeAssociationStoreForAOImpl implements NodeAssociationStoreForAO {

    private final OfBizDelegator ofBizDelegator;

    public NodeAssociationStoreForAOImpl(final OfBizDelegator ofBizDelegator) {
        this.ofBizDelegator = ofBizDelegator;
    }

    @Override
    public <V> List<? extends V> getSinksFromSource(Class<V> sinkClass, SinkManager<? extends V> _sinkManager,
                                                    String sourceEntityName,Long sourceId,
                                                    String sinkEntityName,String association){
        List<GenericValue> associations = getAssociationsFromSource(sourceEntityName,sourceId,sinkEntityName,association);
        // Duplicates collapse in first-seen order: rows with sinkNodeId 7, 3, 7 give {7, 3}. A row
        // with a null sinkNodeId makes copyOf throw NullPointerException.
        Set<Long> sinkIds = ImmutableSet.copyOf(getIdsFromNodes(associations, "sinkNodeId"));
        // With no matching rows the sink manager is not called and an empty list is returned.
        return sinkIds.isEmpty() ? Collections.<V> emptyList() : _sinkManager.getSinks(sinkIds);
    }

    private List<Long> getIdsFromNodes(final List<GenericValue> nodes, final String idFieldName)
    {
        // One id per row, in row order, read as a Long from the named field.
        return nodes.stream().map(node -> node.getLong(idFieldName))
                .collect(CollectorsUtil.toNewArrayListWithSizeOf(nodes));
    }

    private List<GenericValue> getAssociationsFromSource(String sourceEntityName,Long sourceId,
                                                         String sinkEntityName,String association)
    {
        final FieldMap fields = new FieldMap();
        fields.put("sourceNodeEntity", sourceEntityName);
        fields.put("sourceNodeId", sourceId);
        fields.put("sinkNodeEntity", sinkEntityName);
        fields.put("associationType", association);

        // useSequence is false here, so rows keep the order the delegator returns.
        return getAssociations("NodeAssociation", fields, false);
    }

    private List<GenericValue> getAssociations(String associationName,Map<String, Object> fields, boolean useSequence)
            throws DataAccessException {
        // findByAnd matches rows where every given field equals its value; a null result becomes
        // an empty list so callers can stream it.
        List<GenericValue> result = ofBizDelegator.findByAnd(associationName, fields);
        if (result == null) {
            return Collections.emptyList();
        }
        if (useSequence) {
            // Sorts ascending on the "sequence" column.
            result = EntityUtil.orderBy(result, UtilMisc.toList("sequence"));
        }
        return result;
    }

    @Override
    public void removeAssociationsFromSink(Long _sinkNodeId, String _sinkEntityName)
            throws DataAccessException {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("sinkNodeId", _sinkNodeId);
        fields.put("sinkNodeEntity", _sinkEntityName);
        // Removes rows matching both sink id and sink entity, whatever their source or association
        // type.
        ofBizDelegator.removeByAnd("NodeAssociation", fields);
    }

    /**
     * Callback supplied by the caller to turn sink ids into objects; this store calls only
     * getSinks.
     */
    public interface SinkManager<T> {
        T getSink(Long sinkId);

        List<T> getSinks(Set<Long> sinkIds);
    }

}
