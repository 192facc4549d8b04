// Stand-in for the host (Jira): the workflows read from the stand-in's resources (workflows/*.xml)
// and those created; an issue follows the workflow that the workflow scheme of its project gives its
// issue type, else "jira", the default workflow. The engine is OSWorkflow's, over an in-memory
// store of workflow entries (an issue's workflow id is its entry, started at the step of its
// status); the classes that a workflow names (conditions, validators, functions) are created by the
// host's container, with their components.
package com.atlassian.jira.workflow;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.scheme.SchemeEntity;
import com.atlassian.jira.plugin.ComponentClassManager;
import com.atlassian.jira.user.ApplicationUser;

import com.opensymphony.workflow.AbstractWorkflow;
import com.opensymphony.workflow.StoreException;
import com.opensymphony.workflow.Workflow;
import com.opensymphony.workflow.basic.BasicWorkflowContext;
import com.opensymphony.workflow.config.Configuration;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;
import com.opensymphony.workflow.loader.WorkflowLoader;
import com.opensymphony.workflow.spi.WorkflowEntry;
import com.opensymphony.workflow.spi.WorkflowStore;
import com.opensymphony.workflow.spi.memory.MemoryWorkflowStore;

import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultWorkflowManager implements WorkflowManager
{
    public static final String DEFAULT_WORKFLOW = "jira";

    private final Map<String, JiraWorkflow> workflows = new ConcurrentHashMap<String, JiraWorkflow>();
    private final WorkflowStore store = new MemoryWorkflowStore();
    private final Configuration configuration = new HostConfiguration();

    public JiraWorkflow getWorkflow(String name)
    {
        // An unknown name throws here, while Jira's manager gives null for a workflow it does not
        // have.
        return workflows.computeIfAbsent(name, key -> {
            try
            {
                return new JiraWorkflow(key, WorkflowLoader.load(DefaultWorkflowManager.class.getResource("/workflows/" + key + ".xml")));
            }
            catch (Exception e)
            {
                throw new IllegalStateException("Cannot load the workflow " + key, e);
            }
        });
    }

    /** The workflow that the scheme of the issue's project gives its issue type; else the default one. */
    public JiraWorkflow getWorkflow(Issue issue)
    {
        WorkflowSchemeManager workflowSchemeManager = ComponentAccessor.getComponent(WorkflowSchemeManager.class);
        Scheme scheme = workflowSchemeManager == null ? null : workflowSchemeManager.getSchemeFor(issue.getProjectObject());
        if (scheme != null)
        {
            for (SchemeEntity entity : scheme.getEntities())
            {
                if (entity.getEntityTypeId().equals(issue.getIssueTypeId()))
                {
                    return getWorkflow(entity.getParameter());
                }
            }
        }
        // A scheme entry for all unassigned issue types is not looked at here; Jira uses it before
        // falling back to the default workflow.
        return getWorkflow(DEFAULT_WORKFLOW);
    }

    /** The status of the step that the first initial action of the issue's workflow leads to; null if none. */
    public String getInitialStatusId(Issue issue)
    {
        WorkflowDescriptor descriptor = getWorkflow(issue).getDescriptor();
        if (descriptor.getInitialActions().isEmpty())
        {
            return null;
        }
        int stepId = ((com.opensymphony.workflow.loader.ActionDescriptor) descriptor.getInitialActions().get(0)).getUnconditionalResult().getStep();
        StepDescriptor step = descriptor.getStep(stepId);
        return step == null ? null : (String) step.getMetaAttributes().get(JiraWorkflow.STEP_STATUS_KEY);
    }

    /** Adds a workflow under its name (one of that name stays as it is). */
    public void createWorkflow(String name, WorkflowDescriptor descriptor)
    {
        workflows.putIfAbsent(name, new JiraWorkflow(name, descriptor));
    }

    public Workflow makeWorkflow(String userName)
    {
        ApplicationUser user = userName == null ? null : ComponentAccessor.getUserManager().getUserByName(userName);
        return new HostWorkflow(user == null ? null : user.getKey(), configuration);
    }

    /** Starts the workflow entry of a new issue at the step of its status; null if no step has it. */
    public Long createEntry(Issue issue)
    {
        JiraWorkflow workflow = getWorkflow(issue);
        StepDescriptor step = workflow.getLinkedStep(issue.getStatusObject());
        if (step == null)
        {
            return null;
        }
        try
        {
            WorkflowEntry entry = store.createEntry(workflow.getName());
            store.setEntryState(entry.getId(), WorkflowEntry.ACTIVATED);
            store.createCurrentStep(entry.getId(), step.getId(), null, new Date(), null, step.getName(), new long[0]);
            return entry.getId();
        }
        catch (StoreException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** OSWorkflow's engine, run by a user (its key), that has the host create the workflow's classes. */
    private static class HostWorkflow extends AbstractWorkflow
    {
        HostWorkflow(String callerKey, Configuration configuration)
        {
            context = new BasicWorkflowContext(callerKey);
            setConfiguration(configuration);
        }

        @Override
        protected Object loadObject(String className)
        {
            ComponentClassManager componentClassManager = ComponentAccessor.getComponentClassManager();
            try
            {
                return componentClassManager.newInstanceFromPlugin(componentClassManager.loadClass(className), null);
            }
            catch (ClassNotFoundException e)
            {
                return null;
            }
        }
    }

    /** The engine's configuration: this manager's workflows and entries. */
    private class HostConfiguration implements Configuration
    {
        public boolean isInitialized()
        {
            return true;
        }

        public String getPersistence()
        {
            return "memory";
        }

        public Map getPersistenceArgs()
        {
            return Collections.emptyMap();
        }

        public WorkflowDescriptor getWorkflow(String name)
        {
            return DefaultWorkflowManager.this.getWorkflow(name).getDescriptor();
        }

        public String[] getWorkflowNames()
        {
            return workflows.keySet().toArray(new String[0]);
        }

        public WorkflowStore getWorkflowStore()
        {
            return store;
        }

        public void load(URL url)
        {
        }

        public boolean removeWorkflow(String name)
        {
            throw new UnsupportedOperationException("The host's workflows are read-only");
        }

        public boolean saveWorkflow(String name, WorkflowDescriptor descriptor, boolean replace)
        {
            throw new UnsupportedOperationException("The host's workflows are read-only");
        }
    }
}
