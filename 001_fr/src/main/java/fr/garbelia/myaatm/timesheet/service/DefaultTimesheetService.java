/*
 * Keeps timesheets as issues in a dedicated project and moves worklogs through the statuses
 * Created, To review, To validate and Validated. Queries go through the OfBiz delegator against
 * the "ViewTimesheetWorklogs" entity. Filter builders turn a timesheet's owner and date range,
 * plus optional worklog ids and statuses, into condition lists that getWorklogs or
 * getFilteredTimesheetIds then run. The status setters pass the converted results to
 * extendedWorklogService. getTimesheet computes a period's bounds from a TimesheetConfig, and
 * findTimesheet returns the matching issue or creates one as a Jira administrator. Approval
 * queries are limited to projects where the user holds the approve-worklog plugin permission.
 */
package fr.garbelia.myaatm.timesheet.service;

import com.garbelia.jira.common.workflow.autotransition.AutoTransitionManager;
import com.garbelia.jira.issue.field.IssueFieldAccessor;
import com.garbelia.jira.issue.index.IndexServiceProxy;
import com.garbelia.jira.issue.search.IssueSearchResults;
import com.atlassian.core.ofbiz.CoreFactory;
import com.atlassian.core.util.collection.EasyList;
import com.atlassian.core.util.map.EasyMap;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.exception.CreateException;
import com.atlassian.jira.exception.DataAccessException;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueConstant;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.issue.IssueFieldUpdateException;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.index.IndexException;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.jira.util.ImportUtils;
import com.atlassian.jira.util.ParameterUtils;
import com.atlassian.jira.web.bean.I18nBean;
import com.atlassian.jira.workflow.WorkflowManager;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import fr.garbelia.commons.date.RelativeDatetools;
import fr.garbelia.jira.alkpf.factory.constants.ConstantsMappingManager;
import fr.garbelia.jira.alkpf.factory.exception.FactoryException;
import fr.garbelia.jira.common.users.UserCompatibilityHelper;
import fr.garbelia.jira.permission.PluginPermissionManager;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.autotransition.DefaultAutoTransitionComponentAccessor;
import fr.garbelia.myaatm.bc.issue.worklog.ExtendedWorklogService;
import fr.garbelia.myaatm.issue.worklog.IssueWorklog;
import fr.garbelia.myaatm.permissions.CustomPermission;
import fr.garbelia.myaatm.timesheet.IssueActionsAndOrOperations;
import fr.garbelia.myaatm.timesheet.Timesheet;
import fr.garbelia.myaatm.timesheet.TimesheetActionsAwareWorklog;
import fr.garbelia.myaatm.timesheet.TimesheetImpl;
import fr.garbelia.myaatm.timesheet.exception.TimesheetException;
import fr.garbelia.myaatm.timesheet.scheme.TimesheetConfig;
import fr.garbelia.myaatm.timesheet.scheme.TimesheetSchemeManager;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Predicate;
import org.ofbiz.core.entity.EntityCondition;
import org.ofbiz.core.entity.EntityConditionList;
import org.ofbiz.core.entity.EntityExpr;
import org.ofbiz.core.entity.EntityFindOptions;
import org.ofbiz.core.entity.EntityListIterator;
import org.ofbiz.core.entity.EntityOperator;
import org.ofbiz.core.entity.GenericDelegator;
import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;
import org.ofbiz.core.util.UtilMisc;

public class DefaultTimesheetService extends AbstractTimesheetService implements TimesheetService {
	private static final Logger log = Logger.getLogger(DefaultTimesheetService.class);

	protected final JiraAuthenticationContext authenticationContext;
    protected WorkflowManager workflowManager;
	protected ExtendedWorklogService extendedWorklogService;
	protected CustomFieldManager customFieldManager;
	protected ConstantsManager constantsManager;
	protected ProjectManager projectManager;	
	protected IssueManager issueManager;
	protected IssueFactory issueFactory;
	protected AutoTransitionManager autoTransitionManager;
	protected ConstantsMappingManager constantsMappingManager;
	
	/**
	 * Cached Timesheet issue type, set by getTimesheetIssueType on the first successful lookup;
	 * while no such type exists it stays null and each call looks again.
	 */
	private IssueType issueType;
	
	/**
	 * Built lazily by getWorklogStatusIcons, mapping the four worklog status names to image file
	 * names.
	 */
	private Map worklogStatusIcons = null;
	private TimesheetSchemeManager timesheetSchemeManager;
	private PluginPermissionManager pluginPermissionManager;
	
	/**
	 * Only the auto-transition manager is pulled out of its accessor here, once; every other
	 * collaborator is stored as given.
	 */
	public DefaultTimesheetService(ExtendedWorklogService _extendedWorklogService
			,CustomFieldManager _customFieldManager,ConstantsManager _constantsManager
			,ProjectManager _projectManager,IssueManager _issueManager
			,DefaultAutoTransitionComponentAccessor _autoTransitionComponentAccessor,IssueFactory _issueFactory
			,TimesheetSchemeManager _timesheetSchemeManager,ConstantsMappingManager _constantsMappingManager
			,PluginPermissionManager _pluginPermissionManager,WorkflowManager _workflowManager 
			,JiraAuthenticationContext _authenticationContext) {
		this.extendedWorklogService = _extendedWorklogService;
		this.customFieldManager = _customFieldManager;
		this.constantsManager = _constantsManager;
		this.projectManager = _projectManager;
		this.issueManager = _issueManager;
		this.autoTransitionManager = _autoTransitionComponentAccessor.getAutoTransitionManager();
		this.issueFactory = _issueFactory;
		this.timesheetSchemeManager = _timesheetSchemeManager;
		this.pluginPermissionManager = _pluginPermissionManager;
		this.constantsManager = _constantsManager ;
		this.constantsMappingManager = _constantsMappingManager;
		this.authenticationContext = _authenticationContext;
		this.workflowManager = _workflowManager;
	}
	
