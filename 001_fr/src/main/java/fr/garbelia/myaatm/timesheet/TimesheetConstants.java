/*
 * Central table of names, keys and default texts for the timesheet module. It covers the model
 * code and name, the default project and issue type, the approver role, events and their mail
 * templates, timesheet and worklog statuses with French labels, custom field names and a workflow
 * reference. Several constants are defined from others, so changing a base value changes its
 * dependents too. TimesheetImpl reads the custom field names below to fetch dates and aggregation.
 * TimesheetModelDescriptor builds its scheme, role, permission and notification entries from these
 * values.
 */
package fr.garbelia.myaatm.timesheet;

import com.google.common.collect.Lists;

import fr.garbelia.jira.alkpf.factory.workflows.WorkflowReference;

import java.util.ArrayList;
import java.util.HashMap;

public class TimesheetConstants {

	
// Model Codes
	public static final String TIMESHEET_MODEL_CODE = "TS"; 
   	/**
   	 * Also serves as the issue type name and as the scheme name returned by
   	 * TimesheetModelDescriptor, so renaming it renames both.
   	 */
   	public static final String TIMESHEET_MODEL_NAME = "Timesheet";

// Model Default Structure
    public static final String TIMESHEET_PROJECT_CATEGORY = "Minyaa Timesheet Projects";
    public static final String TIMESHEET_PROJECT_CATEGORY_DESCR = "Set of Projects for Minyaa Timesheet Management";
    public static final String TIMESHEET_PROJECT_NAME = "Minyaa Timesheet Project";
    public static final String TIMESHEET_PROJECT_DESCR = "Default Technical Project for Timesheet Management";
	public static final String TIMESHEET_PROJECT_KEY = "MYAATS";
    /**
     * Equals TIMESHEET_MODEL_NAME, so the issue type is named "Timesheet" and is the only type
     * placed in the model's issue type scheme.
     */
    public static final String TIMESHEET_ISSUE_TYPE = TIMESHEET_MODEL_NAME;
    public static final String TIMESHEET_ISSUE_TYPE_DESCR = "Technical Issue for Timesheet Management";
    public static final String TIMESHEET_ISSUE_TYPE_ICON = "/images/icons/genericissue.gif";

    /**
     * Reused as the project role the model creates, the role granted worklog approval and
     * comments, and the role notified of submitted and modified timesheets.
     */
    public static final String TIMESHEET_ROLE_APPROVER = "Timesheet Approver";
    public static final String TIMESHEET_ROLE_APPROVER_DESCR = "User allowed to approve Timesheet";
    public static final String NOTIFICATION_TYPE_TIMESHEET_APPROVER = "Timesheet_Approver";

    /**
     * Event names are matched as text when notification entries are built; "Timesheet Submitted"
     * and "Timesheet Validated" also appear, with the same text, as status names below.
     */
    public static final String TIMESHEET_EVENT_TIMESHEET_SUBMITTED = "Timesheet Submitted";
    public static final String TIMESHEET_EVENT_TIMESHEET_SUBMITTED_DESCR = "The Timesheet has been submitted by its owner.";
    public static final String TIMESHEET_EVENT_TIMESHEET_NEEDS_REVIEW = "Timesheet needs a review";
    public static final String TIMESHEET_EVENT_TIMESHEET_NEEDS_REVIEW_DESCR = "The Timesheet has been submitted by its owner.";
    public static final String TIMESHEET_EVENT_WORKLOG_REVIEW_NEEDED = "Review needed for a Worklog";
    public static final String TIMESHEET_EVENT_WORKLOG_REVIEW_NEEDED_DESCR = "A Woklog Review has been asked by a Timesheet Approver.";
    public static final String TIMESHEET_EVENT_TIMESHEET_MODIFIED = "Timesheet Modified";
    public static final String TIMESHEET_EVENT_TIMESHEET_MODIFIED_DESCR = "A already submitted Timesheet has been modified by its Timesheet Owner.";
    public static final String TIMESHEET_EVENT_TIMESHEET_VALIDATED = "Timesheet Validated";
    public static final String TIMESHEET_EVENT_TIMESHEET_VALIDATED_DESCR = "The Timesheet Validation has been fully validated by Approvers.";
    /**
     * Default template id kept as a Long; each named template below equals its event name, so a
     * template shares its text with the event it serves.
     */
    public static final Long TIMESHEET_MAIL_TEMPLATE_DEFAULT = new Long(13);
    public static final String TIMESHEET_MAIL_TEMPLATE_TIMESHEET_SUBMITTED = TIMESHEET_EVENT_TIMESHEET_SUBMITTED;
    public static final String TIMESHEET_MAIL_TEMPLATE_TIMESHEET_NEEDS_REVIEW = TIMESHEET_EVENT_TIMESHEET_NEEDS_REVIEW;
    public static final String TIMESHEET_MAIL_TEMPLATE_TIMESHEET_MODIFIED = TIMESHEET_EVENT_TIMESHEET_MODIFIED;
    public static final String TIMESHEET_MAIL_TEMPLATE_TIMESHEET_VALIDATED = TIMESHEET_EVENT_TIMESHEET_VALIDATED;
    public static final String TIMESHEET_MAIL_TEMPLATE_WORKLOG_REVIEW_NEEDED = TIMESHEET_EVENT_WORKLOG_REVIEW_NEEDED;

