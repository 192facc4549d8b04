package fr.garbelia.myaatm.worklog;

import com.atlassian.jira.project.Project;

import fr.garbelia.myaatm.worklog.fields.WorklogField;

import java.util.List;
import java.util.Map;

/**
 * Store information about the {@link WorklogField} defined.
 */
public interface WorklogFieldManager
{
    /**
     * Gets all {@link WorklogField}s for all entities that have some.
     *
     * @return a {@link Map} of {@link List}s of {@link WorklogField}s for each entity, by name
     */
     Map<String, List<WorklogField>> getWorklogFieldsByEntities();

    /**
     * Gets all {@link WorklogField}s contained in all plug-ins
     *
     * @return a {@link Map} of {@link WorklogField}s, index by their complete key
     */
     Map<String, WorklogField> getAllWorklogFields();

    /**
     * Gets flag to showFields on a specific {@link Project}. In the application properties, set the "myaatm.projets.with.worklog.fields"
     * property to a Project list separated by a pipe "|".
     *  For example: <quote>#Projets dans lesquels les champs supplementaires des worklogs doivent etre affiches<br/></quote>
     * <quote>myaatm.projets.with.worklog.fields=AAA|BBB</quote><br/>
     * to enable Project AAA and BBB. If the list is empty, this plug-in will be enabled on all projects. If you include multiple entries
     * with key "myaatm.projets.with.worklog.fields" like:
     * <li>myaatm.projets.with.worklog.fields.1 = AAA|BBB</li>
     * <li>myaatm.projets.with.worklog.fields.2 = CCC|DDD</li>
     * <li>myaatm.projets.with.worklog.fields.3 = EEE|FFF</li>
     * They will be added.
     *
     * @return a flag, if it is true, it indicates to showFields on a specific {@link Project}.
     */
     Boolean showWorklogFields(Project _project);

    /**
     * Refreshes the lists of Configuration
     */
    void refresh();

}
