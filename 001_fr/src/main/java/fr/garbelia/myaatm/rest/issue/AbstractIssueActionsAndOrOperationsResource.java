/*
 * Base for resources that report, for one issue given by id or key, the workflow transitions the
 * current user can take and the links of its operations bar. The issue is looked up lazily and
 * cached. Actions come from the OSWorkflow engine made for the current user and are filtered
 * through the isAvailable hook, which subclasses override; the base hook rejects every action.
 * Operations come from the link manager under the "opsbar-operations" location.
 * getActionsAndOperations gathers either list or both according to the two flags and bundles them
 * with the issue id, the key, a translated label and an XSRF token.
 */
package fr.garbelia.myaatm.rest.issue;

import com.atlassian.jira.issue.DocumentIssueImpl;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.plugin.webfragment.SimpleLinkManager;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.jira.plugin.webfragment.model.SimpleLinkSection;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.jira.workflow.WorkflowUtil;
import com.opensymphony.workflow.Workflow;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

import fr.garbelia.common.util.XsrfTokenHelper;
import fr.garbelia.jira.common.users.UserCompatibilityHelper;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.rest.AbstractResource;
import fr.garbelia.myaatm.rest.ResourcesHelper;
import fr.garbelia.myaatm.timesheet.bean.AvailableAction;
import fr.garbelia.myaatm.rest.issue.IssueActionsAndOrOperationsResource.AvailableActionsAndOperationsWrapper;
import fr.garbelia.myaatm.rest.issue.IssueActionsAndOrOperationsResource.AvailableOperation;
import fr.garbelia.myaatm.web.action.HttpVariablesProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * {@code AbstractIssueActionsAndOrOperationsResource}
 * </p>
 * Base resource that gives the workflow actions and/or the operations available on an issue for the current user.
 * 
 */
public abstract class AbstractIssueActionsAndOrOperationsResource extends AbstractResource
{
    /**
     * Static and protected, so every subclass logs under the IssueActionsAndOrOperationsResource
     * category.
     */
    protected static final Logger log = Logger.getLogger(IssueActionsAndOrOperationsResource.class);

    protected final JiraAuthenticationContext authContext;

    protected final IssueManager issueManager;

    protected final WorkflowManager workflowManager;

    protected final I18nHelper i18n;

    /**
     * Raw id or key as received; getIssue decides which one it is.
     */
    protected final String issueIdOrKey;

    /**
     * Filled by getIssue on its first call; it stays null until then, or when the lookup finds
     * nothing.
     */
    protected Issue issue;

    protected final SimpleLinkManager simpleLinkManager;

    /**
     * Read only by getActionsAndOperations, together with operationsIncluded, to decide which
     * lists to fill.
     */
    protected boolean actionsIncluded;

    protected boolean operationsIncluded;

    /**
     * Constructor.
     */
    public AbstractIssueActionsAndOrOperationsResource(JiraAuthenticationContext authContext,
        final ResourcesHelper _resourcesHelper, IssueManager issueManager, I18nHelper.BeanFactory i18nBeanFactory,
        WorkflowManager _workflowManager,
        String _issueIdOrKey, final SimpleLinkManager _simpleLinkManager, boolean _actionsIncluded,
        boolean _operationsIncluded)
    {
        super(_resourcesHelper);
        this.authContext = authContext;
        this.issueManager = issueManager;
        this.workflowManager = _workflowManager;

        this.simpleLinkManager = _simpleLinkManager;

        // The translator is bound to the user logged in at construction time, so the label text
        // uses that user's locale.
        this.i18n = i18nBeanFactory.getInstance(authContext.getUser());
        this.issueIdOrKey = _issueIdOrKey;

        this.actionsIncluded = _actionsIncluded;
        this.operationsIncluded = _operationsIncluded;
    }

    protected abstract JiraHelper getJiraHelper(final HttpVariablesProxy _httpVariablesProxy, Issue _issue);

