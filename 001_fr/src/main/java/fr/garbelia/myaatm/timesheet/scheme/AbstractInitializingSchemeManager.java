/*
 * Bridges the shared scheme manager base class with Jira's initialization hook. The constructor
 * passes all six collaborators straight to the base class. afterInstantiation is an empty default
 * that subclasses may override and chain to.
 */
package fr.garbelia.myaatm.timesheet.scheme;

import com.atlassian.cache.CacheManager;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.InitializingComponent;
import com.atlassian.jira.permission.PermissionContextFactory;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.scheme.SchemeFactory;
import com.atlassian.jira.security.SecurityTypeManager;

import fr.garbelia.commons.scheme.AbstractSchemeManager;

public abstract class AbstractInitializingSchemeManager extends AbstractSchemeManager implements InitializingComponent {


    protected AbstractInitializingSchemeManager(
            ProjectManager projectManager,
            SecurityTypeManager securityTypeManager,
            PermissionContextFactory permissionContextFactory,
            SchemeFactory schemeFactory,
            EventPublisher eventPublisher,
            CacheManager cacheManager) {
        super(projectManager, securityTypeManager, permissionContextFactory, schemeFactory, eventPublisher, cacheManager);
    }

    /**
     * Does nothing, so a subclass calling super.afterInstantiation() runs no extra setup.
     */
    @Override
    public void afterInstantiation() throws Exception {
    }
}
