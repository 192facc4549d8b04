package fr.garbelia.myaatm.workflow.function;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueImpl;
import com.atlassian.jira.user.ApplicationUser;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.util.TextUtils;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.WorkflowContext;
import com.opensymphony.workflow.WorkflowException;

import fr.garbelia.myaatm.issue.workers.WorkerManager;

import java.util.Map;

/**
 * 
 * This class is an abstract class used by other classes such as "StartWorkingFunctionProvider" or "StopWorkingFunctionProvider".
 * It provides the minimal tools to work with the issue.
 *
 */
public abstract class AbstractWorkingFunctionProvider implements FunctionProvider {

	/**
	 * Issue and user are instance fields set by each execute call, so subclasses must read them
	 * only after calling the parent execute.
	 */
	protected final WorkerManager workerManager;
	/** The current issue state */
	protected Issue issue;
	/** The current user */
	protected ApplicationUser user;
	
	/**
	 * Constructor
	 * @param _workerManager The workerManager injection (Spring dependency injection for JIRA)
	 */
	public AbstractWorkingFunctionProvider(WorkerManager _workerManager) {
		this.workerManager = _workerManager;
	}

	/** @{inheritDoc} */
	@Override
	public void execute(Map transientVars, Map args, PropertySet ps) throws WorkflowException {
		
		// The workflow engine puts the context and the issue in the transient variables; the issue
		// is cast to the concrete implementation.
		WorkflowContext context = (WorkflowContext) transientVars.get("context");
		this.issue = (IssueImpl) transientVars.get("issue");
		String username = (String) args.get("username");

        // An explicit "username" argument wins; when it is missing or empty, the user who fired
        // the transition is used.
        if (!TextUtils.stringSet(username)) {
            username = context.getCaller();
        }

        /** Get the current user */
		this.user = ComponentAccessor.getUserManager().getUserByName(username);
		// Stops the transition when no user matches the name, so subclasses never receive a null
		// user.
		if (user == null) {
			throw new WorkflowException("The user "+username+" is unknown ...");
		}
	}
}