    /**
     * Hook that decides whether a workflow action goes into the result. This default rejects all
     * actions, so a subclass that does not override it gets an empty action list.
     */
    protected boolean isAvailable(ActionDescriptor actionDescriptor)
    {
        return false;
    }

    protected Issue getIssue()
    {
        // Only a non-null result stays cached, so a missing issue is looked up again on each call.
        if (issue == null)
        {
            try
            {
                // A string that parses as a Long is treated as an id, for example "10000".
                // Anything else, such as "ABC-12", throws NumberFormatException and is looked up
                // as a key.
                Long issueId = Long.valueOf(this.issueIdOrKey);
                issue = this.issueManager.getIssueObject(issueId);
            }
            catch (NumberFormatException nfe)
            {
                issue = this.issueManager.getIssueObject(this.issueIdOrKey);
            }
        }
        return issue;
    }

    /**
     * The resource that is used to get the available {@link AvailableAction} objects that are available on this
     * issue, for the current state and the current user.
     */
    public List<AvailableAction> getAvailableActions()
    {
        Map<Integer, ActionDescriptor> actions = loadAvailableActions(getIssue());
        List<AvailableAction> returnList = new ArrayList<AvailableAction>(actions.size());
        for (Map.Entry<Integer, ActionDescriptor> entry : actions.entrySet())
        {

            // The map key, the action id, becomes the string id. The display name honours any
            // override set in the workflow, and a blank description becomes null.
            AvailableAction action = new AvailableAction(entry.getKey().toString(), this.getWorkflowTransitionDisplayName(entry.getValue()),
                getWorkflowTransitionDescription(entry.getValue()));
            returnList.add(action);
        }

        return returnList;
    }

