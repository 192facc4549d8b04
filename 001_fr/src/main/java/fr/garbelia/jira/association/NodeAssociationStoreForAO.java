/*
 * Reads the sink objects linked to a source node, and deletes the links that point at a given sink
 * node.
 */
package fr.garbelia.jira.association;

import java.util.List;

public interface NodeAssociationStoreForAO {

    /**
     * Loads the sinks associated to the given source node
     */
    <V> List<? extends V> getSinksFromSource(Class<V> sinkClass,
            NodeAssociationStoreForAOImpl.SinkManager<? extends V> sinkManager,
            String sourceEntityName,Long sourceId,
            String sinkEntityName,String association);

    /**
     * Deletes links by sink id and sink entity name.
     */
    void removeAssociationsFromSink(final Long sinkNodeId, final String sinkEntityName);
}
