package com.garbelia.jira.workflow.condition;

import com.atlassian.jira.web.ExecutingHttpRequest;
import com.atlassian.jira.workflow.condition.AbstractJiraCondition;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.WorkflowException;

import java.util.Map;

/**
 * Base of the conditions that keep an action for automatic runs: it passes only when no user's
 * web request is being served, i.e. when the action is asked for or run by a service (the
 * automatic transitions), and stops it on a user's screen.
 */
public abstract class AbstractAutoActionOnlyCondition extends AbstractJiraCondition {

	public boolean passesCondition(Map _transientVars, Map _args, PropertySet _ps) throws WorkflowException {
		// Only the current thread is checked, so a transition run during a web request fails this
		// condition even when no user asked for it.
		return ExecutingHttpRequest.get() == null;
	}
}
