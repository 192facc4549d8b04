/*
 * Builds the list of indexers for a multi-user custom field.
 */
package com.garbelia.jira.issue.index.indexers.impl;

import com.atlassian.jira.issue.customfields.converters.MultiUserConverter;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.index.indexers.FieldIndexer;
import com.atlassian.jira.web.FieldVisibilityManager;
import com.google.common.collect.Lists;

import java.util.List;

public class CustomFieldIndexerProvider
{
	/**
	 * Get the indexers related to the given custom field.
	 */
	public static List<FieldIndexer> getRelatedIndexers(FieldVisibilityManager fieldVisibilityManager, CustomField customField, MultiUserConverter multiUserConverter)
	{
		// Returns a new mutable list holding one MultiUserCustomFieldIndexer built from the three
		// arguments.
		return Lists.<FieldIndexer> newArrayList(new MultiUserCustomFieldIndexer(fieldVisibilityManager, customField, multiUserConverter));
	}
}
