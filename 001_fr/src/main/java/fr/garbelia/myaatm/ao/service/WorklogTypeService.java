package fr.garbelia.myaatm.ao.service;

import fr.garbelia.myaatm.config.WorklogType;
import fr.garbelia.myaatm.config.service.GenericConstantException;
import fr.garbelia.myaatm.issue.worklog.ExtendedWorklog;

import java.util.Collection;
import java.util.List;

/**
 * Service to manage Worklog Types
 *
 * @param <T> The Type of the implemented Worklog Type (ao or impl).
 */
public interface WorklogTypeService<T extends WorklogType> {

    /**
     * Create a new WorklogType.
     *
     * @param _name        name of the WorklogType
     * @param _description description of the WorklogType
     * @param _iconUrl     iconUrl of the WorklogType
     * @param _statusColor Color of the status icon
     * @param _linkedRole  role linked with this worklog type.
     * @param _sequence    sequence of the WorklogType.
     * @return A new instance of a WorklogType
     */
    T createWorklogType(String _name, String _description, String _iconUrl, String _statusColor, Long _linkedRole, Long _sequence);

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
    T createWorklogType(Integer _id, String _name, String _description, String _iconUrl, String _statusColor, Long _linkedRole, Long _sequence);

    /**
     * Update a WorklogType.
     *
     * @param worklogTypeId The ID of the WorklogType to update
     * @param _name         New name of the WorklogType
     * @param _description  New description of the WorklogType
     * @param _iconUrl      New iconUrl of the WorklogType
     * @param _statusColor  New color of the status icon
     * @param _linkedRole   New Role
     * @param _sequence     New sequence
     * @return The WorklogType
     */
    T updateWorklogType(Integer worklogTypeId, String _name, String _description, String _iconUrl, String _statusColor, Long _linkedRole, Long _sequence);

    /**
     * Delete a WorklogType.
     *
     * @param _id The ID of the WorklogType
     * @throws fr.garbelia.myaatm.config.service.GenericConstantException
     *          generic constant exception
     */
    void deleteWorklogType(Integer _id) throws GenericConstantException;

    /**
     * Get a WorklogType by its ID.
     *
     * @param worklogTypeId The ID of the WorklogType
     * @return The WorklogType
     */
    T getWorklogType(Integer worklogTypeId);

    /**
     * Delete a WorklogType.
     *
     * @param _worklogType The WorklogType to delete
     * @throws fr.garbelia.myaatm.config.service.GenericConstantException
     *          generic constant exception
     */
    void deleteWorklogType(T _worklogType) throws GenericConstantException;

    /**
     * Returns the first type with this name, or null when none matches.
     */
    T getWorklogTypeByName(String name);

    /**
     * Returned in ascending ID order by the Active Objects implementation.
     */
    List<? extends WorklogType> getWorklogTypes();

    /**
     * Each element is saved to the store, and implementations may throw when a type cannot be
     * stored.
     */
    void storeWorklogTypes(Collection<T> worklogTypes) throws GenericConstantException;

    /**
     * Implementations without a cache may leave this empty, so calling it is always allowed.
     */
    void clearCaches();

    /**
     * Retrieve worklogs matching the specified worklog type.
     * @param _worklogType worklog type to match
     * @return a collection of worklogs
     */
    Collection<ExtendedWorklog> getMatchingWorklogs(T _worklogType);
}
