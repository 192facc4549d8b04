package fr.garbelia.jira.alkpf.factory.workflows;

import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.jira.workflow.WorkflowSchemeManager;

import fr.garbelia.jira.alkpf.factory.constants.ConstantsMappingManager;

import java.util.ArrayList;

/**
 * Sets up the workflows of a model, in its workflow scheme.
 */
public class WorkflowsFactory
{
    private final WorkflowManager workflowManager;
    private final WorkflowSchemeManager workflowSchemeManager;
    private final ConstantsMappingManager constantsMappingManager;

    public WorkflowsFactory(WorkflowManager workflowManager, WorkflowSchemeManager workflowSchemeManager,
        ConstantsMappingManager constantsMappingManager)
    {
        this.workflowManager = workflowManager;
        this.workflowSchemeManager = workflowSchemeManager;
        this.constantsMappingManager = constantsMappingManager;
    }

    /** The appender of the workflow scheme of that name, created when there is none. */
    public WorkflowSchemeAppender getWorkflowSchemeAppender(String name, String description)
    {
        Scheme scheme = workflowSchemeManager.getScheme(name);
        if (scheme == null)
            scheme = workflowSchemeManager.createScheme(name, description, new ArrayList<>());
        return new WorkflowSchemeAppender(scheme, workflowManager, constantsMappingManager);
    }
}