	public IssueActionsAndOrOperations getActions(String _issueId){
		// Each call builds a new actions object for the given issue id in NO_WORKLOG_ONLY mode;
		// nothing is cached between calls.
		TimesheetActionsAwareWorklog tsActions =  new TimesheetActionsAwareWorklog(authenticationContext,issueManager, workflowManager,_issueId,TimesheetActionsAwareWorklog.NO_WORKLOG_ONLY);
		return tsActions;
		
		
	}
	/** Mapping Status -> Icon to convert Worklog Status into icon in Timesheet display **/
	private Map getWorklogStatusIcons(){
		// The first call fills the map and later calls reuse the same instance.
		if (worklogStatusIcons == null){
			worklogStatusIcons = new HashMap();
			worklogStatusIcons.put("Created","created.png");
			worklogStatusIcons.put("To validate","toValidate.png");
			worklogStatusIcons.put("To review","toReview.png");
			worklogStatusIcons.put("Validated","validated.png");
		}
		return worklogStatusIcons;
	}
	/** Get url to icon for specified Worklog Status **/
	public String getWorklogStatusIconUrl(String _statusName, String _iconMode) {
		String statusImg = (String) getWorklogStatusIcons().get(_statusName);
		// Example: status "Validated" with mode "small" gives
		// ".../worklogstatus/small/validated.png" under the plugin's TimesheetCSS resource path;
		// the mode string is inserted as a folder name.
		String path = "download/resources/fr.garbelia.minyaa.jira-plugin-minyaa-time:TimesheetCSS/timesheet.images/worklogstatus/"+_iconMode+"/"+statusImg;
		return path;
	}
	/** Get url to small icon for specified Worklog Status **/
	public String getSmallWorklogStatusIconUrl(String _statusName){
		return getWorklogStatusIconUrl(_statusName,"small");
	}
	/** Created worklog exists if there is a least one worklog in Created status (worklogStatus) */
	public boolean hasCreatedWorklog(Issue _issue) throws TimesheetException{
		boolean value = hasWorklogInStatus(_issue,"Created");
		return value;
	}
	/** To Review worklog exists if there is a least one worklog in To review status (worklogStatus) */
	public boolean hasToReviewWorklog(Issue _issue) throws TimesheetException{
		boolean value = hasWorklogInStatus(_issue,"To review");
		return value;
	}
	/** To Validate worklog exists if there is a least one worklog in To validate status (worklogStatus)*/
	public boolean hasToValidateWorklog(Issue _issue) throws TimesheetException{
		boolean value = hasWorklogInStatus(_issue,"To validate");
		return value;
	}
	public boolean hasValidatedWorklog(Issue _issue) throws TimesheetException{
		boolean value = hasWorklogInStatus(_issue,"Validated");
		return value;
	}
	
	public boolean hasUnvalidatedWorklog(Issue _issue) throws TimesheetException{
		// Null ids mean no restriction on worklog ids, and the three non-validated statuses are
		// combined with OR. The null-status flag is false here, so worklogs with no status at all
		// do not count.
		boolean value = hasWorklogInStatus(_issue,(List)null,EasyList.build("Created","To review","To validate"));
		return value;
	}
	
	public boolean hasWorklogInStatus(Issue _issue, String _status) throws TimesheetException {
		return hasWorklogInStatus(_issue, (List) null, EasyList.build(_status));
	}
	/**
	 * Builds the filter from the issue's timesheet (owner, start, end), then loads and converts
	 * every matching worklog just to test whether the list is non-empty, so the cost grows with
	 * the number of matches.
	 */
	public boolean hasWorklogInStatus(Issue _issue, List _worklogIds, List _statuses) throws TimesheetException {
		boolean hasWorklogInStatus = false;

		List filteringExprs = getTimesheetFilteringExpr(_issue, _worklogIds, _statuses);
		List timesheetWorklogs = getTimesheetWorklogs(filteringExprs);
		hasWorklogInStatus = timesheetWorklogs.size() > 0;
			
		return hasWorklogInStatus;
	}
	public void setAllToValidate(Issue _issue) throws TimesheetException {
		// With both ids and statuses null, every worklog of the owner inside the timesheet's date
		// range moves to To validate, including already Validated ones.
		List filteringExprs = getTimesheetFilteringExpr(_issue, (List)null, (List)null);
		List timesheetWorklogs = getTimesheetWorklogs(filteringExprs);
		updateWorklogStatus(timesheetWorklogs, "To validate");
	}

	public void setAllNotValidatedToValidate(Issue _issue) throws TimesheetException {
		setNotValidatedToValidate(_issue, (List)null);
	}
	
