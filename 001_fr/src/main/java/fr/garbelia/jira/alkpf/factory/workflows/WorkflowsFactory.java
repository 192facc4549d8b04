/*
 * Finds a workflow scheme by name, or creates it, and wraps it in a WorkflowSchemeAppender. The
 * appender shares this factory's workflow manager and constants mapping manager. Each call builds
 * a new appender over the scheme it looks up.
 */
package fr.garbelia.jira.alkpf.factory.workflows;

import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.jira.workflow.WorkflowSchemeManager;

import fr.garbelia.jira.alkpf.factory.constants.ConstantsMappingManager;

import java.util.ArrayList;

/**
 * Sets up the workflows of a model, in its workflow scheme.
 */
public class WorkflowsFactory {

    private final WorkflowManager workflowManager;
    private final WorkflowSchemeManager workflowSchemeManager;
    private final ConstantsMappingManager constantsMappingManager;

    public WorkflowsFactory(WorkflowManager _workflowManager, WorkflowSchemeManager _workflowSchemeManager,
        ConstantsMappingManager _constantsMappingManager) {
        this.workflowManager = _workflowManager;
        this.workflowSchemeManager = _workflowSchemeManager;
        this.constantsMappingManager = _constantsMappingManager;
    }

    /** The appender of the workflow scheme of that name, created when there is none. */
    public WorkflowSchemeAppender getWorkflowSchemeAppender(String _name, String _description) {
        Scheme scheme = workflowSchemeManager.getScheme(_name);
        if (scheme == null) {
            // A new scheme starts with an empty entity list. The description is used only here, so
            // it is ignored when a scheme of that name already exists.
            scheme = workflowSchemeManager.createScheme(_name, _description, new ArrayList<>());
        }
        return new WorkflowSchemeAppender(scheme, workflowManager, constantsMappingManager);
    }
}
