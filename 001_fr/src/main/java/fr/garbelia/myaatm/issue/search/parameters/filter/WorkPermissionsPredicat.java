package fr.garbelia.myaatm.issue.search.parameters.filter;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.Predicate;
import com.atlassian.jira.util.dbc.Assertions;

/**
 * Evaluates to true when the searcher lacks the work permission, i.e. it picks issues to exclude.
 */
public class WorkPermissionsPredicat implements Predicate<Issue> {
    private final ApplicationUser searcher;

    private final PermissionManager permissionManager;

    /**
     * Create a WorkPermissionsPredicat matching the issues the searcher is not allowed
     * to work on
     *
     * @param searcher the user whose work permission is checked
     */
    public WorkPermissionsPredicat(ApplicationUser searcher) {
        // Falls back to the globally registered permission manager.
        this(searcher, ComponentAccessor.getPermissionManager());
    }

    /**
     * Package-private so a permission manager can be passed in directly.
     */
    WorkPermissionsPredicat(ApplicationUser searcher, PermissionManager permissionManager) {
        this.searcher = searcher;
        // Rejected at construction so evaluate never meets a null manager; a null searcher is
        // passed through as is.
        this.permissionManager = Assertions.notNull("permissionManager", permissionManager);
    }

    public boolean evaluate(Issue issue) {
        // 20: "work on issues" permission
        return !permissionManager.hasPermission(20, issue, searcher);
    }
}