	public void setAllCreatedToValidate(Issue _issue) throws TimesheetException {
		// The trailing true also matches worklogs whose status is null, so worklogs that never had
		// a status move to To validate along with Created ones.
		List filteringExprs = getTimesheetFilteringExpr(_issue, (List)null, EasyList.build("Created"), true);
		List timesheetWorklogs = getTimesheetWorklogs(filteringExprs);
		updateWorklogStatus(timesheetWorklogs, "To validate");
	}
	
	
	public void setAllToReviewToValidate(Issue _issue) throws TimesheetException {
		List filteringExprs = getTimesheetFilteringExpr(_issue, (List)null, EasyList.build("To review"));
		List timesheetWorklogs = getTimesheetWorklogs(filteringExprs);
		updateWorklogStatus(timesheetWorklogs, "To validate");
	}
	
	/**
	 * Only the listed ids that are currently To validate change; listed ids in any other status
	 * are skipped without error.
	 */
	public void setToValidateValidated(Issue _issue, List _worklogIds) throws TimesheetException {
		List filteringExprs = getTimesheetFilteringExpr(_issue, _worklogIds, EasyList.build("To validate"));
		List timesheetWorklogs = getTimesheetWorklogs(filteringExprs);
		updateWorklogStatus(timesheetWorklogs, "Validated");
	}
	
	public void setReviewedValidated(Issue _issue, List _worklogIds) throws TimesheetException {
		List filteringExprs = getTimesheetFilteringExpr(_issue, _worklogIds, EasyList.build("To validate","To review"));
		List timesheetWorklogs = getTimesheetWorklogs(filteringExprs);
		updateWorklogStatus(timesheetWorklogs, "Validated");
	}
	
	public void setNotValidatedToValidate(Issue _issue, List _worklogIds) throws TimesheetException {
		// Covers Created, To review and null-status worklogs. With null ids (as
		// setAllNotValidatedToValidate passes) it applies to the whole timesheet.
		List filteringExprs = getTimesheetFilteringExpr(_issue, _worklogIds, EasyList.build("Created","To review"),true);
		List timesheetWorklogs = getTimesheetWorklogs(filteringExprs);
		updateWorklogStatus(timesheetWorklogs, "To validate");
	}
	
	public void setToValidateToReview(Issue _issue, List _worklogIds) throws TimesheetException {
		List filteringExprs = getTimesheetFilteringExpr(_issue, _worklogIds, EasyList.build("To validate"));
		List timesheetWorklogs = getTimesheetWorklogs(filteringExprs);
		updateWorklogStatus(timesheetWorklogs, "To review");
	}
	
	protected List getTimesheetFilteringExpr(Issue _issue, List _worklogIds, List _worklogStatuses) throws TimesheetException {
		return getTimesheetFilteringExpr(_issue, _worklogIds, _worklogStatuses, false);
	}
	/**
	 * Returns a mutable list of conditions that getWorklogs later combines with AND. Example:
	 * statuses [Created, To review] with the null flag set gives author = owner key, startdate
	 * between the bounds, and (worklogStatus IN (Created, To review) OR worklogStatus = null).
	 */
	protected List getTimesheetFilteringExpr(Issue _issue
			,List _worklogIds
			,List _worklogStatuses
			,boolean _includeNullStatuses) throws TimesheetException {
		List filteringExprs = null;
		
		List filteringStatusExprs = null;

		try {
			// The timesheet issue supplies the owner and the inclusive date bounds; any failure
			// from here on comes back as a TimesheetException.
			Timesheet timesheet = new TimesheetImpl(_issue);

			filteringExprs = addQueryParams(timesheet.getOwner(), timesheet.getStartDate(),
					timesheet.getEndDate());
			
            if(_worklogIds != null){
    			EntityExpr worklogIdsExpr = new EntityExpr("id", EntityOperator.IN, _worklogIds);
    			filteringExprs.add(worklogIdsExpr);
			}
            
			// WorklogStatus
			filteringStatusExprs = new ArrayList();
            if(_worklogStatuses != null){
    			EntityExpr worklogStatusesExpr = new EntityExpr("worklogStatus", EntityOperator.IN, _worklogStatuses);
    			filteringStatusExprs.add(worklogStatusesExpr);
			}
			if (_includeNullStatuses) {
				EntityExpr worklogStatusesExpr = new EntityExpr("worklogStatus", EntityOperator.EQUALS, null);
				filteringStatusExprs.add(worklogStatusesExpr);
			}
			// When neither statuses nor the null flag are given, no OR group is added at all, so
			// the query has no status restriction.
			if(!filteringStatusExprs.isEmpty())
				filteringExprs.add(new EntityConditionList(filteringStatusExprs, EntityOperator.OR));

			return filteringExprs;
		} catch (Exception e) {
			e.printStackTrace();
			throw new TimesheetException("getTimesheetFilteringExpr failed ...",e);
		}

	}	
	
	public List getTimesheetWorklogs(Issue _issue, boolean _asApprover) throws TimesheetException {
		// The list is mutable, which lets the approver's project condition be appended to it.
		List filteringExprs = getTimesheetFilteringExpr(_issue, (List)null, (List)null); // all

		if (_asApprover) {
			ApplicationUser approver = ComponentAccessor.getJiraAuthenticationContext().getUser();
			// Narrows the result to projects the current user may approve; this throws when that
			// user may approve none.
			filteringExprs.addAll(getApprovableFilteringExpr(approver));
		}
		
		List timesheetWorklogs = getTimesheetWorklogs(filteringExprs);

		return timesheetWorklogs;
	}
	
