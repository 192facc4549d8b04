/*
 * REST-facing version of the worklog update action. Each public entry point first calls
 * doDefaultOnce, which loads the existing worklog for the given issue and worklog ids. It then
 * fills the inherited fields and runs the permission check, validation and execution, raising one
 * exception that holds every error message. updateWorklog can either replace the time spent or add
 * to and subtract from it, using DateUtilsHelper to convert between duration strings and numbers.
 * increaseWorklog keeps the stored worklog's date, comment, level and type, changes only the time,
 * and first checks that the worklog is still updatable. The defaultDone flag ties an instance to
 * the first worklog it loaded.
 */
package fr.garbelia.myaatm.rest.logwork.action;

import com.garbelia.jira.common.workflow.bc.WorkflowController;
import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.issue.comment.CommentService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.FeatureManager;
import com.atlassian.jira.datetime.DateTimeStyle;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.jira.web.FieldVisibilityManager;
import com.atlassian.jira.web.HttpServletVariables;

import fr.garbelia.commons.date.DateUtilsHelper;
import fr.garbelia.myaatm.bc.issue.worklog.ExtendedWorklogService;
import fr.garbelia.myaatm.config.WorklogTypeManager;
import fr.garbelia.myaatm.issue.workers.WorkerManager;
import fr.garbelia.myaatm.issue.worklog.WorklogHelper;
import fr.garbelia.myaatm.web.action.issue.ExtendedUpdateWorklog;
import fr.garbelia.myaatm.worklog.WorklogFieldManager;
import fr.garbelia.myaatm.worklogtype.WorklogTypeAccessor;

import java.util.Date;
import java.util.Iterator;

/**
 * Worklog update action adapted for use from REST resources.
 */

public class ExtendedUpdateWorklogForREST extends ExtendedUpdateWorklog {
	
	private static final long serialVersionUID = 1L;

    protected boolean defaultDone = false;
    
    /**
     * Used only when doReplace is false, to turn duration strings into numbers and back.
     */
    protected DateUtilsHelper dateUtilsHelper;
	
	public ExtendedUpdateWorklogForREST(ExtendedWorklogService extendedWorklogService,
			CommentService commentService,
			ProjectRoleManager projectRoleManager, WorkerManager _workerManager,
			WorklogHelper _worklogHelper, IssueManager _issueManager,
			WorkerManager workerManager, WorkflowController _workflowController,
			DateUtilsHelper _dateUtilsHelper, UserManager _userManager,
			FieldVisibilityManager _fieldVisibilityManager, FieldLayoutManager _fieldLayoutManager,
			RendererManager _rendererManager, UserUtil _userUtil, FeatureManager featureManager,
            WorklogTypeAccessor _worklogTypeAccessor,
            WorklogTypeManager _worklogTypeManager,
            WorklogFieldManager _worklogFieldManager) {
		
		super(extendedWorklogService, commentService,
				projectRoleManager, _worklogHelper, _userManager,
				workerManager, _workflowController, _fieldVisibilityManager, _fieldLayoutManager, _rendererManager, _userUtil, featureManager, _worklogTypeAccessor,
                _worklogTypeManager, _worklogFieldManager);
		
		this.dateUtilsHelper = _dateUtilsHelper;
	}

	/* Runs doDefault only once per action instance */
	protected String doDefaultOnce(Long _issueId, Long _worklogId) throws Exception {
    
		// The flag is set before doDefault, so a failing load is not retried. The ids are set
		// before doDefault so that it sees them, and later calls return null without reloading.
		if(!this.defaultDone) {
			this.assertRequest();
    		this.defaultDone = true;
   			this.setWorklogId(_worklogId);
   			this.setId(_issueId);
    	
   			return doDefault();
		}
		
    	return null;
    }
	
	private void assertRequest() {
		if(this.request == null) 
			this.request = ComponentAccessor.getComponent(HttpServletVariables.class).getHttpRequest();
	}


