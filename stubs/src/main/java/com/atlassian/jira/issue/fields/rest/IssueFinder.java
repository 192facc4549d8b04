// Stand-in for the host (Jira REST): finds an issue by id or key that the logged-in user may browse.
package com.atlassian.jira.issue.fields.rest;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.util.ErrorCollection;

public interface IssueFinder
{
    /** The issue, or null with the reason in the errors (404: none, 403: not allowed). */
    Issue findIssue(String issueIdOrKey, ErrorCollection errors);

    class Default implements IssueFinder
    {
        private final IssueManager issueManager;
        private final PermissionManager permissionManager;
        private final JiraAuthenticationContext authenticationContext;

        public Default(IssueManager issueManager, PermissionManager permissionManager, JiraAuthenticationContext authenticationContext)
        {
            this.issueManager = issueManager;
            this.permissionManager = permissionManager;
            this.authenticationContext = authenticationContext;
        }

        public Issue findIssue(String issueIdOrKey, ErrorCollection errors)
        {
            Issue issue = null;
            if (issueIdOrKey != null && issueIdOrKey.matches("\\d+"))
            {
                issue = issueManager.getIssueObject(Long.valueOf(issueIdOrKey));
            }
            else if (issueIdOrKey != null)
            {
                issue = issueManager.getIssueObject(issueIdOrKey);
            }
            if (issue == null)
            {
                errors.addErrorMessage("Issue Does Not Exist");
                errors.addReason(ErrorCollection.Reason.NOT_FOUND);
                return null;
            }
            if (!permissionManager.hasPermission(ProjectPermissions.BROWSE_PROJECTS, issue, authenticationContext.getLoggedInUser()))
            {
                errors.addErrorMessage("You do not have the permission to see the specified issue.");
                errors.addReason(ErrorCollection.Reason.FORBIDDEN);
                return null;
            }
            return issue;
        }
    }
}
