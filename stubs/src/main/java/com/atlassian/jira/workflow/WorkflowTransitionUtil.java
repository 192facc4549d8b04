// Stand-in for the host (Jira): takes an issue through a transition of its workflow.
package com.atlassian.jira.workflow;

import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.util.ErrorCollection;

import com.opensymphony.workflow.loader.ActionDescriptor;

import java.util.Map;

public interface WorkflowTransitionUtil
{
    void setIssue(MutableIssue issue);

    void setAction(int action);

    ActionDescriptor getActionDescriptor();

    /** The values of the transition's screen. */
    void setParams(Map params);

    /** An input handed to the workflow's conditions, validators and functions in their transient variables. */
    void addAdditionalInput(Object key, Object value);

    ErrorCollection validate();

    /** Runs the transition; the errors of its validators, or of the engine, are returned. */
    ErrorCollection progress();
}
