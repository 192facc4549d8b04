/*
 * Declares the operations of automatic transitions on an issue: listing its flagged and available
 * actions, telling whether an action is a candidate, and trying one. Results come back as
 * booleans, lists or maps, and tryTransition returns an ErrorCollection.
 */
package com.garbelia.jira.common.workflow.autotransition;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.util.ErrorCollection;
import com.opensymphony.workflow.loader.ActionDescriptor;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Performs the workflow actions of an issue that are flagged for automatic transition.
 */
public interface AutoTransitionManager {
	boolean performAutoTransition(Issue _issue);

	boolean hasApplicableAutoTransition(Issue _issue);

	List<ActionDescriptor> getAutoTransitionActions(Issue _issue);

	/**
	 * Returns a raw Map, so callers must cast its keys and values themselves.
	 */
	Map getAvailableActions(MutableIssue _issue, Map<String, Object> _additionalInputs);

	Collection<ActionDescriptor> getAvailableFlaggedActions(MutableIssue _issue, Map<String, Object> _additionalInputs);

	boolean isActionCandidate(ActionDescriptor _actionDescriptor);

	boolean tryAutoTransition(Issue _issue, ActionDescriptor _action);

	ErrorCollection tryTransition(MutableIssue _mutableIssue, int _actionId, Map<String, Object> _transitionParameters, Map<String, Object> _additionalInputs, boolean failsIfInvalidAction);
}