    /**
     * Loads available actions for the given issue.
     * 
     * @param issueObject the issue
     * @return a map from available action ids to action descriptors.
     */
    public Map<Integer, ActionDescriptor> loadAvailableActions(Issue issueObject)
    {
        final Project project = issueObject.getProjectObject();

        // LinkedHashMap keeps the order in which the workflow engine reports the action ids.
        final Map<Integer, ActionDescriptor> availableActions = new LinkedHashMap<Integer, ActionDescriptor>();

        Issue issueObject2;
        // An issue of this type is swapped for a fresh load by id, which then serves as both the
        // issue and the original issue. This branch skips the null workflow-id check below.
        if (issueObject instanceof DocumentIssueImpl)
        {
            issueObject2 = this.issueManager.getIssueObject(issueObject.getId());
            issueObject = issueObject2;
        }
        else
        {
            // The workflow id may be null if the issue has not been stored yet; no actions are available then.
            if (issueObject.getWorkflowId() == null)
            {
                log.warn("!!! Issue " + issueObject.getKey() + " has no workflow ID !!! ");
                return availableActions;
            }

            // For any other issue, the passed object stays the issue being evaluated, and a stored
            // copy is loaded only as the original issue.
            issueObject2 = this.issueManager.getIssueObject(issueObject.getId());

        }

        try
        {
            // The engine is made for the current user's name, so its conditions are evaluated for
            // that user.
            Workflow wf = getWorkflow();
            final WorkflowDescriptor wd = this.workflowManager.getWorkflow(issueObject).getDescriptor();

            // Inputs handed to the workflow conditions: the project key, the issue being evaluated
            // and its stored original.
            final Map<String, Object> inputs = new HashMap<String, Object>();
            inputs.put("pkey", project.getKey());
            inputs.put("issue", issueObject);
            inputs.put("originalissueobject", issueObject2);

            // Ids of the actions open from the issue's current workflow entry, before the
            // isAvailable filter.
            int[] actionIds = wf.getAvailableActions(issueObject.getWorkflowId(), inputs);

            for (int actionId : actionIds)
            {
                ActionDescriptor action = wd.getAction(actionId);

                // An id that the descriptor does not know is logged and skipped, so the rest of
                // the list is still built.
                if (action == null)
                {
                    log.error("State of issue [" + issueObject + "] has an action [id=" + actionId + "] which cannot be found in the workflow descriptor");
                }
                else if (isAvailable(action))
                {
                    availableActions.put(actionId, action);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure is logged, and the actions gathered so far are returned, so callers get
            // a possibly partial or empty map instead of an exception.
            log.error("Exception thrown while gettig avilable actions", e);
        }

        return availableActions;
    }

    /**
     * @param _httpVariablesProxy .
     * @return the list of operations that are available on the current task.
     */
    public List<AvailableOperation> getIssueOperations(HttpVariablesProxy _httpVariablesProxy)
    {

        final ApplicationUser currentUser = authContext.getUser();

        final List<AvailableOperation> operations = new ArrayList<AvailableOperation>();

        // The subclass builds the JiraHelper, which gives the link manager the request and issue
        // context for its conditions.
        JiraHelper jiraHelper = getJiraHelper(_httpVariablesProxy, getIssue());
        final List<SimpleLinkSection> sections =
            simpleLinkManager.getSectionsForLocation("opsbar-operations", UserCompatibilityHelper.toUser(currentUser), jiraHelper);

        // Each section of the operations bar is expanded to its links. Every link becomes one
        // operation with its label, URL and title, kept in section order, then link order.
        for (SimpleLinkSection section : sections)
        {
            final List<SimpleLink> links =
                simpleLinkManager.getLinksForSection(section.getId(), UserCompatibilityHelper.toUser(currentUser), jiraHelper);

            for (SimpleLink link : links)
            {
                AvailableOperation operation = new AvailableOperation(link.getLabel(), link.getUrl(), link.getTitle());
                operations.add(operation);
            }
        }

        return operations;
    }

    public AvailableActionsAndOperationsWrapper getActionsAndOperations(HttpVariablesProxy _httpVariablesProxy)
    {
        // A list that the flags exclude is sent back empty, not null.
        final List<AvailableAction> actions = new ArrayList<AvailableAction>();
        final List<AvailableOperation> operations = new ArrayList<AvailableOperation>();

        if (actionsIncluded)
        {
            actions.addAll(getAvailableActions());
        }
        if (operationsIncluded)
        {
            operations.addAll(getIssueOperations(_httpVariablesProxy));
        }

        // getIssue is served from the cache here, so the id and the key come from the same object
        // the lists were built for.
        return new AvailableActionsAndOperationsWrapper(getIssue().getId().toString(), getIssue().getKey(), i18n.getText("admin.issue.operations.view"),
            getAtlToken(_httpVariablesProxy), actions, operations);
    }

    /**
     * Gets the Workflow object for the current user.
     * 
     * @return a Workflow.
     */
    public Workflow getWorkflow()
    {
        ApplicationUser user = authContext.getUser();
        // An anonymous request has no user, so the workflow is made with a null user name.
        return this.workflowManager.makeWorkflow((user != null) ? user.getName() : null);
    }

    /**
     * Returns the workflow transition name to be displayed. Checks if there's an override in the
     * workflow
     * 
     * @param descriptor the workflow descriptor
     * @return the overridden name, if present, or else the original name
     */
    public String getWorkflowTransitionDisplayName(ActionDescriptor descriptor)
    {
        return WorkflowUtil.getWorkflowTransitionDisplayName(descriptor);
    }

    /**
     * Returns the workflow transition description to be displayed.
     * 
     * @param descriptor the workflow descriptor
     * @return the trimmed description, or null if it is empty
     */
    public String getWorkflowTransitionDescription(ActionDescriptor descriptor)
    {
        // trimToNull turns a blank description into null: "  " gives null, and " Close " gives
        // "Close".
        return StringUtils.trimToNull(WorkflowUtil.getWorkflowTransitionDescription(descriptor));
    }

    public String getAtlToken(HttpVariablesProxy httpVariablesProxy)
    {
        // A new XSRF token is generated from the request variables on each call.
        return XsrfTokenHelper.generateToken(httpVariablesProxy);
    }

}