	/**
	 * Each worklog is updated separately. A failure stops the loop and leaves the worklogs already
	 * processed in their new status.
	 */
	public void updateWorklogStatus(List _timesheetWorklogs,String _worklogStatus) throws TimesheetException {
		try {
			for (Iterator iterator = _timesheetWorklogs.iterator(); iterator.hasNext();) {
				IssueWorklog issueWorklog = (IssueWorklog) iterator.next();
				extendedWorklogService.updateWorklogStatus(issueWorklog.getId(),_worklogStatus);
			}
		} catch (Exception e) {
			e.printStackTrace();
	    	throw new TimesheetException("Worklog Status Update fails ...",e);
		}		
	}
	
	/**
	 * @param _approver
	 * @return List of filtering Criteria
	 * @throws TimesheetException if the approver may approve on no project
	 */
	protected List getApprovableFilteringExpr(ApplicationUser _approver) throws TimesheetException{
		List filteringExprs = new ArrayList();
		
		Collection<Long> projectIds = getApprovableProjectIds(_approver);

		// Checked before building the IN condition, so callers never get a condition with an empty
		// id list.
		if (projectIds.isEmpty()) {
			throw new TimesheetException("User [" + _approver.getDisplayName() + "] has not Approval Permission for any Project.");
		}
		
		EntityExpr onProjectsExpr = new EntityExpr("projectId", EntityOperator.IN, projectIds);		
		
		filteringExprs.add(onProjectsExpr);

		return filteringExprs;
	}	
	
	protected List getTimesheetFilteringExpr(Timesheet _timesheetCriteria, boolean _showValidated) throws TimesheetException {
		return getTimesheetFilteringExpr(_timesheetCriteria, _showValidated, false);
	}
	/**
	 * Builds criteria for listing timesheets rather than worklogs; every condition added here is
	 * combined with AND by getFilteredTimesheetIds.
	 */
	protected List getTimesheetFilteringExpr(Timesheet _timesheetCriteria, boolean _showValidated, boolean _showOnlyToValidate) throws TimesheetException {
		List filteringExprs = new ArrayList();
		
		// Timesheet Status

		if(!_showValidated){
			try {
				// The status is resolved by its mapping name. If the lookup throws
				// FactoryException, the trace is printed and this condition is left out, so
				// validated timesheets are then included.
				Status status= constantsMappingManager.getStatus("Timesheet Validated");
				EntityExpr timesheetStatusesExpr = new EntityExpr("timesheetStatus", EntityOperator.NOT_EQUAL, status.getId());
				filteringExprs.add(timesheetStatusesExpr);

			} catch (FactoryException e) {
				e.printStackTrace();
			}
		}
		// Requiring worklogStatus To validate keeps only rows of worklogs awaiting validation;
		// together with the grouping fields in getTimesheetIdsToApprove it yields timesheets with
		// pending work.
		if(_showOnlyToValidate) {
			EntityExpr onlyToValidateExpr = new EntityExpr("worklogStatus", EntityOperator.EQUALS,"To validate");
			filteringExprs.add(onlyToValidateExpr);
		}
		
		// A null criteria object, or null parts of it, just drops the matching conditions. Both
		// date bounds are inclusive and are compared against the worklog start date.
		if (_timesheetCriteria != null) {
            if (_timesheetCriteria.getStartDate() != null) {
                EntityExpr createdAfterExpr = new EntityExpr("startdate", EntityOperator.GREATER_THAN_EQUAL_TO, new Timestamp(_timesheetCriteria.getStartDate().getTime()));
                filteringExprs.add(createdAfterExpr);
            }
            if (_timesheetCriteria.getEndDate() != null) {
                EntityExpr createdBeforeExpr = new EntityExpr("startdate", EntityOperator.LESS_THAN_EQUAL_TO, new Timestamp(_timesheetCriteria.getEndDate().getTime()));
                filteringExprs.add(createdBeforeExpr);
            }
            if (_timesheetCriteria.getOwner() != null) {
                EntityExpr userExpr = new EntityExpr("author", EntityOperator.EQUALS, _timesheetCriteria.getOwner().getKey());
                filteringExprs.add(userExpr);
            }
		}
		
		return filteringExprs;
	}	
		
	
	
	public Collection getOwnedTimesheetIds(Timesheet _timesheetCriteria, boolean _showValidated) throws TimesheetException {
		ComponentAccessor.getJiraAuthenticationContext().getUser();
		
		// The owner restriction comes only from _timesheetCriteria.getOwner(); with a null owner
		// the result is not limited to one author.
		List filteringExprs = getTimesheetFilteringExpr(_timesheetCriteria,_showValidated);
		return getFilteredTimesheetIds(filteringExprs);
	}

    public Collection getTimesheetIdsToApprove(Timesheet _timesheetCriteria, boolean _showValidated,boolean _showOnlyToValidate) throws TimesheetException{
    	Collection timesheetIds = null;
    	
        ApplicationUser approver = ComponentAccessor.getJiraAuthenticationContext().getUser();
    	// Users without approval permission get an immutable empty list and no query is run.
    	if (hasApprovalPermission(approver)) {
    		
	    	List filteringExprs = getApprovableFilteringExpr(approver);
			
	    	List groupingFields = new ArrayList();
	    	// => We want to know if existing worklog to validate !
	    	if(_showOnlyToValidate) {
	    		// These columns are added to the distinct selection, so rows come back per
	    		// timesheet, due date, status and project; the result is still collapsed to
	    		// distinct timesheet ids.
	    		groupingFields = EasyList.build("worklogStatus","projectId");
	    	}
	    		
	  		filteringExprs.addAll(getTimesheetFilteringExpr(_timesheetCriteria,_showValidated,_showOnlyToValidate));
	    	
	    	
	    	// An accept-all predicate, so every row with a timesheet id is kept.
	    	Predicate predicate = new Predicate() {
				public boolean evaluate(Object object) {
					return true;
				}
			};
	    	
			timesheetIds = getFilteredTimesheetIds(filteringExprs, groupingFields, predicate);
		} else {
			timesheetIds = Collections.EMPTY_LIST;
		}
    	
    	return timesheetIds;
    }
    
