package com.garbelia.jira.workflow.condition;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.workflow.condition.AbstractJiraCondition;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.WorkflowException;

import java.util.Date;
import java.util.Map;

/**
 * Base of the conditions that pass once the date held by a field of the issue is reached. The
 * argument {@link #DATE_FIELD} names the field: the due date ("duedate") or a date custom field
 * ("customfield_&lt;id&gt;"). An issue without a date in that field has not reached it.
 */
public abstract class AbstractDateReachedCondition extends AbstractJiraCondition {

	public static final String DATE_FIELD = "dateField";
	public static final String DUE_DATE = "duedate";

	public boolean passesCondition(Map _transientVars, Map _args, PropertySet _ps) throws WorkflowException {
		Date date = getDate(getIssue(_transientVars), (String) _args.get(DATE_FIELD));

		// The date itself counts as reached: the condition passes when the date is now or earlier.
		return date != null && !date.after(new Date());
	}

	protected Date getDate(Issue _issue, String _fieldId) {
		// Any other id is read as a custom field id. An unknown id, or a value that is not a Date,
		// gives null, and the condition fails.
		if (DUE_DATE.equals(_fieldId)) {
			return _issue.getDueDate();
		}
		CustomField customField = ComponentAccessor.getCustomFieldManager().getCustomFieldObject(_fieldId);
		Object value = (customField == null) ? null : customField.getValue(_issue);

		return (value instanceof Date) ? (Date) value : null;
	}
}
