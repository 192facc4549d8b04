// Stand-in for the host (Jira): a workflow, over its OSWorkflow descriptor; each step names its
// status in its "jira.status.id" meta attribute.
package com.atlassian.jira.workflow;

import com.atlassian.jira.issue.status.Status;

import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

import java.util.List;

public class JiraWorkflow
{
    public static final String STEP_STATUS_KEY = "jira.status.id";

    private final String name;
    private final WorkflowDescriptor descriptor;

    public JiraWorkflow(String name, WorkflowDescriptor descriptor)
    {
        this.name = name;
        this.descriptor = descriptor;
    }

    public String getName()
    {
        return name;
    }

    public WorkflowDescriptor getDescriptor()
    {
        return descriptor;
    }

    @SuppressWarnings("unchecked")
    public StepDescriptor getLinkedStep(Status status)
    {
        for (StepDescriptor step : (List<StepDescriptor>) descriptor.getSteps())
        {
            // A null status gives null here instead of an error, unlike Jira's workflows, which
            // reject a null status with an IllegalArgumentException.
            if (status != null && status.getId().equals(step.getMetaAttributes().get(STEP_STATUS_KEY)))
            {
                return step;
            }
        }
        return null;
    }
}
