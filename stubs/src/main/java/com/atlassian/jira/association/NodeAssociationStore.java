// Stand-in for the host (Jira): associations between entities, as rows of the entity engine's
// NodeAssociation entity.
package com.atlassian.jira.association;

import com.atlassian.jira.ofbiz.OfBizDelegator;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.ofbiz.core.entity.GenericValue;

public class NodeAssociationStore
{
    private final OfBizDelegator ofBizDelegator;

    public NodeAssociationStore(OfBizDelegator ofBizDelegator)
    {
        this.ofBizDelegator = ofBizDelegator;
    }

    public void createAssociation(NodeAssocationType type, Long sourceId, Long sinkId)
    {
        Map<String, Object> fields = fields(type, sourceId, sinkId);
        if (ofBizDelegator.findByAnd("NodeAssociation", fields).isEmpty())
        {
            ofBizDelegator.createValue("NodeAssociation", fields);
        }
    }

    public void removeAssociation(NodeAssocationType type, Long sourceId, Long sinkId)
    {
        ofBizDelegator.removeByAnd("NodeAssociation", fields(type, sourceId, sinkId));
    }

    public List<Long> getSourceIdsFromSink(NodeAssocationType type, Long sinkId)
    {
        Map<String, Object> fields = fields(type, null, sinkId);
        fields.remove("sourceNodeId");
        List<GenericValue> rows = ofBizDelegator.findByAnd("NodeAssociation", fields);
        return rows.stream().map(row -> row.getLong("sourceNodeId")).collect(Collectors.toList());
    }

    private static Map<String, Object> fields(NodeAssocationType type, Long sourceId, Long sinkId)
    {
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        fields.put("sourceNodeId", sourceId);
        fields.put("sourceNodeEntity", type.getSourceEntityName());
        fields.put("sinkNodeId", sinkId);
        fields.put("sinkNodeEntity", type.getSinkEntityName());
        fields.put("associationType", type.getName());
        return fields;
    }
}
