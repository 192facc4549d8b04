/*
 * REST-facing version of the worklog deletion action. deleteWorklog first loads the worklog once
 * through doDefaultOnce, then sets the estimate options, checks work permission, validates and
 * executes the deletion. Any general error messages are turned into a single exception.
 * deleteWorklogWithAutoAdjust is a shortcut that asks for automatic estimate adjustment. The
 * defaultDone flag is per-instance state, so a reused instance keeps the issue and worklog ids of
 * its first call. The redirect methods return fixed values, so the action never sends the caller
 * elsewhere.
 */
package fr.garbelia.myaatm.rest.logwork.action;

import com.atlassian.jira.bc.issue.comment.CommentService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.FeatureManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.jira.web.FieldVisibilityManager;
import com.atlassian.jira.web.HttpServletVariables;

import fr.garbelia.jira.common.users.UserCompatibilityHelper;
import fr.garbelia.myaatm.bc.issue.worklog.ExtendedWorklogService;
import fr.garbelia.myaatm.config.WorklogTypeManager;
import fr.garbelia.myaatm.issue.workers.WorkerManager;
import fr.garbelia.myaatm.issue.worklog.WorklogHelper;
import fr.garbelia.myaatm.web.action.issue.ExtendedDeleteWorklog;
import fr.garbelia.myaatm.worklogtype.WorklogTypeAccessor;

import java.util.Iterator;

/**
 * Worklog deletion action adapted for use from REST resources.
 */

public class ExtendedDeleteWorklogForREST extends ExtendedDeleteWorklog {

	private static final long serialVersionUID = 1L;

    /**
     * Set to true before doDefault runs, so a doDefault that throws is not retried on the same
     * instance.
     */
    protected boolean defaultDone = false;

    public ExtendedDeleteWorklogForREST(
            ExtendedWorklogService worklogService,
            CommentService commentService,
            ProjectRoleManager projectRoleManager,
            WorkerManager _workerManager,
            WorklogHelper _worklogHelper,
            IssueManager _issueManager,
            UserUtil userUtil,
            FeatureManager featureManager,
            FieldVisibilityManager _fieldVisibilityManager,
            FieldLayoutManager _fieldLayoutManager,
            RendererManager _rendererManager,
            WorklogManager _worklogManager,
            UserManager userManager
            ,WorklogTypeAccessor _worklogTypeAccessor
            ,WorklogTypeManager _worklogTypeManager
    ) {
		
		super(worklogService, commentService, projectRoleManager, _workerManager, _worklogHelper, userUtil, 
				_fieldVisibilityManager, _fieldLayoutManager,
                _rendererManager, _worklogManager, userManager
                ,_worklogTypeAccessor
                ,_worklogTypeManager
           );
	}

	/* Runs doDefault only once per action instance */
	protected String doDefaultOnce(Long _issueId, Long _worklogId) throws Exception {
	
    	// On the first call the ids are set before doDefault so that it sees them, and its result
    	// is returned. Later calls return null and change nothing.
    	if(!defaultDone) {
    		assertRequest(); 
			defaultDone = true;
   			setWorklogId(_worklogId);
   			setId(_issueId);

   			return doDefault();
		}
    	
    	return null;
    }

	private void assertRequest() {
		if(request == null) 
			request = ComponentAccessor.getComponent(HttpServletVariables.class).getHttpRequest();
	}

    /**
     * @param _issueId
     * @param _worklogId
     * @param _timeRemaining remaining time after worklog deletion as duration string ex. 3w 2d 1h 24m
     * @param _adjustEstimate
     * 
     * @throws Exception
     */
	public void deleteWorklog(Long _issueId, Long _worklogId, String _timeRemaining, 
			String _adjustEstimate) throws Exception {
		
		// The result is ignored. A second call on the same instance with other ids still acts on
		// the first issue and worklog.
		this.doDefaultOnce(_issueId, _worklogId);
		
        // _timeRemaining may be null, as deleteWorklogWithAutoAdjust passes it.
        setNewEstimate(_timeRemaining);
        setAdjustEstimate(_adjustEstimate);
        
		try {
		    // REST check
        	if(!isHasWorkPermission(getIssueObject())) {
    			throw new Exception(getText("admin.errors.issues.no.permission.to.log"));
    		}
		    
			doValidation();
		
			if(hasAnyErrors()) {
			    
			    // concatenated error messages
			    StringBuffer concatenedErrorMessages = new StringBuffer();
			    
			    // Only the general error messages are joined, untranslated and one per line; the
			    // field errors from getErrors are not read here.
			    Iterator iter = getErrorMessages().iterator();
			    while(iter.hasNext()) {
			        
			        String message = (String)iter.next();
			        
			        concatenedErrorMessages.append(message).append("\n");
			    }
			    
			    throw new Exception(concatenedErrorMessages.toString());
			}

			
			// Runs only when validation produced no errors.
			doExecute();
			
		} catch(Exception e) {
            // The exception is printed and rethrown unchanged, so the REST caller receives the
            // message built above.
            e.printStackTrace();
            throw e;
		}

	}

	/**
     * Deletes the worklog, adjusting the remaining estimate automatically.
     * 
     * @param _issueId
     * @param _worklogId
     *
     * @throws Exception
     */
	public void deleteWorklogWithAutoAdjust(Long _issueId, Long _worklogId) throws Exception {
	    // A null remaining time together with "auto" leaves the new estimate to the inherited
	    // action's automatic adjustment.
	    this.deleteWorklog(_issueId, _worklogId, null, "auto");
	}
	
	/**
	* Checks whether the logged-in user may log work on the issue.
	* 
	* @return permission result
	* @throws Exception 
	*/
	public boolean isHasWorkPermission(Issue _issue) 
			throws Exception {
		// Delegates to the extended worklog service, using the user taken from the compatibility
		// helper.
		boolean isHasWorkPermission = this.extendedWorklogService.isHasWorkPermission(_issue, getLoggedInApplicationUser());
		
		return isHasWorkPermission;
	}

    public ApplicationUser getLoggedInApplicationUser() {
        return UserCompatibilityHelper.getLoggedInApplicationUser();
    }
	
	/**
	 * @return the success result
	 */
    @Override
    protected String getRedirect() {
        // A fixed result instead of a page redirect once the deletion succeeds.
        return "success";
    }

	/* (non-Javadoc)
	 * @see webwork.action.Action#getRedirect(java.lang.String)
	 */
	public String getRedirect(String defaultUrl) {
		// Returns a fixed value whatever defaultUrl is, so no redirect URL is produced for REST
		// calls.
		return "none";
	}

}
