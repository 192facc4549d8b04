// Stand-in for the host (Jira): associations of users with entities (watchers, voters, the
// plug-in's workers...), as rows of the entity engine's UserAssociation entity, the user by key.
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
    private static final String ENTITY = "UserAssociation";

    private final OfBizDelegator ofBizDelegator;
    private final UserManager userManager;

    public UserAssociationStore(OfBizDelegator ofBizDelegator, UserManager userManager)
    {
        this.ofBizDelegator = ofBizDelegator;
        this.userManager = userManager;
    }

    public void createAssociation(String associationType, ApplicationUser user, Issue sink)
    {
        Map<String, Object> fields = fields(associationType, user.getKey(), "Issue", sink.getId());
        if (ofBizDelegator.findByAnd(ENTITY, fields).isEmpty())
        {
            fields.put("created", new Timestamp(System.currentTimeMillis()));
            ofBizDelegator.createValue(ENTITY, fields);
        }
    }

    public void removeAssociation(String associationType, String userKey, String sinkNodeEntity, Long sinkNodeId)
    {
        ofBizDelegator.removeByAnd(ENTITY, fields(associationType, userKey, sinkNodeEntity, sinkNodeId));
    }

    public void removeUserAssociationsFromUser(String associationType, ApplicationUser user, String sinkNodeEntity)
    {
        Map<String, Object> fields = fields(associationType, user.getKey(), sinkNodeEntity, null);
        fields.remove("sinkNodeId");
        ofBizDelegator.removeByAnd(ENTITY, fields);
    }

    /** The users associated with the row, in the order of association (a new list). */
    public List<ApplicationUser> getUsersFromSink(String associationType, GenericValue sink)
    {
        Map<String, Object> fields = fields(associationType, null, sink.getEntityName(), sink.getLong("id"));
        fields.remove("sourceName");
        List<ApplicationUser> users = new ArrayList<ApplicationUser>();
        for (GenericValue row : ofBizDelegator.findByAnd(ENTITY, fields))
        {
            ApplicationUser user = userManager.getUserByKey(row.getString("sourceName"));
            if (user != null)
            {
                users.add(user);
            }
        }
        return users;
    }

    /** The rows of the entity that the user is associated with (a new list). */
    public List<GenericValue> getSinksFromUser(String associationType, ApplicationUser user, String sinkNodeEntity)
    {
        Map<String, Object> fields = fields(associationType, user.getKey(), sinkNodeEntity, null);
        fields.remove("sinkNodeId");
        List<GenericValue> sinks = new ArrayList<GenericValue>();
        for (GenericValue row : ofBizDelegator.findByAnd(ENTITY, fields))
        {
            Map<String, Object> id = new LinkedHashMap<String, Object>();
            id.put("id", row.getLong("sinkNodeId"));
            sinks.addAll(ofBizDelegator.findByAnd(sinkNodeEntity, id));
        }
        return sinks;
    }

    private static Map<String, Object> fields(String associationType, String userKey, String sinkNodeEntity, Long sinkNodeId)
    {
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        fields.put("associationType", associationType);
        fields.put("sourceName", userKey);
        fields.put("sinkNodeEntity", sinkNodeEntity);
        fields.put("sinkNodeId", sinkNodeId);
        return fields;
    }
}