    public boolean hasApprovalPermission(ApplicationUser _approver) {
    	return !getApprovableProjects(_approver).isEmpty();
	}   

	/**
	 * Shortcut with no extra grouping columns and an accept-all predicate.
	 */
	public Collection getFilteredTimesheetIds(List _filteringExprs) throws TimesheetException {
		Predicate predicate = new Predicate() {
			public boolean evaluate(Object object) {
				return true;
			}
		};
		
		return getFilteredTimesheetIds(_filteringExprs, Collections.EMPTY_LIST, predicate);
	}
	
	/**
	 * Selects distinct timesheetId and timesheetDueDate plus any grouping columns, ordered by due
	 * date ascending. Rows go through the predicate and the ids are gathered into a HashSet, which
	 * removes duplicates and does not keep the due-date order.
	 */
	public Collection getFilteredTimesheetIds(List _filteringExprs, Collection _groupingFields, Predicate _predicate) throws TimesheetException {
    	GenericDelegator delegator = CoreFactory.getGenericDelegator();		
		Set<Long> foundTimesheets = new HashSet();
		
		EntityListIterator listIterator = null;
		try {
			EntityFindOptions findOptions = new EntityFindOptions();

			// Every supplied condition must hold, because the whole list is joined with AND.
			EntityCondition condition = new EntityConditionList(_filteringExprs,EntityOperator.AND);
			
			findOptions.setDistinct(true);
			
			Collection fieldsToSelect = EasyList.build("timesheetId","timesheetDueDate");
			fieldsToSelect.addAll(_groupingFields);
            listIterator = delegator.findListIteratorByCondition(
            		"ViewTimesheetWorklogs",
            		condition,
                    null, 
                    fieldsToSelect, 
                    UtilMisc.toList("timesheetDueDate ASC"),
                    findOptions);
			
			// The iterator returns null after the last row, which ends the loop.
			GenericValue gv = listIterator.next();
			User worklogAuthor = null;
			for (; gv != null; gv = listIterator.next())
			{
				Long timesheetId = gv.getLong("timesheetId");
				
				// Worklogs not linked to any timesheet have a null timesheetId and are skipped
				// before the predicate is consulted.
				if (timesheetId != null) { // Has timesheet
					if (_predicate.evaluate(gv))
						foundTimesheets.add(timesheetId);
				}
			}
		} catch (GenericEntityException e) {
			log.error(e);
			throw new TimesheetException(e);
		} finally {
			// The cursor is closed in every case. A failure while closing is thrown as a new
			// TimesheetException and replaces any exception raised in the try block.
			if (listIterator != null) {
				try {
					listIterator.close();
				} catch (GenericEntityException e) {
					log.error(e);
					throw new TimesheetException(e);
				}
			}
		}

        return foundTimesheets;
	}
	/**
	 * A timesheet id is an issue id, so the issue is loaded directly and wrapped.
	 */
	public Timesheet getTimesheetById(Long _timesheetId) throws TimesheetException {
		Timesheet timesheet = null;
		
		try {
			
			Issue issue = issueManager.getIssueObject(_timesheetId);
			timesheet = new TimesheetImpl(issue);
		} catch (DataAccessException e) {
			// The DataAccessException is not attached as the cause; only the id appears in the
			// message.
			throw new TimesheetException("Unknow Timesheet " + _timesheetId);
		}
		
		return timesheet;
	}
	
	/**
	 * Converts each raw row into an IssueWorklog and keeps the issue-then-creation descending
	 * order that getWorklogs uses.
	 */
	public List getTimesheetWorklogs(List _filteringExprs) throws TimesheetException {
		List timesheetWorklogs = new ArrayList();
		List worklogsOnIssues = getWorklogs(_filteringExprs);
		for (Iterator iter = worklogsOnIssues.iterator(); iter.hasNext();) {
			GenericValue gvWorklog = (GenericValue) iter.next();
			IssueWorklog iWl=extendedWorklogService.convertToExtendedWorklog(gvWorklog);
			timesheetWorklogs.add(iWl);

		}
		return timesheetWorklogs;
	}
	
	/**
	 * Requires a non-null user and dates. Both bounds are inclusive: a worklog starting exactly at
	 * the end date's timestamp is still matched.
	 */
	protected List addQueryParams(ApplicationUser _user, Date _startDate, Date _endDate) {
		List queryParams = new ArrayList();

		EntityExpr userExpr = new EntityExpr("author", EntityOperator.EQUALS, _user.getKey());
		EntityExpr	createdAfterExpr = new EntityExpr("startdate", EntityOperator.GREATER_THAN_EQUAL_TO, new Timestamp(_startDate.getTime()));
	    EntityExpr	createdBeforeExpr = new EntityExpr("startdate", EntityOperator.LESS_THAN_EQUAL_TO, new Timestamp(_endDate.getTime()));

		queryParams.add(userExpr);
		queryParams.add(createdAfterExpr);
		queryParams.add(createdBeforeExpr);

		return queryParams;
	}
	
