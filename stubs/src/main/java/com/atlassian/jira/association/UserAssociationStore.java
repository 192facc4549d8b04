// Stand-in for the host (Jira): associations between users and entities, as rows of the entity
// engine's UserAssociation entity.
package com.atlassian.jira.association;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.GenericValue;

public class UserAssociationStore
{
    private final OfBizDelegator ofBizDelegator;
    private final UserManager userManager;

    public UserAssociationStore(OfBizDelegator ofBizDelegator, UserManager userManager)
    {
        this.ofBizDelegator = ofBizDelegator;
        this.userManager = userManager;
    }

    public void createAssociation(String associationType, ApplicationUser user, Issue issue)
    {
        Map<String, Object> fields = fields(associationType, user.getKey(), "Issue", issue.getId());
        if (ofBizDelegator.findByAnd("UserAssociation", fields).isEmpty())
        {
            fields.put("created", new Timestamp(System.currentTimeMillis()));
            ofBizDelegator.createValue("UserAssociation", fields);
        }
    }

    public void removeAssociation(String associationType, String userKey, String sinkNodeEntity, Long sinkNodeId)
    {
        ofBizDelegator.removeByAnd("UserAssociation", fields(associationType, userKey, sinkNodeEntity, sinkNodeId));
    }

    public void removeUserAssociationsFromUser(String associationType, ApplicationUser user, String sinkNodeEntity)
    {
        Map<String, Object> fields = fields(associationType, user.getKey(), sinkNodeEntity, null);
        fields.remove("sinkNodeId");
        ofBizDelegator.removeByAnd("UserAssociation", fields);
    }

    public List<ApplicationUser> getUsersFromSink(String associationType, GenericValue sink)
    {
        Map<String, Object> fields = fields(associationType, null, sink.getEntityName(), sink.getLong("id"));
        fields.remove("sourceName");
        List<ApplicationUser> users = new ArrayList<ApplicationUser>();
        for (GenericValue row : ofBizDelegator.findByAnd("UserAssociation", fields))
        {
            ApplicationUser user = userManager.getUserByKey(row.getString("sourceName"));
            if (user != null)
            {
                users.add(user);
            }
        }
        return users;
    }

    /** The rows of the entities (such as "Issue") associated with the user. */
    public List<GenericValue> getSinksFromUser(String associationType, ApplicationUser user, String sinkNodeEntity)
    {
        Map<String, Object> fields = fields(associationType, user.getKey(), sinkNodeEntity, null);
        fields.remove("sinkNodeId");
        List<GenericValue> sinks = new ArrayList<GenericValue>();
        for (GenericValue row : ofBizDelegator.findByAnd("UserAssociation", fields))
        {
            Map<String, Object> key = new LinkedHashMap<String, Object>();
            key.put("id", row.getLong("sinkNodeId"));
            sinks.addAll(ofBizDelegator.findByAnd(sinkNodeEntity, key));
        }
        return sinks;
    }

    private static Map<String, Object> fields(String associationType, String userKey, String sinkNodeEntity, Long sinkNodeId)
    {
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        fields.put("sourceName", userKey);
        fields.put("sinkNodeId", sinkNodeId);
        fields.put("sinkNodeEntity", sinkNodeEntity);
        fields.put("associationType", associationType);
        return fields;
    }
}
