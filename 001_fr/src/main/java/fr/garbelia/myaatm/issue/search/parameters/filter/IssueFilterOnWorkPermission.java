/*
 * Narrows the given issue collection in place through IssueUtils, applying a predicate that
 * matches the issues the user may not work on.
 */
package fr.garbelia.myaatm.issue.search.parameters.filter;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueUtils;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

public class IssueFilterOnWorkPermission {

    public static void filterIssues(Collection<Issue> issues, ApplicationUser _user) {
	
    	IssueUtils.filterIssues(issues, new WorkPermissionsPredicat(_user));
    	
    }
    
}
