package com.garbelia.jira.issue.index;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.index.IndexException;
import com.atlassian.jira.issue.index.IssueIndexingService;

public class IndexServiceProxy 
{
	/**
	 * Ask the IndexService to re-index the issue.
	 * @param _issue the issue
	 */
	public static void reIndex(Issue _issue) throws IndexException
	{
		// The service is looked up on every call, so this class holds no state.
		IssueIndexingService indexingService = ComponentAccessor.getComponent(IssueIndexingService.class);
		indexingService.reIndex(_issue);
	}
	
}
