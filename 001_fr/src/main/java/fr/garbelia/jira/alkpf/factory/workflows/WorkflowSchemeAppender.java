/*
 * Turns a workflow's XML resource into a host workflow and binds it to one issue type inside the
 * scheme held by this appender. addWorkflow loads the descriptor through the reference's class
 * loader, rewrites each step's status meta attribute from a status name to the id that the
 * ConstantsMappingManager resolves, creates the workflow under the reference's name, then replaces
 * the scheme entity for that issue type. The scheme and both managers are fixed at construction
 * and shared by every call.
 */
package fr.garbelia.jira.alkpf.factory.workflows;

import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.scheme.SchemeEntity;
import com.atlassian.jira.workflow.JiraWorkflow;
import com.atlassian.jira.workflow.WorkflowManager;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;
import com.opensymphony.workflow.loader.WorkflowLoader;

import fr.garbelia.jira.alkpf.factory.constants.ConstantsMappingManager;
import fr.garbelia.jira.alkpf.factory.exception.FactoryException;

import java.io.InputStream;

/**
 * Adds workflows to a workflow scheme: each workflow is read from its XML descriptor, where a step
 * names its status ("jira.status.id") by the status' name, and created under its name.
 */
public class WorkflowSchemeAppender {

    /**
     * The scheme whose entity list each addWorkflow call edits in place.
     */
    private final Scheme scheme;
    private final WorkflowManager workflowManager;
    private final ConstantsMappingManager constantsMappingManager;

    public WorkflowSchemeAppender(Scheme _scheme, WorkflowManager _workflowManager, ConstantsMappingManager _constantsMappingManager) {
        this.scheme = _scheme;
        this.workflowManager = _workflowManager;
        this.constantsMappingManager = _constantsMappingManager;
    }

    /** Creates the workflow and gives it to the issue type in the scheme. */
    public void addWorkflow(WorkflowReference _reference, String _issueTypeId) throws FactoryException {
        WorkflowDescriptor descriptor;
        // Try-with-resources closes the stream whether loading succeeds or throws.
        try (InputStream xml = _reference.getClassLoader().getResourceAsStream(_reference.getResource())) {
            if (xml == null) {
                throw new FactoryException("No workflow descriptor [" + _reference.getResource() + "]");
            }
            descriptor = WorkflowLoader.load(xml);
        } catch (FactoryException e) {
            throw e;
        } catch (Exception e) {
            throw new FactoryException("The workflow descriptor [" + _reference.getResource() + "] can't be read", e);
        }
        for (Object step : descriptor.getSteps()) {
            // The raw map is written to directly, so the descriptor passed to createWorkflow
            // carries status ids where the XML had names.
            java.util.Map meta = ((StepDescriptor) step).getMetaAttributes();
            meta.put(JiraWorkflow.STEP_STATUS_KEY, constantsMappingManager.getStatus((String) meta.get(JiraWorkflow.STEP_STATUS_KEY)).getId());
        }
        workflowManager.createWorkflow(_reference.getName(), descriptor);
        // Every existing entry for this issue type is dropped before the new one is added, so
        // calling twice with the same type leaves only the second workflow bound to it.
        scheme.getEntities().removeIf(entity -> _issueTypeId.equals(entity.getEntityTypeId()));
        scheme.getEntities().add(new SchemeEntity(null, "workflow", _reference.getName(), _issueTypeId, null, scheme.getId()));
    }
}