	/**
	 * Does the default action to load the worklog object, then validates
	 * and applies the update. When doReplace is false, _timeLogged is added
	 * to the current time spent, or subtracted if it contains a '-'.
	 *
	 * @throws Exception may contain exception message
	 */
	public void updateWorklog(Long _issueId, Long _worklogId, String _timeLogged,
			Date _timePerformed, String _comment,
			String _commentLevel, Integer _worklogType,
			String _timeRemaining, String _adjustEstimate,
			boolean doReplace) throws Exception {
	    
	    // Starts as the given string and is replaced by a computed total when doReplace is false.
	    String timeLogged = _timeLogged;
	    
		// Must run before the arithmetic below, because it loads issueWorklog, whose current time
		// spent is read there.
		this.doDefaultOnce(_issueId, _worklogId);
	
		if(!doReplace) {
		    // A '-' anywhere in the string makes the whole parsed duration negative. A null
		    // _timeLogged throws NullPointerException here.
		    int signPos = _timeLogged.indexOf('-');
		    int signOfTimmeLogged = (signPos >= 0) ? -1 : 1;

		    long addedTimeSpent = dateUtilsHelper.getDuration(_timeLogged) * signOfTimmeLogged;
		    // Example: with 2h already spent, "30m" gives 2h30m. With "-3h" the sum would be -1h,
		    // so the next line clamps it to zero.
		    long period = this.issueWorklog.getTimeSpent() + addedTimeSpent;
		    period = (period < 0) ? 0 : period;
		    // The total is turned back into a short duration string, because the inherited setter
		    // takes the string form.
		    timeLogged = dateUtilsHelper.getShortPrettyDuration(period);
		}
		
		Long issueId = _issueId.longValue();
	    // The Date is formatted in the date-time picker style, the same style the create action
	    // parses, because the inherited setStartDate takes a string.
	    String timePerformed = getDateTimeFormatter().withStyle(DateTimeStyle.DATE_TIME_PICKER).format(_timePerformed);
		
		setId(issueId);
        setComment(_comment);
        setCommentLevel(_commentLevel);
        setTimeLogged(timeLogged);
        setWorklogTypeId(_worklogType); 
        
	    setStartDate(timePerformed);

        setNewEstimate(_timeRemaining);
        setAdjustEstimate(_adjustEstimate);
        
        try {
            // Permission is checked before validation, so an unauthorised user gets only the
            // permission message.
            if(!isHasWorkPermission(getIssueObject())) {
                throw new Exception(getText("admin.errors.issues.no.permission.to.log"));
            }

        	doValidation();
		
        	if(hasAnyErrors()) {
			    
			    // concatenated error messages
			    StringBuffer concatenedErrorMessages = new StringBuffer();
			    // General messages come first, then the field error values, each as stored and on
			    // its own line.
			    Iterator iter = getErrorMessages().iterator();
			    while(iter.hasNext()) {
			        
			        String message = (String)iter.next();
			        concatenedErrorMessages.append(message).append("\n");
			    }
		    
			    iter = getErrors().values().iterator();
                while(iter.hasNext()) {
                    
                    String message = (String)iter.next();
                    concatenedErrorMessages.append(message).append("\n");
                }
                
			    throw new Exception(concatenedErrorMessages.toString());
			}
        	
        	// Runs only when no validation errors were recorded.
        	doExecute();
		
        } catch(Exception e) {
            e.printStackTrace();
            throw e;
        }
	}
	
	/*
	 * Replaces the time logged; _portletConfigId is not used.
	 */
	public void updateWorklog(Long _portletConfigId, Long _issueId, Long _worklogId, String _timeLogged,
			Date _timePerformed, String _comment, String _commentLevel,
			Integer _worklogType, String _timeRemaining, String _adjustEstimate) throws Exception {
		
		doDefaultOnce(_issueId, _worklogId);
		
		updateWorklog(_issueId, _worklogId, _timeLogged, _timePerformed, _comment, _commentLevel, 
		        _worklogType, _timeRemaining, _adjustEstimate ,true);
	}
	
	/**
	 * increases timeLogged
     * 
     * @throws Exception may contain exception message 
     */
	public void increaseWorklog(Long _issueId, Long _worklogId, String _timeLogged,
	        boolean doReplace) throws Exception {
		
		// Must run first, since issueWorklog and getIssueWorklog below depend on the loaded
		// worklog.
		this.doDefaultOnce(_issueId, _worklogId);

		JiraServiceContext jiraServiceContext = getJiraServiceContext();

    	try {
    		if(!isHasWorkPermission(getIssueObject())) {
    			throw new Exception(getText("admin.errors.issues.no.permission.to.log"));
    		}

            // A worklog the service reports as not updatable is refused before any field is
            // changed.
            if(!this.extendedWorklogService.isWorklogUpdatable(jiraServiceContext, getIssueWorklog())) {
                throw new Exception(getText("portlet.fastworklog.non.updatable"));
            }
            
            // Passes back the stored date, comment, group level and type, so only the time
            // changes. The remaining estimate is null and the adjustment is "auto".
            updateWorklog(_issueId, _worklogId, _timeLogged, this.issueWorklog.getTimestampPerformed(),
                    this.issueWorklog.getComment(), this.issueWorklog.getGroupLevel(),
                    this.issueWorklog.getWorklogTypeId(), null, "auto", doReplace);
            
    	} catch(Exception e) {
            e.printStackTrace();
    		throw e;
    	}
		
	}
	
	/**
	* Checks whether the logged-in user may log work on the issue.
	* 
	* @return permission result
	* @throws Exception 
	*/
	public boolean isHasWorkPermission(Issue _issue) 
			throws Exception {
		// Delegates to the extended worklog service with the current logged-in user.
		boolean isHasWorkPermission = this.extendedWorklogService.isHasWorkPermission(_issue, getLoggedInApplicationUser());
		return isHasWorkPermission;
	}
	
    /**
     * @return the success result
     */
    @Override
    protected String getRedirect() {
        // A fixed result instead of a page redirect once the update succeeds.
        return "success";
    }

    /* (non-Javadoc)
     * @see webwork.action.Action#getRedirect(java.lang.String)
     */
    public String getRedirect(String defaultUrl) {
        // Returns a fixed value whatever defaultUrl is, so REST calls never get a redirect URL.
        return "none";
    }

}
