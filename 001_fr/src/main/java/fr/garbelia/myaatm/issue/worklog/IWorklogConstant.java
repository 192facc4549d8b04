/*
 * Holds string constants naming the worklog entities and the type, status and timesheet id
 * attributes of extended worklogs.
 */
package fr.garbelia.myaatm.issue.worklog;

public interface IWorklogConstant 
{
    public static final String WORKLOG_ENTITY = "Worklog";
    public static final String XWORKLOG_ENTITY = "WorklogExt";
    public static final String XWORKLOG_TYPE = "worklogtype";
    public static final String XWORKLOG_STATUS = "status";
    public static final String XWORKLOG_TIMESHEET_ID = "timesheetId";
}