    /**
     * Four timesheet statuses, each with a name, a description and an icon path; the submitted and
     * validated names share their text with the matching events above.
     */
    public static final String TIMESHEET_STATUS_INITIED = "Timesheet Initiated";
    public static final String TIMESHEET_STATUS_INITIED_DESCR = "User Timesheet is initied (User Worklogs are catched)";
    public static final String TIMESHEET_STATUS_INITIED_ICON = "/images/icons/status_inprogress.gif";
    public static final String TIMESHEET_STATUS_SUBMITTED = "Timesheet Submitted";
    public static final String TIMESHEET_STATUS_SUBMITTED_DESCR = "User Timesheet is ready for Approvation";
    public static final String TIMESHEET_STATUS_SUBMITTED_ICON = "/images/icons/status_visible.gif";
    public static final String TIMESHEET_STATUS_TO_REVIEW = "Timesheet needs review";
    public static final String TIMESHEET_STATUS_TO_REVIEW_DESCR = "User Timesheet needs to be reviewed";
    public static final String TIMESHEET_STATUS_TO_REVIEW_ICON = "/images/icons/status_needinfo.gif";
    public static final String TIMESHEET_STATUS_VALIDATED = "Timesheet Validated";
    public static final String TIMESHEET_STATUS_VALIDATED_DESCR = "User Timesheet is validated (All Worklogs are validated)";
    public static final String TIMESHEET_STATUS_VALIDATED_ICON = "/images/icons/status_closed.gif";	

	/**
	 * French labels and descriptions for the same four statuses, in the same order as the English
	 * ones.
	 */
	public static final String FR_TIMESHEET_STATUS_INITIED = "Feuille de Temps Initiée";
    public static final String FR_TIMESHEET_STATUS_INITIED_DESCR = "Feuille de Temps Initiée (Les saisies de temps sont associées)";
    public static final String FR_TIMESHEET_STATUS_SUBMITTED = "Feuille de temps soumise";
    public static final String FR_TIMESHEET_STATUS_SUBMITTED_DESCR = "La feuille de temps de l'utilisateur est prête pour la validation";
    public static final String FR_TIMESHEET_STATUS_TO_REVIEW = "Feuille de temps à revoir";
    public static final String FR_TIMESHEET_STATUS_TO_REVIEW_DESCR = "La feuille de temps de l'utilisateur requiert une révision";
    public static final String FR_TIMESHEET_STATUS_VALIDATED = "Feuille de temps validée";
    public static final String FR_TIMESHEET_STATUS_VALIDATED_DESCR = "La feuille de temps de l'utilisateur est validée par l'ensemble des approbateurs";


// Custom Fields
  	public static final String TIMESHEET_CF_OWNER = "Timesheet Owner";
  	public static final String TIMESHEET_CF_START_DATE = "Timesheet Start Date";
  	public static final String TIMESHEET_CF_END_DATE = "Timesheet End Date";
  	public static final String TIMESHEET_CF_AGGREGATION_CRITERIA = "Timesheet Aggregation";

// Workflows Mappings
    public static final String WF_TIMESHEET = "WF_TIMESHEET";
    /**
     * Points to the workflow XML on the classpath, built from WF_TIMESHEET as the package path
     * plus ".xml".
     */
    public static final WorkflowReference WF_TIMESHEET_REF = new WorkflowReference(WF_TIMESHEET, "fr/garbelia/myaatm/timesheet/workflow/" + WF_TIMESHEET + ".xml", "Workflow for Timesheet Management");  
    /**
     * Keyed by workflow name; its single entry is a separate WorkflowReference whose XML path sits
     * under com/minyaa/workflows rather than the path held by WF_TIMESHEET_REF.
     */
    public static HashMap workflows;
    static {
        workflows = new HashMap();
        workflows.put(WF_TIMESHEET, new WorkflowReference(WF_TIMESHEET, "com/minyaa/workflows/" + WF_TIMESHEET + ".xml", "Workflow for Timesheet Management"));
    }

    public static final String TIMESHEET_WKL_STATUS_CREATED = "Created";
    public static final String TIMESHEET_WKL_STATUS_TO_VALIDATE = "To validate";
    public static final String TIMESHEET_WKL_STATUS_TO_REVIEW = "To review";
    public static final String TIMESHEET_WKL_STATUS_VALIDATED = "Validated";
    /**
     * Worklog statuses in declaration order: created, to validate, to review, validated; the list
     * is a mutable ArrayList held in one static field.
     */
    public static ArrayList<String> worklogStatuses = Lists.newArrayList(TIMESHEET_WKL_STATUS_CREATED, TIMESHEET_WKL_STATUS_TO_VALIDATE, TIMESHEET_WKL_STATUS_TO_REVIEW, TIMESHEET_WKL_STATUS_VALIDATED);


// Module Constants
    public static final String TIMESHEET_KEY_PROJECTID = "projectId";

    public static final String TIMESHEET_KEY_TIMESHEET = "timesheet";
    public static final String TIMESHEET_KEY_STARTDATECF_ID = "startDateId";
    public static final String TIMESHEET_KEY_ENDDATECF_ID = "endDateId";
    public static final String TIMESHEET_KEY_STARTDATECF = "startDate";
    public static final String TIMESHEET_KEY_ENDDATECF = "endDate";

    public static final String TIMESHEET_AS_OWNER = "asOwner";
    public static final String TIMESHEET_AS_APPROVER = "asApprover";

    public static final String WORKLOG_IDS = "worklogIds";
    public static final String WORKLOG_STATUS = "worklogStatus";

}