	/**
	 * A null condition list is refused with a TimesheetException rather than running an unfiltered
	 * query; any delegator failure is wrapped with the conditions in the message.
	 */
	protected List getWorklogs(List _filteringExprs) throws TimesheetException {
		List worklogActions = null;

        if (_filteringExprs != null) {
        	GenericDelegator delegator =  CoreFactory.getGenericDelegator();
        	List filteringExprs = _filteringExprs;
        	
        	// Sort by issue, then by creation
			List orderingFields = new ArrayList();
        	try {
				// Newest issue first, and within an issue the most recently created worklog first.
				orderingFields.addAll(UtilMisc.toList("issue DESC", "create DESC"));			

        		worklogActions = delegator.findByAnd("ViewTimesheetWorklogs",filteringExprs,orderingFields);

			} catch (Exception e) {
				e.printStackTrace();
		    	throw new TimesheetException("getWorklogs for Timesheet with criteria ..." + _filteringExprs.toString(),e);
			}
        }else
        	throw new TimesheetException("Argument filteringExprs should not be null ...");
       	
        return worklogActions;
	}
	
	/**
	 * Finds the timesheet of the period (index 0) that contains the worklog's start date, for the
	 * worklog's author.
	 */
	public Timesheet getTimesheet(Worklog _worklog,TimesheetConfig _timesheetConfig) throws TimesheetException {
		Calendar initialDate = Calendar.getInstance();
		
		initialDate.setTime(_worklog.getStartDate());
		ApplicationUser owner = _worklog.getAuthorObject();
		
		return getTimesheet(initialDate, owner,0,_timesheetConfig);
	}

	/**
	 * Uses the current date and time, so the result is the owner's timesheet for the period in
	 * progress.
	 */
	public Timesheet getCurrentTimesheet(ApplicationUser _owner,TimesheetConfig _timesheetConfig) throws TimesheetException {
		Calendar initialDate = Calendar.getInstance();
		
		return getTimesheet(initialDate, _owner,0,_timesheetConfig);
	}
	
	public Timesheet getTimesheet(Calendar _initialDate, ApplicationUser _owner, long _periodIdx)
			throws TimesheetException {
		// Uses the scheme manager's default configuration when the caller supplies none.
		return getTimesheet(_initialDate, _owner, _periodIdx, timesheetSchemeManager.getDefaultTimesheetConfig());
	}	
	
