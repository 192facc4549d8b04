package fr.garbelia.myaatm.issue.worklog;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.worklog.WorklogManager;

import java.util.Date;

/**
 * A worklog with its worklog type and status, and the category and project of its issue, as the
 * reports and the worklog type manager read it.
 */
public class ExtendedWorklog extends IssueWorklog
{
	private final String categoryId;
	private final String projectId;

	public ExtendedWorklog(WorklogManager worklogManager, Issue issue, String author, String comment, Date startDate, String groupLevel,
			Long roleLevelId, Long timeSpent, String categoryId, String projectId, Long id, Integer worklogTypeId, String worklogStatus)
	{
		super(worklogManager, issue, author, comment, startDate, groupLevel, roleLevelId, timeSpent, id, worklogTypeId, worklogStatus);
		this.categoryId = categoryId;
		this.projectId = projectId;
	}

	public String getCategoryId()
	{
		return categoryId;
	}

	public String getProjectId()
	{
		return projectId;
	}
}
