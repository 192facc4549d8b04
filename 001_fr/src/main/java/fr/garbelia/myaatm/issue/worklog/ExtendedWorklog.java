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

    /**
     * The category and project ids are kept as given, as strings; all the other values go to the
     * issue worklog.
     */
    public ExtendedWorklog(WorklogManager _worklogManager, Issue _issue, String _author, String _comment, Date _startDate, String _groupLevel,
            Long _roleLevelId, Long _timeSpent, String _categoryId, String _projectId, Long _id, Integer _worklogTypeId, String _worklogStatus)
    {
        super(_worklogManager, _issue, _author, _comment, _startDate, _groupLevel, _roleLevelId, _timeSpent, _id, _worklogTypeId, _worklogStatus);
        this.categoryId = _categoryId;
        this.projectId = _projectId;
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
