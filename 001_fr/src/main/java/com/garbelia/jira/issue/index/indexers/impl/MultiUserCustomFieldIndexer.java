package com.garbelia.jira.issue.index.indexers.impl;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.converters.MultiUserConverter;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.index.indexers.FieldIndexer;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.FieldVisibilityManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Indexes a multi-user custom field as one term per user, under the custom field's id.
 */
public class MultiUserCustomFieldIndexer implements FieldIndexer
{
	private final FieldVisibilityManager fieldVisibilityManager;
	private final CustomField customField;
	private final MultiUserConverter multiUserConverter;

	public MultiUserCustomFieldIndexer(FieldVisibilityManager fieldVisibilityManager, CustomField customField, MultiUserConverter multiUserConverter)
	{
		this.fieldVisibilityManager = fieldVisibilityManager;
		this.customField = customField;
		this.multiUserConverter = multiUserConverter;
	}

	public String getId()
	{
		// The indexer and its document field both use the custom field id, so searches on that id
		// find these terms.
		return customField.getId();
	}

	public String getDocumentFieldId()
	{
		return customField.getId();
	}

	/**
	 * A field hidden for the issue is not indexed for it.
	 */
	public boolean isFieldVisibleAndInScope(Issue issue)
	{
		return !fieldVisibilityManager.isFieldHidden(customField.getId(), issue);
	}

	/**
	 * The terms indexed for the issue: one per user of the field's value, in the converter's stored
	 * form, so that searches match what the field stores; none when the field is hidden.
	 */
	public List<String> getIndexValues(Issue issue)
	{
		List<String> values = new ArrayList<String>();
		// A hidden field is not read at all, and the issue then gets no terms.
		Object value = isFieldVisibleAndInScope(issue) ? customField.getValue(issue) : null;
		// Any value that is not a collection, null included, gives no terms.
		if (value instanceof Collection)
		{
			for (Object user : (Collection<?>) value)
			{
				// Each element must be an ApplicationUser; any other type throws
				// ClassCastException.
				values.add(multiUserConverter.getDbString((ApplicationUser) user));
			}
		}
		return values;
	}
}
