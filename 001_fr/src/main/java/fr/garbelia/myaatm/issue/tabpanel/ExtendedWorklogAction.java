/*
 * One entry of the worklog issue tab. It wraps a single IssueWorklog together with the edit and
 * delete flags and the optional worklog fields that the panel computes. populateVelocityParams
 * puts this action, the worklog, its fields, its comment and the formatters into the template
 * context. The getters format the start date, duration, status and worklog type for display.
 */
package fr.garbelia.myaatm.issue.tabpanel;

import com.atlassian.jira.datetime.DateTimeFormatter;
import com.atlassian.jira.datetime.DateTimeStyle;
import com.atlassian.jira.plugin.issuetabpanel.AbstractIssueAction;
import com.atlassian.jira.plugin.issuetabpanel.IssueTabPanelModuleDescriptor;
import com.atlassian.jira.plugin.userformat.UserFormats;
import com.atlassian.jira.util.JiraDurationUtils;

import fr.garbelia.myaatm.config.WorklogType;
import fr.garbelia.myaatm.config.WorklogTypeManager;
import fr.garbelia.myaatm.issue.worklog.IssueWorklog;
import fr.garbelia.myaatm.timesheet.service.TimesheetService;
import fr.garbelia.myaatm.worklog.fields.WorklogField;
import fr.garbelia.myaatm.worklogtype.WorklogTypeAccessor;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class ExtendedWorklogAction extends AbstractIssueAction {

    /**
     * Decided by the caller for each worklog and user; this class only reports them.
     */
    private final boolean canEditWorklog;
    private final boolean canDeleteWorklog;
    private final IssueWorklog worklog;
    /**
     * May be null when fields are disabled for the project or could not be loaded.
     */
    private final Map<String, WorklogField> worklogFields;
    private final JiraDurationUtils jiraDurationUtils;
    private final TimesheetService timesheetService;
    private WorklogTypeManager worklogTypeManager;
    private WorklogTypeAccessor worklogTypeAccessor;
    private final UserFormats userFormats;
    private final DateTimeFormatter dateFormatter;

    public ExtendedWorklogAction(TimesheetService timesheetService, IssueTabPanelModuleDescriptor descriptor, IssueWorklog worklog, Map<String, WorklogField> _worklogFields,
								 JiraDurationUtils jiraDurationUtils,
								 WorklogTypeManager _worklogTypeManager,
								 WorklogTypeAccessor _worklogTypeAccessor,
								 boolean canEditWorklog,
								 boolean canDeleteWorklog,
								 UserFormats userFormats,
								 final DateTimeFormatter _dateFormatter) {
		super(descriptor);
		this.canDeleteWorklog = canDeleteWorklog;
		this.canEditWorklog = canEditWorklog;
		this.worklog = worklog;
		this.worklogFields = _worklogFields;
		this.jiraDurationUtils = jiraDurationUtils;
		this.timesheetService = timesheetService;
		this.worklogTypeManager = _worklogTypeManager;
	    this.worklogTypeAccessor = _worklogTypeAccessor;
		this.userFormats = userFormats;
		this.dateFormatter = _dateFormatter;
    }

    /**
     * Returning the worklog start date makes both the tab's sort order and the displayed dates
     * follow when the work was done.
     */
    public Date getTimePerformed() {
        return worklog.getStartDate();
    }
    
	protected void populateVelocityParams(@SuppressWarnings("rawtypes") final Map params){
			params.put("action", this);
			params.put("worklog", getWorklog());
			// Substitutes an empty map so the template never receives a null field map.
			params.put("worklogFields", (worklogFields != null)?worklogFields:Collections.emptyMap());
			params.put("timesheetService", timesheetService);
			params.put("content", worklog.getComment());
			params.put("userformats", this.userFormats);
	}

    public String getPrettyDuration(String duration) {
		// Parses the string as a number before Jira formats it; for example "3600" becomes 3600. A
		// null or non-numeric string throws NumberFormatException.
		return jiraDurationUtils.getFormattedDuration(new Long(duration));
    }

	public IssueWorklog getWorklog() {
		return worklog;
	}

	public WorklogType getWorklogType() {
		WorklogType worklogType = null;

		// Without a type id the lookup is skipped and null is handed to the accessor, which
		// decides what to return.
		if (worklog.getWorklogTypeId() != null) {
			worklogType = worklogTypeManager.getWorklogType(worklog.getWorklogTypeId());
		}

		return worklogTypeAccessor.toWorklogType(worklogType);
	}

    public String getWorklogStatus() {
		// Maps a missing status to an empty string so templates can print it directly.
		return worklog.getWorklogStatus() == null ? "" : worklog.getWorklogStatus();
    }

	public boolean isCanDeleteWorklog() {
		return canDeleteWorklog;
	}

	public boolean isCanEditWorklog() {
		return canEditWorklog;
	}
	public String getStartDateHtml()
	{
		// Formats in the complete style for the logged-in user and HTML-escapes the result before
		// output.
		return StringEscapeUtils.escapeHtml4(dateFormatter.forLoggedInUser().withStyle(DateTimeStyle.COMPLETE).format(getTimePerformed()));
	}
	public String getStartDateIso8601Html()
	{
		// Uses the ISO-8601 date-time style without forLoggedInUser, then escapes the text for
		// HTML.
		return StringEscapeUtils.escapeHtml4(dateFormatter.withStyle(DateTimeStyle.ISO_8601_DATE_TIME).format(getTimePerformed()));
	}
}
