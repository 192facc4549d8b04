/*
 * Defines the short codes that report elements are keyed by, each paired with a _DESCR display
 * label. WorkloadReportDefinitionProvider stores the matching element under each code it
 * registers. Report definitions are written as ordered sequences of these codes, one code per
 * grouping level. Codes are compared as exact strings, so two codes that differ only in letter
 * case are still distinct keys.
 */
package fr.garbelia.myaatm.report.workload.provider;

/**
 * Implementing classes such as WorkloadReportDefinitionProvider can refer to these constants
 * without qualification.
 */
public interface IWorkloadReportDefinitionProvider {
    /**
     * CA is registered as a plain element that reads categoryId as a Long, and PR reads projectId
     * the same way.
     */
    public final static String WKL_CATEGORY = "CA";
    public final static String WKL_CATEGORY_DESCR = "Category";
    public final static String WKL_PROJECT = "PR";
    public final static String WKL_PROJECT_DESCR = "Project";
    /**
     * AS reads the issue assignee as a GroupOrUser; its group variant below reads the same field
     * with value class Group.
     */
    public final static String WKL_ASSIGNEE = "AS";
    public final static String WKL_ASSIGNEE_DESCR = "Assignee";
    /**
     * Each group code is its single code plus a trailing s: AS becomes ASs, RS becomes RSs and
     * IS_R becomes IS_Rs.
     */
    public final static String WKL_ASSIGNEES_GROUP = "ASs";
    public final static String WKL_ASSIGNEES_GROUP_DESCR = "Assignees";
    /**
     * RS reads the worklog author rather than an issue field; like AS it uses value class
     * GroupOrUser.
     */
    public final static String WKL_WORKER = "RS";
    public final static String WKL_WORKER_DESCR = "Resource";
    public final static String WKL_WORKERS_GROUP = "RSs";
    public final static String WKL_WORKERS_GROUP_DESCR = "Resources";
    //SIMPLE SCALAR PARAMETER
    public final static String WKL_PARENT_ISSUE = "PIS";
    /**
     * PIS is built on the issue source field as a Long, as are IS, ST, STo, CP, FV and IV; the
     * element class alone decides what each one groups by.
     */
    public final static String WKL_PARENT_ISSUE_DESCR = "Parent Issue";
    //SIMPLE ISSUE SCALAR PARAMETERS
    public final static String WKL_ISSUE = "IS";
    public final static String WKL_ISSUE_DESCR = "Issue";
    public final static String WKL_ISSUE_REPORTER = "IS_R";
    public final static String WKL_ISSUE_REPORTER_DESCR = "Issue Reporter";
    public final static String WKL_ISSUE_REPORTERS_GROUP = "IS_Rs";
    public final static String WKL_ISSUE_REPORTERS_GROUP_DESCR = "Issue Reporters";
    /**
     * Issue date codes are IS_, then C, U, D or R for created, updated, due or resolved, then D
     * for the raw date or Q, M or W for the quarter, month or week bucket. For example, IS_RM
     * groups by resolution date formatted as yyyy.MM.
     */
    public final static String WKL_ISSUE_CREATED = "IS_CD";
    public final static String WKL_ISSUE_CREATED_DESCR = "Create Date";
    public final static String WKL_ISSUE_CREATED_QUARTER = "IS_CQ";
    public final static String WKL_ISSUE_CREATED_QUARTER_DESCR = "Create Date in Quarter";
    public final static String WKL_ISSUE_CREATED_MONTH = "IS_CM";
    public final static String WKL_ISSUE_CREATED_MONTH_DESCR = "Create Date in Month";
    public final static String WKL_ISSUE_CREATED_WEEK = "IS_CW";
    public final static String WKL_ISSUE_CREATED_WEEK_DESCR = "Create Date in Week";
    public final static String WKL_ISSUE_UPDATED = "IS_UD";
    public final static String WKL_ISSUE_UPDATED_DESCR = "Update Date";
    public final static String WKL_ISSUE_UPDATED_QUARTER = "IS_UQ";
    public final static String WKL_ISSUE_UPDATED_QUARTER_DESCR = "Update Date in Quarter";
    public final static String WKL_ISSUE_UPDATED_MONTH = "IS_UM";
    public final static String WKL_ISSUE_UPDATED_MONTH_DESCR = "Update Date in Month";
    public final static String WKL_ISSUE_UPDATED_WEEK = "IS_UW";
    public final static String WKL_ISSUE_UPDATED_WEEK_DESCR = "Update Date in Week";
    public final static String WKL_ISSUE_DUE = "IS_DD";
    public final static String WKL_ISSUE_DUE_DESCR = "Due Date";
    public final static String WKL_ISSUE_DUE_QUARTER = "IS_DQ";
    public final static String WKL_ISSUE_DUE_QUARTER_DESCR = "Due Date in Quarter";
    public final static String WKL_ISSUE_DUE_MONTH = "IS_DM";
    public final static String WKL_ISSUE_DUE_MONTH_DESCR = "Due Date in Month";
    public final static String WKL_ISSUE_DUE_WEEK = "IS_DW";
    public final static String WKL_ISSUE_DUE_WEEK_DESCR = "Due Date in Week";
    public final static String WKL_ISSUE_RESOLVED = "IS_RD";
    public final static String WKL_ISSUE_RESOLVED_DESCR = "Resolution Date";
    public final static String WKL_ISSUE_RESOLVED_QUARTER = "IS_RQ";
    public final static String WKL_ISSUE_RESOLVED_QUARTER_DESCR = "Resolution Date in Quarter";
    public final static String WKL_ISSUE_RESOLVED_MONTH = "IS_RM";
    public final static String WKL_ISSUE_RESOLVED_MONTH_DESCR = "Resolution Date in Month";
    public final static String WKL_ISSUE_RESOLVED_WEEK = "IS_RW";
    public final static String WKL_ISSUE_RESOLVED_WEEK_DESCR = "Resolution Date in Week";
    /**
     * The three time codes read timeSpent, estimate and originalEstimate, each with value class
     * Delay.
     */
    public final static String WKL_ISSUE_TIMESPENT = "IS_TS";
    public final static String WKL_ISSUE_TIMESPENT_DESCR = "Time Spent";
    public final static String WKL_ISSUE_TIMEESTIMATE = "IS_TE";
    public final static String WKL_ISSUE_TIMEESTIMATE_DESCR = "Time Estimate";
    public final static String WKL_ISSUE_TIMEORIGINALESTIMATE = "IS_OE";
    public final static String WKL_ISSUE_TIMEORIGINALESTIMATE_DESCR = "Time Original Estimate";
    //LIST OF ISSUE SCALAR PARAMETERS
    public final static String WKL_SUBTASK = "ST";
    public final static String WKL_SUBTASK_DESCR = "Sub-Task";
    public final static String WKL_SUBTASK_ONLY = "STo";
    public final static String WKL_SUBTASK_ONLY_DESCR = "Sub-Task Only";
    public final static String WKL_COMPONENT = "CP";
    public final static String WKL_COMPONENT_DESCR = "Component";
    //END OF LIST OF ISSUE SCALAR PARAMETERS
    //END OF SIMPLE ISSUE SCALAR PARAMETERS
    //DATE PARAMS
    public final static String WKL_WORKED = "WD";
    public final static String WKL_WORKED_DESCR = "Worked";
    public final static String WKL_WORKED_WEEK = "WW";
    public final static String WKL_WORKED_WEEK_DESCR = "Worked in Week";
    public final static String WKL_WORKED_MONTH = "WM";
    public final static String WKL_WORKED_MONTH_DESCR = "Worked in Month";
    public final static String WKL_WORKED_QUARTER = "WQ";
    public final static String WKL_WORKED_QUARTER_DESCR = "Worked in Quarter";
    /**
     * WT and WS are plain elements over worklogTypeId and worklogStatus, with value class String.
     */
    public final static String WKL_WORKLOGTYPE = "WT";
    public final static String WKL_WORKLOGTYPE_DESCR = "WorklogType";
    public final static String WKL_WORKLOGSTATUS = "WS";
    public final static String WKL_WORKLOGSTATUS_DESCR = "Worklog Status";
    //TODO : add
    public final static String WKL_WORKLOGBODY = "WB";
    public final static String WKL_WORKLOGBODY_DESCR = "Worklog Body";
    //END OF DATE PARAMS
    //SIMPLE ISSUE LIST PARAMS
    public final static String WKL_VERSION = "IV";
    public final static String WKL_VERSION_DESCR = "Impacted Version";
    public final static String WKL_FIXVERSION = "FV";
    public final static String WKL_FIXVERSION_DESCR = "Fix Version";
    //END OF SIMPLE ISSUE LIST PARAMS
    //SIMPLE ISSUE FIELDS PARAM
    public final static String WKL_ISSUE_TYPE = "IT";
    public final static String WKL_ISSUE_TYPE_DESCR = "Issue type";
    public final static String WKL_PRIORITY = "PT";
    public final static String WKL_PRIORITY_DESCR = "Priority";
    public final static String WKL_RESOLUTION = "RL";
    public final static String WKL_RESOLUTION_DESCR = "Resolution Type";
    public final static String WKL_STATUS = "St";
    public final static String WKL_STATUS_DESCR = "Status";
    //END OF SIMPLE ISSUE FIELDS PARAM
    public final static String WKL_CUSTOMFIELD = "customfield_";
    public final static String WKL_CUSTOMFIELD_DESCR = "Any CustomField";
    public final static String WKL_FIELD = "field_";
    public final static String WKL_FIELD_DESCR = "Any Issue Field";

}
