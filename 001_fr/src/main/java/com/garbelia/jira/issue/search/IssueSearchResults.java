package com.garbelia.jira.issue.search;

import com.atlassian.jira.issue.Issue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One page of an issue search, as the plug-in reads it whatever the host's version: the issues,
 * where the page ends and how many issues the whole search found.
 */
public class IssueSearchResults
{
	private final List<Issue> issues;
	private final int end;
	private final int total;

	/**
	 * @param _issues the issues of the page
	 * @param _end the index just past the page's last issue in the whole search
	 * @param _total the number of issues the whole search found
	 */
	public IssueSearchResults(List<Issue> _issues, int _end, int _total)
	{
		// The copy keeps later changes to the caller's list from showing. Null becomes an empty
		// list, so getIssues never returns null.
		issues = _issues == null ? Collections.<Issue>emptyList() : Collections.unmodifiableList(new ArrayList<Issue>(_issues));
		end = _end;
		total = _total;
	}

	/**
	 * @return the index just past the page's last issue, as text (the number of issues shown when
	 *         the page starts at the first one)
	 */
	public String getEnd()
	{
		// Example: a page holding issues 21 to 40 of 57 has end 40 and total 57.
		return String.valueOf(end);
	}

	/**
	 * @return the issues of the page
	 */
	public List<Issue> getIssues()
	{
		return issues;
	}

	/**
	 * @return the number of issues the whole search found, as text
	 */
	public String getTotal()
	{
		return String.valueOf(total);
	}
}
