/*
 * Plugs worklog type schemes into the generic select-scheme project operation, whose type
 * parameters are the scheme and its entity. The subclass supplies three values through overrides:
 * an edit path, a label key and the manager injected at construction, returned as the
 * SchemeManager over Project, WorklogTypeScheme and WorklogTypeSchemeEntity.
 */
package fr.garbelia.myaatm.worklogtype.scheme.projectoperation;

import com.atlassian.jira.project.Project;

import fr.garbelia.jira.scheme.SchemeManager;
import fr.garbelia.jira.scheme.projectoperation.AbstractSelectSchemeProjectOperation;
import fr.garbelia.myaatm.worklogtype.scheme.WorklogTypeSchemeManager;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeScheme;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeSchemeEntity;

/**
 * Server operation to associate projects with a {@link WorklogTypeScheme}.
 *
 */
public class SelectWorklogTypeSchemeProjectOperation extends AbstractSelectSchemeProjectOperation<WorklogTypeScheme, WorklogTypeSchemeEntity> {

    /**
     * Set once in the constructor and handed out unchanged by getSchemeManager.
     */
    private final WorklogTypeSchemeManager worklogTypeSchemeManager;

    public SelectWorklogTypeSchemeProjectOperation(WorklogTypeSchemeManager _worklogTypeSchemeManager) {
        this.worklogTypeSchemeManager = _worklogTypeSchemeManager;
    }

    @Override
    protected String getSchemeEditPath() {
        return "secure/admin/Manage";
    }

    @Override
    protected String getSchemeLabelKey() {
        return "myaatm.worklogSettings.worklogTypeScheme";
    }

    @Override
    protected SchemeManager<Project, WorklogTypeScheme, WorklogTypeSchemeEntity> getSchemeManager() {
        return this.worklogTypeSchemeManager;
    }
}
