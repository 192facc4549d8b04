// Stand-in for the host (Jira): takes an issue through a transition with the workflow engine, run
// by the logged-in user: the issue, the stored issue, the project key and the additional inputs are
// the transient variables of the conditions, validators and functions; an InvalidInputException of
// a validator becomes the errors returned. The issue then takes the status of its new step and is
// stored (the host's own post-functions). Transition screens are not rebuilt: validate() checks the
// issue and the action, and the screen's params are kept but not applied.
package com.atlassian.jira.workflow;

import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;

import com.opensymphony.workflow.InternalWorkflowException;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Workflow;
import com.opensymphony.workflow.WorkflowException;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.spi.Step;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkflowTransitionUtilImpl implements WorkflowTransitionUtil
{
    protected final IssueManager issueManager;
    protected final WorkflowManager workflowManager;
    protected final JiraAuthenticationContext authenticationContext;
    protected final Map<Object, Object> additionalInputs = new HashMap<Object, Object>();
    protected MutableIssue issue;
    protected int action;
    private Map params = new HashMap();

    public WorkflowTransitionUtilImpl(IssueManager issueManager, WorkflowManager workflowManager, JiraAuthenticationContext authenticationContext)
    {
        this.issueManager = issueManager;
        this.workflowManager = workflowManager;
        this.authenticationContext = authenticationContext;
    }

    public void setIssue(MutableIssue issue)
    {
        this.issue = issue;
    }

    public void setAction(int action)
    {
        this.action = action;
    }

    public ActionDescriptor getActionDescriptor()
    {
        return issue == null ? null : workflowManager.getWorkflow(issue).getDescriptor().getAction(action);
    }

    public void setParams(Map params)
    {
        this.params = params;
    }

    public void addAdditionalInput(Object key, Object value)
    {
        additionalInputs.put(key, value);
    }

    public ErrorCollection validate()
    {
        ErrorCollection errors = new SimpleErrorCollection();
        if (issue == null || issue.getWorkflowId() == null)
        {
            errors.addErrorMessage("The issue has no workflow entry.");
        }
        else if (getActionDescriptor() == null)
        {
            errors.addErrorMessage("The workflow of " + issue.getKey() + " has no action " + action + ".");
        }
        return errors;
    }

    @SuppressWarnings("unchecked")
    public ErrorCollection progress()
    {
        ErrorCollection errors = validate();
        if (errors.hasAnyErrors())
        {
            return errors;
        }
        Map<Object, Object> inputs = new HashMap<Object, Object>(IssueWorkflowManagerImpl.inputs(issueManager, issue));
        inputs.putAll(additionalInputs);
        Workflow workflow = IssueWorkflowManagerImpl.makeWorkflow(workflowManager, authenticationContext);
        try
        {
            workflow.doAction(issue.getWorkflowId(), action, inputs);
        }
        catch (InvalidInputException e)
        {
            errors.addErrors((Map<String, String>) e.getErrors());
            for (Object error : e.getGenericErrors())
            {
                errors.addErrorMessage(String.valueOf(error));
            }
            return errors;
        }
        catch (WorkflowException | InternalWorkflowException e)
        {
            errors.addErrorMessage(e.getMessage());
            return errors;
        }
        // A step without actions ends the entry: its step is then the last of the history.
        List<?> currentSteps = workflow.getCurrentSteps(issue.getWorkflowId());
        List<?> historySteps = workflow.getHistorySteps(issue.getWorkflowId());
        Step step = (Step) (currentSteps.isEmpty() ? historySteps.get(historySteps.size() - 1) : currentSteps.get(0));
        issue.setStatusId((String) workflowManager.getWorkflow(issue).getDescriptor().getStep(step.getStepId()).getMetaAttributes()
                .get(JiraWorkflow.STEP_STATUS_KEY));
        issue.store();
        return errors;
    }
}