	/**
	 * The configured start expression is resolved against the initial date, and the period
	 * expression is applied |_periodIdx| times to move between periods. Example: index 2 applies
	 * the period twice forward; index -1 applies it once with each "+" turned into "-". The end is
	 * then the period expression applied once to that start.
	 */
	public Timesheet getTimesheet(Calendar _initialDate, ApplicationUser _owner, long _periodIdx,TimesheetConfig _timesheetConfig) throws TimesheetException {
		Timesheet timesheet = null;

		try {
			String startPeriod = _timesheetConfig.getStartDate();
			String delayPeriod =  _timesheetConfig.getPeriod();
            String aggregationCriteria = _timesheetConfig.getAggregationCriteria();
			Calendar clcStartDate = RelativeDatetools.parseRelativeDate(startPeriod, _initialDate);

			String clcDelayPeriod;
			// For a negative index every "+" in the period expression becomes "-" so each step
			// moves backward; the loop counts with Math.abs.
			if(_periodIdx < 0) {
            	clcDelayPeriod = delayPeriod.replace("+","-");
			}else {
            	clcDelayPeriod = delayPeriod;				
			}
			for (int i = 0; i < Math.abs(_periodIdx); i++) {
            	clcStartDate = RelativeDatetools.parseRelativeDate(clcDelayPeriod,clcStartDate);				
			}
			final Calendar timesheetStartDate = clcStartDate;
			// The end is always computed forward from the final start with the original, unflipped
			// expression, whatever the index sign.
			final Calendar timesheetEndDate = RelativeDatetools.parseRelativeDate(delayPeriod,timesheetStartDate);

		     // A criteria-only timesheet with no issue, carrying the computed bounds, aggregation
		     // and owner for findTimesheet and, when needed, createTimesheet.
		     Timesheet searchedTimesheet = new Timesheet() {
				public Date getStartDate() throws TimesheetException {
					return timesheetStartDate.getTime();
				}
				public Date getEndDate() throws TimesheetException {
					return timesheetEndDate.getTime();
				}
				public String getAggregationCriteria() {
					return aggregationCriteria;
				}
				public ApplicationUser getOwner() {
					return _owner;
				}
				public Issue getIssue() {
					return null;
				}				
			};
			timesheet = findTimesheet(searchedTimesheet);			

		} catch (Exception e) {
			// Any failure, including one from findTimesheet or timesheet creation, is wrapped
			// again here.
			throw new TimesheetException(e);
		}

		return timesheet;
	}
	
	
	// Return Existing or new Timesheet Issue
	public Timesheet findTimesheet(Timesheet _searchedTimesheet) throws TimesheetException {
		Timesheet timesheet = null;

		ApplicationUser remoteUser = ComponentAccessor.getJiraAuthenticationContext().getUser();
		// Timesheet issues are looked up in the project with this fixed name.
		Project project = projectManager.getProjectObjByName("Minyaa Timesheet Project");
		
		// Find Timesheet Issue

		// Define Custom Fields Mapping
		CustomField customFieldStartDate = customFieldManager.getCustomFieldObjectByName("Timesheet Start Date");
		CustomField customFieldEndDate = customFieldManager.getCustomFieldObjectByName("Timesheet End Date");
		
		// The same map drives the search and, when nothing is found, createTimesheet, which reads
		// "projectId" and "timesheet" from it.
		Map queryParams = EasyMap.build(
				"projectId", project.getId(),
				"timesheet", _searchedTimesheet,
				"startDate", customFieldStartDate,
				"endDate", customFieldEndDate);
		
		SearchRequest sr = getQueryTimesheet(remoteUser,queryParams);
		// The search runs with the timesheet administrator as the searching user, the same user
		// that creates missing timesheet issues.
		IssueSearchResults result = getTimesheetIssues(sr, getTimesheetAdministrator());		
		
		List issues = result.getIssues();

		// Exactly one match is wrapped, zero matches create a new timesheet, and more than one is
		// treated as inconsistent data.
		if (issues.size() == 1) {
			 timesheet = new TimesheetImpl((Issue) issues.get(0)); 
		} else if(issues.size() == 0) {
			timesheet = createTimesheet(queryParams);			
		} else if (issues.size() > 1) {
			throw new TimesheetException("Inconsistency in Timesheet Issue : Too many Issue for current Timesheet criteria ...");
		}
		return timesheet;
	}
	// Return new Timesheet Issue
	protected Timesheet createTimesheet(Map _queryParams) throws TimesheetException{
		Timesheet createdTimesheet = null;

		try {
			CustomField customFieldAggregation = customFieldManager.getCustomFieldObjectByName("Timesheet Aggregation");
			
			Long projectId = ParameterUtils.getLongParam(_queryParams, "projectId");
			Timesheet timesheet = (Timesheet) _queryParams.get("timesheet"); 

			String startDateId = ParameterUtils.getStringParam(_queryParams, "startDateId");
			String endDateId = ParameterUtils.getStringParam(_queryParams, "endDateId");
			
			// The bean is built for the owner, so the summary text and its date format follow the
			// owner's language settings.
			I18nBean i18nBean = getI18nBean(timesheet.getOwner());
			
			SimpleDateFormat sdf = getSummaryDateFormat(i18nBean);


			// Template arguments, in order: owner display name, owner user name, formatted start
			// date, formatted end date.
			String[] summaryParams = {timesheet.getOwner().getDisplayName(),timesheet.getOwner().getName(),sdf.format(timesheet.getStartDate()),sdf.format(timesheet.getEndDate())};
			String summary = i18nBean.getText("timesheet.template.summary",summaryParams);

			MutableIssue issue = issueFactory.getIssue();
			issue.setProjectId(projectId);

			issue.setIssueTypeId(getTimesheetIssueType().getId());
			issue.setSummary(summary);
			issue.setReporter(UserCompatibilityHelper.toUser(timesheet.getOwner()));

			Map fields = EasyMap.build("issue", issue);		

			// The issue is created under the administrator's user name, while the owner is set as
			// reporter.
			Issue aIssue = issueManager.createIssueObject(getTimesheetAdministrator().getUsername(), fields);
		
			// Reloaded by id to get a mutable instance of the stored issue for the custom field
			// updates below.
			issue = issueManager.getIssueObject(aIssue.getId()); 
				
			// Set Custom Fields
			Timestamp tsStartDate = new Timestamp(timesheet.getStartDate().getTime());
			Timestamp tsEndDate = 	new Timestamp(timesheet.getEndDate().getTime());
			
			// The custom fields are written after creation, on the reloaded issue, and are the
			// same date fields that findTimesheet passes to its search.
			IssueFieldAccessor.updateCustomFieldDate(issue, "Timesheet Start Date", tsStartDate);
			IssueFieldAccessor.updateCustomFieldDate(issue, "Timesheet End Date", tsEndDate);						
			IssueFieldAccessor.updateCustomField(issue, "Timesheet Aggregation", timesheet.getAggregationCriteria());

			issue.setReporter(UserCompatibilityHelper.toUser(timesheet.getOwner()));
			// The due date is the period end.
			issue.setDueDate(tsEndDate);
		
			// Persists the reporter and due date set after the field updates; the reindex that
			// follows lets later index-based searches in findTimesheet find this issue.
			issue.store();
		 
			reIndexIssue(issue);
			
			createdTimesheet = new TimesheetImpl(issue);
		} catch (CreateException e) {
			e.printStackTrace();
			throw new TimesheetException("Create Timesheet fails ...",e);
		} catch (IssueFieldUpdateException e) {
			e.printStackTrace();
			throw new TimesheetException("Create Timesheet fails ...",e);
		}
		return createdTimesheet;
	}
	
	/**
	 * Reindexes the issue even while global issue indexing is switched off, by turning it on just
	 * for this call.
	 */
	protected void reIndexIssue(Issue issue) throws TimesheetException {
		// Temporarily enable issue indexing if it is switched off
		try {
			if(ImportUtils.isIndexIssues()) {
				IndexServiceProxy.reIndex(issue);
			}else {
				ImportUtils.setIndexIssues(true);
				try {
					IndexServiceProxy.reIndex(issue);
				} catch (IndexException e) {
					log.error(e);
					throw e;
				} finally {
					// Indexing is switched back off in every case, including when reindexing
					// fails.
					ImportUtils.setIndexIssues(false);
				}
			}
		} catch (IndexException e) {
			// Index failures from either branch end up here and are reported with the issue key.
			throw new TimesheetException("Not able to index issue " + issue.getKey(),e);
		}
	}

	
	public I18nBean getI18nBean(ApplicationUser _user) {
		I18nBean i18nBean = new I18nBean(_user);
		
		return i18nBean;
	}
	
