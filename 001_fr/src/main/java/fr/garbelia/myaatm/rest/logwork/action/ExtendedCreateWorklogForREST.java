/*
 * Wraps the web worklog-creation action so that a REST caller can log work on an issue with one
 * method call. addWorklog takes plain arguments and fills the inherited action fields through
 * their setters. It then runs the permission check, validation and execution, in that order.
 * Collected errors are folded into a single exception message, so the caller sees failure as an
 * exception rather than a page. The start date is kept as a Date in parsedStartDate, set either
 * directly or by parsing a date-picker string. When the action was not built by the web layer, the
 * HTTP request is taken from the current servlet context.
 */
package fr.garbelia.myaatm.rest.logwork.action;

import com.garbelia.jira.common.workflow.bc.WorkflowController;
import com.atlassian.jira.bc.issue.comment.CommentService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.FeatureManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.datetime.DateTimeStyle;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.roles.ProjectRoleManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.jira.web.FieldVisibilityManager;
import com.atlassian.jira.web.HttpServletVariables;
import com.atlassian.jira.workflow.WorkflowManager;

import fr.garbelia.jira.common.users.UserCompatibilityHelper;
import fr.garbelia.myaatm.bc.issue.worklog.ExtendedWorklogService;
import fr.garbelia.myaatm.config.WorklogTypeManager;
import fr.garbelia.myaatm.issue.workers.WorkerManager;
import fr.garbelia.myaatm.issue.worklog.WorklogHelper;
import fr.garbelia.myaatm.web.action.issue.ExtendedCreateWorklog;
import fr.garbelia.myaatm.worklog.WorklogFieldManager;
import fr.garbelia.myaatm.worklogtype.WorklogTypeAccessor;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Worklog creation action adapted for use from REST resources.
 */

public class ExtendedCreateWorklogForREST extends ExtendedCreateWorklog {

	private static final long serialVersionUID = 1L;

    // null when a null start date string is set, current date when a null Date is set
    private Date parsedStartDate;

	public ExtendedCreateWorklogForREST(
            ExtendedWorklogService _extendedWorklogService,
            CommentService commentService,
			ProjectRoleManager projectRoleManager, WorkerManager workerManager, 
			WorklogHelper worklogHelper, 
			ApplicationProperties applicationProperties,
			WorkflowManager workflowManager,
            FieldVisibilityManager _fieldVisibilityManager,
            FieldLayoutManager _fieldLayoutManager, RendererManager _rendererManager,
            UserManager userManager, JiraAuthenticationContext authenticationContext, 
            UserUtil userUtil, FeatureManager featureManager,
            WorklogTypeAccessor _worklogTypeAccessor, WorkflowController _workflowController,
            WorklogTypeManager _worklogTypeManager, WorklogFieldManager _worklogFieldManager) {
		
		super(_extendedWorklogService, commentService, projectRoleManager, workerManager,
                worklogHelper,
				applicationProperties, workflowManager, _fieldVisibilityManager,
                _fieldLayoutManager,
				_rendererManager, userManager, authenticationContext, userUtil,
                featureManager, _worklogTypeAccessor, _workflowController,
                _worklogTypeManager, _worklogFieldManager);
	}

    /**
     * @param _issueId
     * @param _timeLogged as duration string ex. 3w 2d 1h 24m
     * @param _startDate
     * @param _comment
     * @param _commentLevel restricted level
     * @param _worklogType worklog type
     * @param _timeRemaining as duration string ex. 3w 2d 1h 24m
     * @param _adjustEstimate
     * @throws Exception  may contain exception message 
     */
	public void addWorklog(String _issueId, String _timeLogged,
			Date _startDate, String _comment, String _commentLevel, Integer _worklogType,
			String _timeRemaining, String _adjustEstimate
			) throws Exception {
		// The request field must be filled before any setter or validation runs; when it is still
		// null it is fetched from the current servlet context.
		assertRequest();
		
		// Long.valueOf throws NumberFormatException for a null or non-numeric id, and this happens
		// before the try block, so that exception is neither printed nor wrapped.
		Long issueId = Long.valueOf(_issueId);
		
		setId(issueId);
	    setComment(_comment);
        setCommentLevel(_commentLevel);
        setTimeLogged(_timeLogged);
        setWorklogTypeId(_worklogType);
        // A null _startDate goes through setParsedStartDate, so the worklog starts at the moment
        // the request is handled.
        setParsedStartDate(_startDate);
        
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
			    
			    // General error messages are passed through getText for translation and end with a
			    // newline, so each error sits on its own line; one general error plus one field
			    // error gives a two-line message.
			    Iterator iter = getErrorMessages().iterator();
			    while(iter.hasNext()) {
			        
			        String message = (String)iter.next();
			        
	                // translate
	                String translatedMessage = getText(message);
	                concatenedErrorMessages.append(translatedMessage).append("\n");
			    }

			    // Field errors are map values appended as they are, without translation, after all
			    // general messages.
			    Iterator iter1 = getErrors().entrySet().iterator();
			    while(iter1.hasNext()) {
			        
                    Map.Entry entry = (Map.Entry)iter1.next();

	                concatenedErrorMessages.append(entry.getValue().toString()).append("\n");
			    }
			    
			    throw new Exception(concatenedErrorMessages.toString());
			}
		
			// doExecute is reached only when validation left no errors.
			doExecute();
		
		} catch(Exception e) {
		    // Every exception from the block, including the ones built above, is printed and then
		    // rethrown unchanged to the REST caller.
		    e.printStackTrace();
		    throw e;
		}
	}

	private void assertRequest() {
		if(request == null) 
			request = ComponentAccessor.getComponent(HttpServletVariables.class).getHttpRequest();
	}
	
	/* (non-Javadoc)
	 * @see webwork.action.Action#getRedirect(java.lang.String)
	 */
	public String getRedirect(String defaultUrl) {
		// Returns a fixed result whatever defaultUrl is, so no redirect URL reaches a REST
		// response.
		return "none";
	}

    @Override
	public void setStartDate(final String startDate) {
		// The inherited string is kept, and the same string is also parsed with the current user's
		// date-time picker format so that parsedStartDate matches it; a parse failure propagates
		// to the caller.
		super.setStartDate(startDate);
		DateTimeFormatterFactory dateTimeFormatterFactory = ComponentAccessor.getComponent(DateTimeFormatterFactory.class);
        parsedStartDate = (startDate == null) ? null : dateTimeFormatterFactory.formatter().withStyle(DateTimeStyle.DATE_TIME_PICKER).parse(startDate);
	}

    protected Date getParsedStartDate() {
    	return parsedStartDate;
    }

    /**
     * Sets the start date directly; a null value means the current date.
     * 
     * @param _parsedStartDate 
     */
    public void setParsedStartDate(Date _parsedStartDate) {

        // The current time is read at the moment of the call, not when the worklog is saved.
        if(_parsedStartDate == null) {
            parsedStartDate = new Date();
        } else {
            parsedStartDate = _parsedStartDate;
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
		// The check goes to the extended worklog service with the user returned by the overridden
		// getLoggedInApplicationUser.
		boolean isHasWorkPermission = this.extendedWorklogService.isHasWorkPermission(_issue, getLoggedInApplicationUser());
		
		return isHasWorkPermission;
	}
	
	@Override
	public ApplicationUser getLoggedInApplicationUser() {
        // Overridden so that every user lookup in this action goes through the compatibility
        // helper.
        return UserCompatibilityHelper.getLoggedInApplicationUser();
    }

}
