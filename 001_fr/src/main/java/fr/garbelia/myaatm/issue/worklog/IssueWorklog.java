/*
 * Extends Jira's worklog implementation with a worklog type id and a status string, carried
 * alongside the standard worklog fields. One constructor takes every field directly; the other
 * copies the standard fields from an existing Worklog. The start date can also be read as a SQL
 * Timestamp.
 */
package fr.garbelia.myaatm.issue.worklog;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.issue.worklog.WorklogImpl;
import com.atlassian.jira.issue.worklog.WorklogManager;

import java.sql.Timestamp;
import java.util.Date;

public class IssueWorklog extends WorklogImpl
{
	private Integer worklogTypeId;
	private String worklogStatus;
	
	public IssueWorklog(WorklogManager worklogManager, Issue issue, String author, String comment, Date startDate, String groupLevel, Long roleLevelId, Long timeSpent, Long id, Integer worklogTypeId,String worklogStatus)
	{
		// The superclass takes the id right after the issue, so the id parameter moves ahead of
		// the author here.
		super(worklogManager, issue, id, author, comment, startDate, groupLevel, roleLevelId, timeSpent);
        this.worklogTypeId = worklogTypeId;
        this.worklogStatus = worklogStatus;
	}

	public IssueWorklog(WorklogManager worklogManager, Worklog worklog, Integer worklogTypeId, String worklogStatus)
    {
        // Copies the author key from the given worklog into the author argument, so the worklog
        // must not be null.
        super(worklogManager, worklog.getIssue(), worklog.getId(), worklog.getAuthorKey(), worklog.getComment(), worklog.getStartDate(), worklog.getGroupLevel(), worklog.getRoleLevelId(), worklog.getTimeSpent());
        this.worklogTypeId = worklogTypeId;
        this.worklogStatus = worklogStatus;
    }

    public Integer getWorklogTypeId()
    {
        return worklogTypeId;
    }


    public Timestamp getTimestampPerformed()
    {
        // Built from the start date's millisecond value, so the Timestamp denotes the same
        // instant.
        return new Timestamp(getStartDate().getTime());
    }
    
    public String getWorklogStatus() {
        return worklogStatus;
    }

}