    /**
     * The pattern comes from the i18n key. When it is not a valid SimpleDateFormat pattern, the
     * "yyyy-MM-dd" pattern is used instead.
     */
    private SimpleDateFormat getSummaryDateFormat(I18nBean _i18nBean) {
        String dateFormat = _i18nBean.getText("timesheet.format.date.in.summary");
        SimpleDateFormat  sdf = null;
        try {
			sdf = new SimpleDateFormat(dateFormat);
		} catch (IllegalArgumentException e) {
			// OK : use default format
			sdf = new SimpleDateFormat("yyyy-MM-dd");
		}
        return sdf;
    }
    
	/**
	 * Throws when Jira reports no administrators; the returned user is used both to create
	 * timesheet issues and to run the timesheet search.
	 */
	public ApplicationUser getTimesheetAdministrator() throws TimesheetException {
		ApplicationUser timesheetAdministrator = null;
		
	    UserUtil userUtil = ComponentAccessor.getComponentOfType(UserUtil.class);		
		Collection<ApplicationUser> admins = UserCompatibilityHelper.toApplicationUsers(userUtil.getJiraAdministrators());
		
		if ( admins.isEmpty()) {
			throw new TimesheetException("No default Administrator found ...");
		}

		for (Iterator<ApplicationUser> iterator = admins.iterator(); iterator.hasNext();) {
			timesheetAdministrator = iterator.next();
			
			if(ComponentAccessor.getGlobalPermissionManager().hasPermission(GlobalPermissionKey.ADMINISTER, timesheetAdministrator)){
		        break;
		    }
		}
		timesheetAdministrator = admins.iterator().next();
		
		return timesheetAdministrator;
	}
	
	private PermissionManager getPermissionManager()
	{
		return ComponentAccessor.getPermissionManager();
	}	
	
	/**
	 * Looks the type up by the name "Timesheet", ignoring case, and caches it only when the
	 * constant found is an IssueType, so a missing type makes this return null.
	 */
	public IssueType getTimesheetIssueType() {
		if (issueType == null) {
			IssueConstant issueConstant = constantsManager.getConstantByNameIgnoreCase("IssueType", "Timesheet");
			if (issueConstant != null && issueConstant instanceof IssueType)
				issueType = (IssueType) issueConstant;			
		}
		
		return issueType;
	}
	
	/**
	 * The timesheet must be backed by an issue, so criteria-only timesheets from getTimesheet are
	 * refused before any link is made.
	 */
	public void linkWorklogToTimesheet(Timesheet _timesheet,Worklog _worklog,String _worklogStatus) throws TimesheetException {
		if (_timesheet == null)
			throw new TimesheetException("linkWorklogToTimesheet : Timesheet must not be Null ...");
		
		if (_timesheet.getIssue() == null)
			throw new TimesheetException("linkWorklogToTimesheet : Timesheet misformed ...");
		
		if (_worklog == null)
			throw new TimesheetException("linkWorklogToTimesheet : Worklog must not be Null ...");

		Long timesheetId = _timesheet.getIssue().getId(); 
		Long worklogId = _worklog.getId();
		
		try {
			// Links the worklog and sets its status in one service call; the auto-transition below
			// runs only after the link succeeds.
			extendedWorklogService.linkWorklogToTimesheet(worklogId,timesheetId,_worklogStatus);

			log.warn("Link between Worklog ["+worklogId+"] and Timesheet (Issue) ["+timesheetId+"] applied ...");

			// The timesheet issue is reloaded after linking and an automatic workflow transition
			// is attempted; the outcome is logged in both cases.
			MutableIssue mIssue = issueManager.getIssueObject(timesheetId);
			boolean transitionPerformed = autoTransitionManager.performAutoTransition(mIssue);
			if(transitionPerformed)
				log.warn("Auto-Transition has been performed for Timesheet (Issue) ["+timesheetId+"] ...");
			else
				log.warn("No Auto-Transition has been performed for Timesheet (Issue) ["+timesheetId+"] ...");
	    } catch (Exception e) {
			e.printStackTrace();
	    	throw new TimesheetException("Link between Worklog ["+worklogId+"] and Timesheet (Issue) ["+timesheetId+"] failed ...",e);
	    }
	}

	/**
	 * Collections2.transform returns a lazy view, so the ids are computed from the project
	 * collection each time the view is read.
	 */
	public Collection<Long> getApprovableProjectIds(ApplicationUser _approverUser)
	{
		return Collections2.transform(getApprovableProjects(_approverUser), new Function<Project, Long>() {
			public Long apply(Project project)
			{
				return project.getId();
			}
		});
	}
	
	public Collection<Project> getApprovableProjects(ApplicationUser _approverUser)
	{
		// Projects where the user holds the plugin's APPROVE_WORKLOG permission; an empty result
		// means the user has no approval rights, as hasApprovalPermission checks.
		return pluginPermissionManager.getProjectObjects(CustomPermission.APPROVE_WORKLOG, _approverUser);
	}	
	
}
