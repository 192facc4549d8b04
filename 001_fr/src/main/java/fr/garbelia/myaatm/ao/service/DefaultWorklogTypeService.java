package fr.garbelia.myaatm.ao.service;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.base.Functions;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import fr.garbelia.jira.ao.query.Condition;
import fr.garbelia.jira.ao.query.QueryBuilder;
import fr.garbelia.myaatm.ao.WorklogType;
import fr.garbelia.myaatm.issue.worklog.ExtendedWorklog;

import java.util.Collection;
import java.util.List;

import net.java.ao.DBParam;
import net.java.ao.Query;

/**
 * Default implementation of WorklogTypeService
 */
public class DefaultWorklogTypeService implements WorklogTypeService<WorklogType> {

    /**
     * ActiveObjects.
     */
    private final ActiveObjects ao;

    public DefaultWorklogTypeService(ActiveObjects _ao) {
        // Fails at construction with a NullPointerException when no ActiveObjects is injected.
        ao = Preconditions.checkNotNull(_ao);
    }

    /**
     * Create a new Worklog Type.
     *
     * @param _name        name of the Worklog Type
     * @param _description description of the Worklog Type
     * @param _iconUrl     iconUrl of the Worklog Type
     * @param _statusColor Color of the status icon
     * @param _linkedRole  role linked with this worklog type.
     * @param _sequence    sequence of the Worklog Type.
     * @return A new instance of a Worklog Type
     */
    @Override
    public WorklogType createWorklogType(String _name, String _description, String _iconUrl, String _statusColor, Long _linkedRole, Long _sequence) {
        // The DBParam names must match the entity column names, and ID is omitted so the
        // auto-increment key assigns it.
        WorklogType worklogType = ao.create(WorklogType.class, new DBParam("NAME", _name),
                new DBParam("DESCRIPTION", _description),
                new DBParam("ICON_URL", _iconUrl),
                new DBParam("COLOR", _statusColor),
                new DBParam("LINKED_ROLE", _linkedRole),
                new DBParam("SEQUENCE", _sequence));
        return worklogType;
    }

    /**
     * Create a new Worklog Type with a given id.
     *
     * @param _id          id of the Worklog Type
     * @param _name        name of the Worklog Type
     * @param _description description of the Worklog Type
     * @param _iconUrl     iconUrl of the Worklog Type
     * @param _statusColor Color of the status icon
     * @param _linkedRole  role linked with this worklog type.
     * @param _sequence    sequence of the Worklog Type.
     * @return A new instance of a Worklog Type
     */
    @Override
    public WorklogType createWorklogType(Integer _id, String _name, String _description, String _iconUrl, String _statusColor, Long _linkedRole, Long _sequence) {
        // Sets ID explicitly, overriding auto-increment; an id already in use makes the database
        // insert fail.
        WorklogType worklogType = ao.create(WorklogType.class, new DBParam("ID", _id),
                new DBParam("NAME", _name),
                new DBParam("DESCRIPTION", _description),
                new DBParam("ICON_URL", _iconUrl),
                new DBParam("COLOR", _statusColor),
                new DBParam("LINKED_ROLE", _linkedRole),
                new DBParam("SEQUENCE", _sequence));
        return worklogType;
    }

    /**
     * Update a Worklog Type.
     *
     * @param _id          The ID of the Worklog Type to update
     * @param _name        New name of the Worklog Type
     * @param _description New description of the Worklog Type
     * @param _iconUrl     New iconUrl of the Worklog Type
     * @param _statusColor New color of the status icon
     * @param _linkedRole  New Role
     * @param _sequence    New sequence
     * @return The Worklog Type
     */
    @Override
    public WorklogType updateWorklogType(Integer _id, String _name, String _description, String _iconUrl, String _statusColor, Long _linkedRole, Long _sequence) {
        // An unknown id yields null, which is returned without any update or save.
        WorklogType worklogType = getWorklogType(_id);

        if (worklogType != null) {
            worklogType.setName(_name);
            worklogType.setDescription(_description);
            worklogType.setIconUrl(_iconUrl);
            worklogType.setColor(_statusColor);
            worklogType.setLinkedRole(_linkedRole);
            worklogType.setSequence(_sequence);
            // Without save() the setter changes stay in the entity object and are not written to
            // the database.
            worklogType.save();
        }

        return worklogType;
    }

    /**
     * Delete a Worklog Type.
     *
     * @param _id The ID of the Worklog Type
     */
    @Override
    public void deleteWorklogType(Integer _id) {
        WorklogType worklogType = getWorklogType(_id);
        // An unknown id resolves to null, which the overload below ignores, so deleting a missing
        // type is a no-op.
        deleteWorklogType(worklogType);
    }

    @Override
    public void deleteWorklogType(WorklogType _worklogType) {
        if (_worklogType != null) {
            ao.delete(_worklogType);
        }
    }


    /**
     * Retrieve a Worklog Type.
     *
     * @param _id The ID of the Worklog Type to find
     * @return The Worklog Type
     */
    @Override
    public WorklogType getWorklogType(Integer _id) {
        WorklogType[] worklogTypes = ao.find(WorklogType.class, Query
                .select().where("ID= ?", _id));

        // ID is the primary key, so at most one row matches; an empty result maps to null.
        if (worklogTypes == null || worklogTypes.length == 0) {
            return null;
        } else {
            return worklogTypes[0];
        }
    }

    /**
     * Retrieve a Worklog Type by its name.
     *
     * @param _name The name of the Worklog Type to find
     * @return The first Worklog Type found with this name
     */
    @Override
    public WorklogType getWorklogTypeByName(String _name) {
        // Names are not constrained unique here, so with duplicates the first row the database
        // returns wins, in no fixed order.
        WorklogType[] worklogTypes = ao.find(WorklogType.class,
                Query.select().where("NAME= ?", _name));
        if (worklogTypes == null || worklogTypes.length == 0) {
            return null;
        } else {
            return worklogTypes[0];
        }
    }

    public Collection<WorklogType> getWorklogTypes(Collection<Integer> _worklogTypeIds) {
        // Returns early because an empty list would build "ID IN ()", which is invalid SQL; a null
        // collection throws a NullPointerException.
        if (_worklogTypeIds.isEmpty()) {
            return Lists.newArrayList();
        }
        // One placeholder per id for the IN clause.
        String worklogTypeIds = Joiner.on(", ").join(Iterables.transform(_worklogTypeIds, Functions.constant("?")));
        // The ids are bound in the same order as the placeholders, e.g. [3, 7] gives "ID IN (?,
        // ?)" with 3 and 7 as parameters.
        Object[] matchWorklogTypeIdsArray = Iterables.toArray(_worklogTypeIds, Object.class);

        WorklogType[] worklogTypes = ao.find(WorklogType.class,
                Query.select().where("ID IN (" + worklogTypeIds + ")", matchWorklogTypeIdsArray).order("ID ASC")
        );

        // Results are sorted by ascending ID, not by the order of the requested ids, and unknown
        // ids are simply absent.
        if (worklogTypes == null) {
            return null;
        } else {
            return Lists.newArrayList(worklogTypes);
        }
    }

    /**
     * Retrieve all the Worklog Type ordered by ID.
     *
     * @return A collection of simple Worklog Type
     */
    @Override
    public List<? extends WorklogType> getWorklogTypes() {
        WorklogType[] units = ao.find(WorklogType.class, Query.select().order("ID ASC"));
        if (units == null) {
            return null;
        } else {
            return Lists.newArrayList(units);
        }
    }

    /**
     * Retrieve Worklog Types.
     *
     * @return A collection of Worklog Type
     */
    public Collection<WorklogType> getWorklogTypes(Condition _condition) {
        Query query = Query.select();
        // A condition without criteria leaves the query unfiltered, so every worklog type is
        // returned.
        if (_condition.hasCriteria()) {
            QueryBuilder.applyWhereClause(query, _condition);
        }
        WorklogType[] worklogTypes = ao.find(WorklogType.class, query
                .order("ID ASC")
        );
        if (worklogTypes == null) {
            return null;
        } else {
            return Lists.newArrayList(worklogTypes);
        }
    }

    /**
     * Store a Collection of Worklog Types.
     *
     * @param _worklogTypes An Collection of Worklog Types to save
     */
    @Override
    public void storeWorklogTypes(Collection<WorklogType> _worklogTypes) {
        // Each entity is saved on its own, so a failure midway leaves the earlier ones already
        // written.
        for (WorklogType worklogType : _worklogTypes) {
            worklogType.save();
        }
    }

    /**
     * Has no effect here because this implementation keeps no cache.
     */
    @Override
    public void clearCaches() {

    }

    @Override
    public Collection<ExtendedWorklog> getMatchingWorklogs(WorklogType _worklogType) {
        // Returns null, not an empty collection, so callers must check for null.
        return null;
    }
}
