/*
 * Keeps plugin-specific data beside Jira worklogs and decides who may create, edit or delete them.
 * Side records are keyed by the Jira worklog id: one WorklogExt row holds the type, the status and
 * the timesheet link, and each configured field entity has its own row. Writes go through
 * updateExtendedWorklog and updateWorklogFields, which create the row on first use and update it
 * afterwards. Reads turn raw OfBiz rows into IssueWorklog and ExtendedWorklog objects. Permission
 * checks combine Jira project permissions, the plugin's custom permissions, the issue's workflow
 * state and a closure period read from application properties, while validation delegates to an
 * ExtendedWorklogServiceImpl injected through setExtendedWorklogService.
 */
package fr.garbelia.myaatm.bc.issue.worklog;

import com.garbelia.jira.common.workflow.bc.WorkflowController;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.bc.issue.visibility.Visibility;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.datetime.DateTimeFormatter;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.entity.EntityUtils;
import com.atlassian.jira.issue.DocumentIssueImpl;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectCategory;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.workflow.WorkflowManager;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import fr.garbelia.commons.date.RelativeDatetools;
import fr.garbelia.jira.permission.PluginPermissionManager;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.bc.ExtendedJiraServiceContext;
import fr.garbelia.myaatm.issue.worklog.ExtendedWorklog;
import fr.garbelia.myaatm.issue.worklog.IssueWorklog;
import fr.garbelia.myaatm.permissions.CustomPermission;
import fr.garbelia.myaatm.worklog.WorklogFieldManager;
import fr.garbelia.myaatm.worklog.fields.WorklogField;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;
import org.ofbiz.core.util.UtilMisc;

/**
 * Keeps only collaborators and two helpers built from them, so the acting user always arrives as a
 * parameter, inside a JiraServiceContext, or from the authentication context.
 */
public class DefaultMinyaaWorklogService implements MinyaaWorklogService {

	protected final static Logger log = Logger.getLogger(DefaultMinyaaWorklogService.class);

	private final WorklogManager worklogManager;
	private final WorkflowManager workflowManager;
	private final IssueManager issueManager;
	private final ProjectManager projectManager;
	private final PermissionManager permissionManager;
	private final PluginPermissionManager pluginPermissionManager;
	private final ApplicationProperties applicationProperties;
	/**
	 * Not final and not set by the constructor; setExtendedWorklogService must run before the
	 * validation and permission methods that call it.
	 */
	private ExtendedWorklogServiceImpl extendedWorklogService;
	private final DateTimeFormatterFactory dateTimeFormatterFactory;
	private final WorkflowController workflowController;
	private final WorklogFieldManager worklogFieldManager;

	private OfBizDelegator ofBizDelegator;

	/**
	 * Built on the first call of getToExtendedWorklog and then reused for every list conversion.
	 */
	private Function<GenericValue, ExtendedWorklog> toExtendedWorklog = null;
	
	/**
	 * Taken once from the factory in the constructor and used only to print closure dates in error
	 * messages.
	 */
	private DateTimeFormatter dateFormatter;

	public DefaultMinyaaWorklogService(WorklogManager _worklogManager, IssueManager _issueManager,
	        ProjectManager _projectManager, WorkflowManager _workflowManager, PermissionManager _permissionManager,
	        ApplicationProperties _applicationProperties, PluginPermissionManager _pluginPermissionManager,
	        OfBizDelegator _ofBizDelegator, WorkflowController _workflowController,
	        DateTimeFormatterFactory _dateTimeFormatterFactory, WorklogFieldManager _worklogFieldManager) {
		this.worklogManager = _worklogManager;
		this.issueManager = _issueManager;
		this.projectManager = _projectManager;
		this.workflowManager = _workflowManager;
		this.permissionManager = _permissionManager;
		this.pluginPermissionManager = _pluginPermissionManager;
		this.applicationProperties = _applicationProperties;
		this.workflowController = _workflowController;
		this.ofBizDelegator = _ofBizDelegator;
		this.worklogFieldManager = _worklogFieldManager;
		this.dateTimeFormatterFactory = _dateTimeFormatterFactory;
		this.dateFormatter = dateTimeFormatterFactory.formatter();
	}

	@Override
	public WorklogManager getWorklogManager() {
		return this.worklogManager;
	}

	@Override
	public GenericValue getGenericWorklog(final Long _worklogId) {

		List worklogs = null;
		try {
			worklogs = ofBizDelegator.getDelegatorInterface().findByAnd("Worklog",
			        UtilMisc.toMap(new Object[] { "id", _worklogId }));
		} catch (GenericEntityException e) {
			e.printStackTrace();
			log.error("getGenericWorklog fails to retrieve Worklogs", e, new Object[0]);
		}
		// A lookup error is logged and leaves worklogs null, so it ends in the same not-found
		// RuntimeException as an id that has no row.
		if (worklogs == null || worklogs.size() == 0) {
			throw new RuntimeException("Could not find worklog with id " + _worklogId);
		}

		GenericValue gv = (GenericValue) worklogs.get(0);

		return gv;
	}

	@Override
	public GenericValue createExtendedWorklog(final Worklog _worklog, final Integer _worklogTypeId) throws Exception {
		GenericValue gv = null;
		// Creating the extension is the same upsert as setting its type: a WorklogExt row keyed by
		// the worklog id is made if absent, otherwise its type is overwritten.
		gv = updateWorklogType(_worklog.getId(), _worklogTypeId);
		return gv;
	}

	@Override
	public GenericValue createExtendedWorklog(final Worklog _worklog, final Integer _worklogTypeId,
	        Map<String, WorklogField> _worklogFields) throws Exception {
		GenericValue gv = null;
		gv = updateWorklogType(_worklog.getId(), _worklogTypeId);

		// Field rows are written after the WorklogExt row, so an exception here leaves the type
		// already stored; the WorklogExt row is what gets returned.
		updateWorklogFields(_worklog.getId(), _worklogFields);

		return gv;
	}

	@Override
	public void updateWorklogType(final Worklog _worklog, final Integer _worklogTypeId) throws Exception {
		updateWorklogType(_worklog.getId(), _worklogTypeId);
	}

	@Override
	public GenericValue updateWorklogType(final Long _worklogId, final Integer _worklogTypeId)
	        throws Exception {
		// The type id is stored in the worklogtype column, which getIssueWorklog and
		// getAssociatedWorklogType later read back as a string and parse.
		Map fields = UtilMisc.toMap(new Object[] { "worklogtype", _worklogTypeId });
		GenericValue gv = updateExtendedWorklog(_worklogId, fields);
		return gv;
	}

	@Override
	public void updateWorklogStatus(final Long _worklogId, final String _worklogStatus) throws Exception {
		Map fields = UtilMisc.toMap(new Object[] { "status", _worklogStatus });
		updateExtendedWorklog(_worklogId, fields);
	}

	@Override
	public void linkWorklogToTimesheet(final Long _worklogId, final Long _timesheetId, final String _worklogStatus)
	        throws Exception {
		// The timesheet id is always written, but status only when it is given, so a null status
		// keeps the stored status of an existing row.
		Map fields = UtilMisc.toMap(new Object[] { "timesheetId", _timesheetId });
		if (_worklogStatus != null) {
			fields.put("status", _worklogStatus);
		}
		updateExtendedWorklog(_worklogId, fields);
	}

	@Override
	public GenericValue updateExtendedWorklog(final Long _worklogId, final Map _fields) throws Exception {
		// Upsert on WorklogExt. With no row for this id, the given map plus the id becomes a new
		// row; otherwise each map entry overwrites its column and other columns keep their values.
		// For example, updateWorklogStatus(42L, s) on a worklog with no extension creates a row
		// with id 42 and only status set.
		GenericValue xWorklogGV = getExtendedWorklogGV(_worklogId);
		if (xWorklogGV == null) {
			// The caller's map is modified here, and the extension row takes the worklog's own id
			// as its key.
			_fields.put("id", _worklogId);
			xWorklogGV = EntityUtils.createValue("WorklogExt", _fields);
		} else {
			Iterator iterator = _fields.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				xWorklogGV.set(entry.getKey().toString(), entry.getValue());
			}
		}
		// Both branches end here, writing the row's current column values.
		xWorklogGV.store();
		return xWorklogGV;
	}

	@Override
	public GenericValue updateWorklogFields(final Long _worklogId, final Map<String, WorklogField> _worklogFields)
	        throws Exception {
		// Groups the submitted fields by the entity each belongs to, walking the manager's entity
		// map. Every entity the manager lists gets a call, even when no submitted field belongs to
		// it, so such an entity still gets a row holding only the id. Fields naming an entity the
		// manager does not list are not written. Null or empty input writes nothing, and the
		// method returns null in every case.
		if (_worklogFields != null && !_worklogFields.isEmpty()) {
			for (String entityName : worklogFieldManager.getWorklogFieldsByEntities().keySet()) {
				List<WorklogField> worklogFieldOfEntity = new ArrayList<WorklogField>();
				for (WorklogField worklogField : _worklogFields.values()) {
					if (worklogField.getEntityName().equals(entityName)) {
						worklogFieldOfEntity.add(worklogField);
					}
				}
				updateWorklogFields(_worklogId, worklogFieldOfEntity, entityName);
			}
		}
		return null;
	}

	public GenericValue updateWorklogFields(final Long _worklogId, final List<WorklogField> _worklogFields,
	        final String _entityName)
	        throws Exception {
		// Same create-or-update pattern as updateExtendedWorklog, but on the given field entity;
		// each field's native value goes under its field name, and columns not in the list keep
		// their stored values.
		GenericValue xWorklogFieldsGV = getWorklogFieldsGV(_worklogId, _entityName);
		if (xWorklogFieldsGV == null) {
			Map fields = UtilMisc.toMap(new Object[] { "id", _worklogId });
			for (WorklogField worklogField : _worklogFields) {
				fields.put(worklogField.getFieldName(), worklogField.getNativeValue());

			}
			xWorklogFieldsGV = EntityUtils.createValue(_entityName, fields);
		} else {
			for (WorklogField worklogField : _worklogFields) {
				xWorklogFieldsGV.set(worklogField.getFieldName(), worklogField.getNativeValue());

			}
		}
		xWorklogFieldsGV.store();
		return xWorklogFieldsGV;
	}

	@Override
	public Map<String, WorklogField> getWorklogFields(final Long _worklogId) throws Exception {
		// Fills fresh copies made by newWorklogField, so the manager's template fields are not
		// changed. An entity with no row for this worklog adds no keys at all, while a null column
		// yields the field's default value. Results are keyed by each field's complete key.
		Map<String, WorklogField> worklogFields = new HashMap<String, WorklogField>();
		for (Map.Entry<String, List<WorklogField>> entry : worklogFieldManager.getWorklogFieldsByEntities().entrySet()) {
			String entityName = entry.getKey();
			List<WorklogField> iWorklogFields = entry.getValue();
			GenericValue xWorklogFieldsGV = getWorklogFieldsGV(_worklogId, entityName);
			if (xWorklogFieldsGV != null) {

				Map fields = xWorklogFieldsGV.getAllFields();
				for (WorklogField iWorklogField : iWorklogFields) {
					Object value = fields.get(iWorklogField.getFieldName());
					WorklogField worklogField = iWorklogField.newWorklogField();
					if (value != null) {
						worklogField.setValue(value);
						// Only values read from the row go through formatForDisplay; defaults are
						// set as they are.
						worklogField.formatForDisplay();
					} else {
						worklogField.setValue(worklogField.getDefaultValue());
					}
					worklogFields.put(worklogField.getCompleteKey(), worklogField);
				}
			}
		}
		return worklogFields;
	}

	public GenericValue getWorklogFieldsGV(final Long _worklogId, final String _entityName) throws Exception {
		List worklogs = ofBizDelegator.getDelegatorInterface().findByAnd(_entityName,
		        UtilMisc.toMap(new Object[] { "id", _worklogId }));
		GenericValue gv = null;
		// Returns the first row for the id, or null; unlike getGenericWorklog, a missing row is
		// not an error, and lookup exceptions reach the caller.
		if (worklogs.size() != 0) {
			gv = (GenericValue) worklogs.get(0);
		}
		return gv;
	}

	@Override
	public Map<String, WorklogField> deleteWorklogFields(final Long _worklogId) {
		Map<String, WorklogField> worklogFields = new HashMap<String, WorklogField>();
		// Removes this worklog's row from every entity the manager lists; the returned map is
		// always new and empty.
		for (String entityName : worklogFieldManager.getWorklogFieldsByEntities().keySet()) {
			deleteWorklogFields(_worklogId, entityName);
		}
		return worklogFields;
	}

	public void deleteWorklogFields(final Long _worklogId, final String _entityName) {
		try {
			// Database errors are swallowed, so a failure on one entity does not stop the loop
			// from trying the rest.
			ofBizDelegator.getDelegatorInterface().removeByAnd(_entityName,
			        UtilMisc.toMap(new Object[] { "id", _worklogId }));
		} catch (GenericEntityException e) {
		}
	}

	@Override
	public void deleteExtendedWorklog(final Long _worklogId) {
		try {
			// Removes only the WorklogExt row; field entity rows are handled by
			// deleteWorklogFields, and errors are swallowed here as well.
			ofBizDelegator.getDelegatorInterface().removeByAnd("WorklogExt",
			        UtilMisc.toMap(new Object[] { "id", _worklogId }));
		} catch (GenericEntityException e) {
		}
	}

	@Override
	public GenericValue getExtendedWorklogGV(final Long _worklogId) throws Exception {
		// First WorklogExt row with this id, or null when the worklog was never extended.
		List worklogs = ofBizDelegator.getDelegatorInterface().findByAnd("WorklogExt",
		        (Map) UtilMisc.toMap(new Object[] { "id", _worklogId }));
		GenericValue gv = null;
		if (worklogs.size() != 0) {
			gv = (GenericValue) worklogs.get(0);
		}
		return gv;
	}

	/**
	 * Same lookup against any entity name, with the same null result when no row matches.
	 */
	public GenericValue getExtendedWorklogGV(final Long _worklogId, final String _entityName) throws Exception {
		List worklogs = ofBizDelegator.getDelegatorInterface().findByAnd(_entityName,
		        (Map) UtilMisc.toMap(new Object[] { "id", _worklogId }));
		GenericValue gv = null;
		if (worklogs.size() != 0) {
			gv = (GenericValue) worklogs.get(0);
		}
		return gv;
	}

	@Override
	public IssueWorklog getIssueWorklog(Worklog _worklog) {
		// Type and status start null and stay null when no extension row exists or reading it
		// throws; the IssueWorklog is built in every case.
		Integer worklogType = null;
		String worklogStatus = null;

		try {
			GenericValue gv = getExtendedWorklogGV(_worklog.getId());
			if (gv != null) {
				String strWorklogTypeId = gv.getString("worklogtype");
				if (strWorklogTypeId != null) {
					// A non-numeric type string throws here and jumps to the catch before status
					// is read, so both type and status end up null.
					worklogType = Integer.valueOf(strWorklogTypeId);
				}
				worklogStatus = gv.getString("status");
			} else {
				log.warn("Extended Worklog not found for [" + _worklog.getId() + "]");
			}
		} catch (Exception e) {
			log.warn("Fails to retrieve Extended Worklog for [" + _worklog.getId() + "]");
		}

		IssueWorklog iWl = new IssueWorklog(this.worklogManager, _worklog, worklogType, worklogStatus);
		return iWl;
	}

	/**
	 * Accepts either a core Worklog row, whose extension is looked up by its id, or a row that
	 * already carries a worklogtype column and is read directly.
	 */
	protected Integer getAssociatedWorklogType(final GenericValue gv) {
		GenericValue gvXWorklog = null;
		Integer worklogTypeId = null;

		if (gv.getEntityName().equals("Worklog")) {
			try {
				// Lookup exceptions are dropped, leaving the type null as for a worklog with no
				// extension.
				gvXWorklog = getExtendedWorklogGV(gv.getLong("id"));
			} catch (final Exception localException) {
			}
		} else {
			gvXWorklog = gv;
		}

		// a plain worklog may have no extended record
		if (gvXWorklog != null) {
			String worklogType = gvXWorklog.getString("worklogtype");
			if (worklogType != null) {
				worklogTypeId = Integer.valueOf(worklogType);
			}
		}

		return worklogTypeId;
	}

	protected String getAssociatedWorklogStatus(final GenericValue gv) {
		String worklogStatus = null;

		// For a core Worklog row the status comes from the extension's status column; when there
		// is no extension row the resulting exception is caught and the status stays null. Any
		// other row is read from its worklogStatus column instead.
		if (gv.getEntityName().equals("Worklog")) {
			try {
				GenericValue gvXWorklog = getExtendedWorklogGV(gv.getLong("id"));

				worklogStatus = gvXWorklog.getString("status");
			} catch (final Exception localException) {
			}
		} else {
			worklogStatus = gv.getString("worklogStatus");
		}

		return worklogStatus;
	}

	@Override
	public IssueWorklog convertToIssueWorklog(final GenericValue gv) {
		// The issue is loaded by id, the start timestamp becomes a Date or null, and type and
		// status come from the extension through the two helpers above.
		Timestamp startDateTS = gv.getTimestamp("startdate");

		Issue issue = this.issueManager.getIssueObject(gv.getLong("issue"));
		IssueWorklog iWl = new IssueWorklog(getWorklogManager(), issue, gv
		        .getString("author"), gv.getString("body"),
		        startDateTS != null ? new Date(startDateTS.getTime()) : (Date) null, gv
		                .getString("grouplevel"), gv
		                .getLong("rolelevel"), gv.getLong("timeworked"), gv.getLong("id"),
		        getAssociatedWorklogType(gv), getAssociatedWorklogStatus(gv));

		return iWl;
	}

	@Override
	public ExtendedWorklog convertToExtendedWorklog(final GenericValue gv) {
		ExtendedWorklog xWl;
		Timestamp startdateTS = gv.getTimestamp("startdate");
		if (startdateTS == null) {
			startdateTS = gv.getTimestamp("startdate");
		}

		// Issue and worklog ids are read as strings and parsed, so a null id column throws
		// NumberFormatException.
		Issue issue = this.issueManager.getIssueObject(Long.valueOf(gv.getString("issue")));

		// A row carrying categoryId uses that value; otherwise the category comes from the issue's
		// project and is null when the project has none.
		if (gv.containsKey("categoryId")) {
			xWl = new ExtendedWorklog(getWorklogManager(), issue, gv.getString("author"),
			        gv.getString("body"), startdateTS != null ? new Date(startdateTS.getTime()) : (Date) null,
			        gv.getString("grouplevel"), gv
			                .getLong("rolelevel"), gv.getLong("timeworked"), gv.getString("categoryId"),
			        gv.getString("projectId"), Long.valueOf(gv.getString("id")),
			        getAssociatedWorklogType(gv), getAssociatedWorklogStatus(gv));
		} else {
			xWl = new ExtendedWorklog(getWorklogManager(), issue, gv.getString("author"),
			        gv.getString("body"), startdateTS != null ? new Date(startdateTS.getTime()) : (Date) null,
			        gv.getString("grouplevel"), gv
			                .getLong("rolelevel"), gv.getLong("timeworked"), getProjectCategory(issue),
			        gv.getString("projectId"), Long.valueOf(gv.getString("id")),
			        getAssociatedWorklogType(gv), getAssociatedWorklogStatus(gv));
		}

		return xWl;
	}

	/**
	 * Creates and caches one Function that delegates to convertToExtendedWorklog.
	 */
	public Function<GenericValue, ExtendedWorklog> getToExtendedWorklog() {
		if (toExtendedWorklog == null) {
			toExtendedWorklog = new Function<GenericValue, ExtendedWorklog>() {
				@Override
				public ExtendedWorklog apply(GenericValue input) {
					return convertToExtendedWorklog(input);
				}
			};
		}
		return toExtendedWorklog;
	}

	@Override
	public Collection<ExtendedWorklog> convertToExtendedWorklog(List<GenericValue> _gvs) {
		// Lists.transform returns a lazy view: each row is converted whenever its element is read,
		// so iterating twice repeats the issue and extension lookups, and changes to the source
		// list show through.
		Collection<ExtendedWorklog> extendedWorklogs = Lists.transform(_gvs, getToExtendedWorklog());
		return extendedWorklogs;
	}

	protected String getProjectCategory(final Issue _issue) {
		String categoryId = null;

		// Yields the category id as a string, or null when the issue's project has no category.
		ProjectCategory projectCategory = this.projectManager.getProjectCategoryForProject(_issue
		        .getProjectObject());
		if (projectCategory != null) {
			categoryId = projectCategory.getId().toString();
		}

		return categoryId;
	}

	private void validateJiraServiceContextForWorklogUpdate(final JiraServiceContext _jiraServiceContext,
	        final Worklog _worklog) {
		// Acts only on an ExtendedJiraServiceContext whose two users differ. A missing team
		// permission adds an error but does not end the method. The context is switched to the
		// delegate when the normal user may update this worklog and the delegate passes the create
		// check on its issue.
		if ((_jiraServiceContext instanceof ExtendedJiraServiceContext)
		        && !((ExtendedJiraServiceContext) _jiraServiceContext).isSameUser()) {
			if (!hasPermissionToCreateForTeam(
			        ((ExtendedJiraServiceContext) _jiraServiceContext).getNormalJiraServiceContext(),
			        _worklog.getIssue().getProjectObject())) {
				_jiraServiceContext.getErrorCollection().addErrorMessage(
				        "[" + _jiraServiceContext.getLoggedInApplicationUser() + "] not edit Delegate Worklog");
			}

			// switch to delegated when both the main user and the delegate user have permission
			if (this.extendedWorklogService.hasPermissionToUpdate(
			        ((ExtendedJiraServiceContext) _jiraServiceContext).getNormalJiraServiceContext(),
			        _worklog)
			        && this.extendedWorklogService.hasPermissionToCreate(
			                ((ExtendedJiraServiceContext) _jiraServiceContext).getDelegateJiraServiceContext(),
			                _worklog.getIssue(), false)) {
				((ExtendedJiraServiceContext) _jiraServiceContext).swithToDelegated();
			}
		}
	}

	private void validateJiraServiceContextForWorklogCreate(final JiraServiceContext _jiraServiceContext,
	        final Issue _issue) {
		// Create counterpart of the method above: the team-permission error is the same, but the
		// switch requires the normal user to pass the create check with the flag false and the
		// delegate with the flag true.
		if ((_jiraServiceContext instanceof ExtendedJiraServiceContext)
		        && !((ExtendedJiraServiceContext) _jiraServiceContext).isSameUser()) {
			if (!hasPermissionToCreateForTeam(
			        ((ExtendedJiraServiceContext) _jiraServiceContext).getNormalJiraServiceContext(),
			        _issue.getProjectObject())) {
				_jiraServiceContext.getErrorCollection().addErrorMessage(
				        "[" + _jiraServiceContext.getLoggedInApplicationUser() + "] not edit Delegate Worklog");
			}

			// switch to delegated when both the main user and the delegate user have permission
			if (this.extendedWorklogService.hasPermissionToCreate(
			        ((ExtendedJiraServiceContext) _jiraServiceContext).getNormalJiraServiceContext(),
			        _issue, false)
			        && this.extendedWorklogService.hasPermissionToCreate(
			                ((ExtendedJiraServiceContext) _jiraServiceContext).getDelegateJiraServiceContext(),
			                _issue, true)) {
				((ExtendedJiraServiceContext) _jiraServiceContext).swithToDelegated();
			}
		}
	}

	@Override
	public Worklog validateCreate(final JiraServiceContext _jiraServiceContext, final Issue issue,
	        final String timeSpent, final Date startDate, final String comment, final Visibility visibility) {
		User user = null;
		Worklog worklog = null;

		// Runs before the permission check, so that check and the author chosen below see the
		// context after any switch to the delegate.
		validateJiraServiceContextForWorklogCreate(_jiraServiceContext, issue);

		// When this check fails, null is returned and no error is added in this method.
		if (this.extendedWorklogService.hasPermissionToCreate(_jiraServiceContext, issue, false)) {

			if (isWorkableAfterDelay(_jiraServiceContext, startDate, issue.getProjectObject())) {
				// dans le cas d'un  delegate,  on prend l' auteur courant (delegate)
				String authorName = _jiraServiceContext.getLoggedInApplicationUser().getName();
				ApplicationUser authorNameAppUser = _jiraServiceContext.getLoggedInApplicationUser();
				// The logged-in user of the context becomes the author, and nulls fill the
				// positions where validateUpdate passes the worklog id, creation date, update date
				// and update author.
				worklog = this.extendedWorklogService.validateParamsAndCreateWorklog(_jiraServiceContext, issue,
				        authorNameAppUser, visibility, timeSpent, startDate, null, comment, null, null, null, null);
			} else {
				// The start date lies in a closed period: on top of the messages
				// isAllowedWorklogStartDate already added, a generic no-permission error is added
				// and null is returned.
				_jiraServiceContext.getErrorCollection().addErrorMessage(
				        _jiraServiceContext.getI18nBean().getText("admin.errors.issues.no.permission.to.log"));
			}
		}

		return worklog;
	}

	@Override
	public Worklog validateUpdate(final JiraServiceContext jiraServiceContext, final Long worklogId,
	        final String timeSpent, final Date startDate, final String comment, final Visibility visibility) {
		// The stored worklog is loaded first so the delegation check and the update permission
		// both work on its issue.
		Worklog originalWorklog = this.worklogManager.getById(worklogId);
		validateJiraServiceContextForWorklogUpdate(jiraServiceContext, originalWorklog);
		Worklog updatedWorklog = null;

		String updateAuthor = jiraServiceContext.getLoggedInApplicationUser().getName();
		ApplicationUser updateAuthorAppUser = jiraServiceContext.getLoggedInApplicationUser();

		if (this.extendedWorklogService.hasPermissionToUpdate(jiraServiceContext, originalWorklog)) {
			// dans le cas d'un  delegate,  on prend l' auteur courant (delegate)
			String worklogAuthor = jiraServiceContext.getLoggedInApplicationUser().getName();
			ApplicationUser worklogAuthorAppUser = jiraServiceContext.getLoggedInApplicationUser();
			// Rebuilds the worklog with its original id and creation date, the current time as
			// update date, and the context's logged-in user as both author and update author.
			updatedWorklog = this.extendedWorklogService.validateParamsAndCreateWorklog(jiraServiceContext,
			        originalWorklog.getIssue(), worklogAuthorAppUser, visibility, timeSpent, startDate, worklogId,
			        comment, originalWorklog.getCreated(), new Date(), updateAuthorAppUser, null);
		}

		return updatedWorklog;
	}

	protected boolean isWorkable(final Issue _issue) {
		boolean isWorkable = true;
		// Whether work may be logged in the issue's current state is decided by
		// WorkflowController.
		isWorkable = this.workflowController.isWorkable(_issue);
		return isWorkable;
	}

	@Override
	public boolean isHasWorkPermission(final GenericValue _issue, final ApplicationUser _remoteUser) {
		Issue issue = this.issueManager.getIssueObject(_issue.getLong("id"));
		return isHasWorkPermission(issue, _remoteUser);
	}

	@Override
	public boolean isHasWorkPermission(final Issue _issue, final ApplicationUser _remoteUser) {
		boolean isHasWorkPermission = true;

		Issue issue = _issue;

		// Issues of type DocumentIssueImpl are reloaded by id through IssueManager; if that
		// throws, the original object is used.
		if (_issue instanceof DocumentIssueImpl) {
			try {
				issue = this.issueManager.getIssueObject(_issue.getId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Permission is checked with a fresh context for the given user, and the workflow check
		// runs only when that passes.
		isHasWorkPermission = this.extendedWorklogService
		        .hasPermissionToCreate(new JiraServiceContextImpl(_remoteUser), issue, false);
		if (isHasWorkPermission) {
			isHasWorkPermission = isWorkable(issue);
		}

		return isHasWorkPermission;
	}

	public boolean isWorklogDeletable(final GenericValue gvWorklog) throws Exception {
		IssueWorklog issueWorklog = convertToIssueWorklog(gvWorklog);
		return isWorklogDeletable(issueWorklog);
	}

	@Override
	public boolean isWorklogDeletable(final Worklog _worklog) {
		// Wraps the authenticated user in a fresh context, so error messages added by the checks
		// do not reach the caller.
		ApplicationUser remoteUser = ComponentAccessor.getJiraAuthenticationContext().getUser();
		boolean isWorklogDeletable = isWorklogDeletable(new JiraServiceContextImpl(remoteUser), _worklog);
		return isWorklogDeletable;
	}

	@Override
	public boolean isWorklogDeletable(final JiraServiceContext _jiraServiceContext, final Worklog _worklog) {
		boolean isWorklogDeletable = true;

		isWorklogDeletable = hasPermissionToDelete(_jiraServiceContext, _worklog);

		return isWorklogDeletable;
	}

	@Override
	public boolean hasPermissionToDelete(final JiraServiceContext _jiraServiceContext, final Worklog worklog) {
		boolean hasPermissionToDelete = true;

		try {
			// Deleting follows the same rules as updating, permission plus closure period, and any
			// exception from those checks counts as a denial.
			hasPermissionToDelete = isWorklogUpdatable(_jiraServiceContext, worklog);
		} catch (Exception e) {
			hasPermissionToDelete = false;
			e.printStackTrace();
		}

		return hasPermissionToDelete;
	}

	@Override
	public boolean hasPermissionToCreateForTeam(final JiraServiceContext jiraServiceContext, final Project _project) {
		ApplicationUser user = jiraServiceContext.getLoggedInApplicationUser();
		// Checks the plugin's EDIT_WORKLOG_FOR_TEAM permission for the context's logged-in user in
		// this project.
		boolean hasPerm = pluginPermissionManager.hasPermission(CustomPermission.EDIT_WORKLOG_FOR_TEAM, _project, user);
		return hasPerm;
	}

	public boolean isWorklogCreateClosureEnabled() {
		// Create and update closure rules each have their own switch and three relative-date
		// settings in application properties; these getters return them raw and
		// isAllowedWorklogStartDate parses them.
		boolean isEnabled = this.applicationProperties.getOption("Worklog.Create.Closure.State");
		return isEnabled;
	}

	public boolean isWorklogUpdateClosureEnabled() {
		boolean isEnabled = this.applicationProperties.getOption("Worklog.Update.Closure.State");
		return isEnabled;
	}

	public String getRelativeCreateWorklogClosureEndDate() {
		String relativePeriod = this.applicationProperties.getString("Worklog.Create.Closure.End.Date");
		return relativePeriod;
	}

	public String getRelativeUpdateWorklogClosureEndDate() {
		String relativePeriod = this.applicationProperties.getString("Worklog.Update.Closure.End.Date");
		return relativePeriod;
	}

	public String getRelativeDelayedCreateWorklogClosurePeriod() {
		String relativePeriod = this.applicationProperties.getString("Worklog.Create.Delayed.Period");
		return relativePeriod;
	}

	public String getRelativeDelayedUpdateWorklogClosurePeriod() {
		String relativePeriod = this.applicationProperties.getString("Worklog.Update.Delayed.Period");
		return relativePeriod;
	}

	public String getRelativeDelayedEndDateWorklogCreatePeriod() {
		String relativePeriod = this.applicationProperties.getString("Worklog.Create.Delayed.End.Date");
		return relativePeriod;
	}

	public String getRelativeDelayedEndDateWorklogUpdatePeriod() {
		String relativePeriod = this.applicationProperties.getString("Worklog.Update.Delayed.End.Date");
		return relativePeriod;
	}

	@Override
	public int getWorkableDelayInDays() {
		// Returns -1 when the property is empty and stores -1 back, so the setting exists
		// afterwards; a non-numeric value also gives -1 but is left in the properties unchanged.
		int delayDay = -1;
		try {
			String delayDayStr = this.applicationProperties.getString("Worklog.Create.Delay.In.Days");
			if (StringUtils.isEmpty(delayDayStr)) {
				delayDay = -1;
				this.applicationProperties.setString("Worklog.Create.Delay.In.Days", String.valueOf(delayDay));
			} else {
				delayDay = new Integer(delayDayStr).intValue();
			}

		} catch (Exception e) {
		}

		return delayDay;
	}

	@Override
	public int getWorklogUpdateDelayInDays() {
		// Same rule as getWorkableDelayInDays, applied to the update delay property.
		int delayDay = -1;
		try {
			String delayDayStr = this.applicationProperties.getString("Worklog.Update.Delay.In.Days");
			if (StringUtils.isEmpty(delayDayStr)) {
				delayDay = -1;
				this.applicationProperties.setString("Worklog.Update.Delay.In.Days", String.valueOf(delayDay));
			} else {
				delayDay = new Integer(delayDayStr).intValue();
			}

		} catch (Exception e) {
		}

		return delayDay;
	}

	@Override
	public boolean isWorklogUpdatable(final JiraServiceContext _jiraServiceContext, final Worklog _worklog) {
		boolean isWorklogUpdatable = true;

		// Update permission first; the closure period is checked only for users who pass it.
		isWorklogUpdatable = this.extendedWorklogService.hasPermissionToUpdate(_jiraServiceContext, _worklog);

		if (isWorklogUpdatable) {
			isWorklogUpdatable = isWorklogUpdatableAfterDelay(_jiraServiceContext, _worklog);
		}

		return isWorklogUpdatable;
	}

	@Override
	public boolean isWorkableAfterDelay(final JiraServiceContext _jiraServiceContext, final Date _worklogStartDate,
	        final Project _project) {
		boolean isWorkableAfterDelay = true;

		ApplicationUser remoteUser = _jiraServiceContext.getLoggedInApplicationUser();
		// Project administrators and holders of ADD_OLD_WORKLOG skip the closure check, as does
		// everyone while the create closure switch is off; in those cases the result is true.
		boolean isProjectAdmin = this.permissionManager.hasPermission(ProjectPermissions.ADMINISTER_PROJECTS, _project,
		        remoteUser);
		boolean canAddOldWorklog = this.pluginPermissionManager.hasPermission(
		        CustomPermission.ADD_OLD_WORKLOG, _project, remoteUser);

		int delay = getWorkableDelayInDays();

		if ((!(isProjectAdmin)) && (isWorklogCreateClosureEnabled()) && (!(canAddOldWorklog))) {
			String endDateClosurePeriod = getRelativeCreateWorklogClosureEndDate();
			String delayedClosurePeriod = getRelativeDelayedCreateWorklogClosurePeriod();
			String endDateDelayedClosurePeriod = getRelativeDelayedEndDateWorklogCreatePeriod();

			isWorkableAfterDelay = isAllowedWorklogStartDate(_jiraServiceContext, true, endDateClosurePeriod,
			        delayedClosurePeriod, endDateDelayedClosurePeriod, _worklogStartDate);
		}

		return isWorkableAfterDelay;
	}

	@Override
	public boolean isWorklogUpdatableAfterDelay(final JiraServiceContext _jiraServiceContext,
	        final Worklog _worklog) {
		boolean isWorklogUpdatable = true;

		ApplicationUser remoteUser = _jiraServiceContext.getLoggedInApplicationUser();
		Project project = _worklog.getIssue().getProjectObject();

		// Same skip rules as isWorkableAfterDelay, using EDIT_OLD_WORKLOG and the update switch,
		// applied to the worklog's stored start date.
		boolean isProjectAdmin = this.permissionManager.hasPermission(ProjectPermissions.ADMINISTER_PROJECTS, project,
		        remoteUser);
		boolean canEditOldWorklog = this.pluginPermissionManager.hasPermission(CustomPermission.EDIT_OLD_WORKLOG,
		        project, remoteUser);

		int delay = getWorklogUpdateDelayInDays();

		if ((!(isProjectAdmin)) && (isWorklogUpdateClosureEnabled()) && (!(canEditOldWorklog))) {
			String endDateClosurePeriod = getRelativeUpdateWorklogClosureEndDate();
			String delayedClosurePeriod = getRelativeDelayedUpdateWorklogClosurePeriod();
			String endDateDelayedClosurePeriod = getRelativeDelayedEndDateWorklogUpdatePeriod();

			isWorklogUpdatable = isAllowedWorklogStartDate(_jiraServiceContext, false, endDateClosurePeriod,
			        delayedClosurePeriod, endDateDelayedClosurePeriod, _worklog.getStartDate());
		}

		return isWorklogUpdatable;
	}

	public boolean isAllowedWorklogStartDate(final JiraServiceContext _jiraServiceContext, final boolean _create,
	        final String _relativeEndDateClosurePeriod, final String _delayedClosurePeriod,
	        final String _relativeEndDateDelayedClosurePeriod, final Date _worklogStartDate) {
		// Starts as true and only the rules below turn it false; any exception, such as a null or
		// unparseable setting or a null start date, is logged and also yields true.
		boolean isAllowedWorklogStartDate = true;
		try {
			Date today = RelativeDatetools.getToday();
			long todayTime = today.getTime();
			// Three boundaries: E, the closure end, from the first setting; S, the start of the
			// delayed period, as an offset from E; and D, the end of the delayed period, offset
			// from E when its setting starts with + or -, otherwise parsed on its own.
			Calendar endDateClosurePeriod = RelativeDatetools.parseRelativeDate(_relativeEndDateClosurePeriod);
			long endDateTimeClosurePeriod = endDateClosurePeriod.getTime().getTime();
			Calendar startDateDelayedClosurePeriod = RelativeDatetools.parseRelativeDate(_delayedClosurePeriod,
			        endDateClosurePeriod);
			long startDateTimeDelayedClosurePeriod = startDateDelayedClosurePeriod.getTime().getTime();
			Calendar endDateDelayedClosurePeriod = null;

			if ((_relativeEndDateDelayedClosurePeriod.startsWith("+"))
			        || (_relativeEndDateDelayedClosurePeriod.startsWith("-"))) {
				endDateDelayedClosurePeriod = RelativeDatetools.parseRelativeDate(_relativeEndDateDelayedClosurePeriod,
				        endDateClosurePeriod);
			} else {
				endDateDelayedClosurePeriod = RelativeDatetools.parseRelativeDate(_relativeEndDateDelayedClosurePeriod);
			}
			long endDateTimeDelayedClosurePeriod = endDateDelayedClosurePeriod.getTime().getTime();

			long worklogDateTime = _worklogStartDate.getTime();

			// Before S is always refused, from E on is allowed, and between S and E is allowed
			// only while today is not past D. Example: with S 30 days before E and D 5 days after
			// E, a worklog dated 10 days before E passes when today is 3 days after E and is
			// refused when today is 6 days after; one dated 40 days before E is refused at any
			// time.
			if (worklogDateTime < startDateTimeDelayedClosurePeriod) {
				isAllowedWorklogStartDate = false;
			} else if ((worklogDateTime < endDateTimeClosurePeriod) && (todayTime > endDateTimeDelayedClosurePeriod)) {
				isAllowedWorklogStartDate = false;
			}

			// A refusal adds two errors: one naming E, worded for create or update, and one giving
			// S, E and D, all printed with the shared date formatter.
			if (!(isAllowedWorklogStartDate)) {
				String startClosurePeriod = this.dateFormatter.format(startDateDelayedClosurePeriod.getTime());
				String endClosurePeriod = this.dateFormatter.format(endDateClosurePeriod.getTime());
				String endDelayedPeriod = this.dateFormatter.format(endDateDelayedClosurePeriod.getTime());

				String msgWorklogNotAllowed = _jiraServiceContext.getI18nBean().getText(
				        _create ? "myaatm.errors.noworklog.creation.before" : "myaatm.errors.noworklog.update.before",
				        endClosurePeriod);
				String msgClosurePeriod = _jiraServiceContext.getI18nBean().getText("myaatm.errors.closed.period",
				        startClosurePeriod, endClosurePeriod, endDelayedPeriod);

				_jiraServiceContext.getErrorCollection().addErrorMessage(msgWorklogNotAllowed);
				_jiraServiceContext.getErrorCollection().addErrorMessage(msgClosurePeriod);
				log.info(msgWorklogNotAllowed + msgClosurePeriod);

			}
		} catch (Exception e) {
			log.error(
			        "Not able to evaluate if Start Date respects Closure Period due to the below exception. Assuming True !",
			        e, new Object[0]);
		}

		return isAllowedWorklogStartDate;
	}

	@Override
	public boolean isWorklogAuthorised(final Long _worklogId) throws Exception {
		// getGenericWorklog throws a RuntimeException when no row has this id.
		GenericValue gvWorklog = getGenericWorklog(_worklogId);
		return isWorklogAuthorised(gvWorklog);
	}

	@Override
	public boolean isWorklogAuthorised(final GenericValue _gvWorklog) throws Exception {
		IssueWorklog issueWorklog = convertToIssueWorklog(_gvWorklog);
		return isWorklogAuthorised(issueWorklog);
	}

	@Override
	public boolean isWorklogAuthorised(final Worklog _worklog) throws Exception {
		boolean isWorklogAuthorised = true;
		// Project administrators are authorised for any worklog; others only for worklogs whose
		// author key equals their own key.
		ApplicationUser remoteUser = ComponentAccessor.getJiraAuthenticationContext().getUser();

		Project project = _worklog.getIssue().getProjectObject();
		boolean isProjectAdmin = this.permissionManager.hasPermission(ProjectPermissions.ADMINISTER_PROJECTS, project,
		        remoteUser);

		if (!(isProjectAdmin)) {
			isWorklogAuthorised = _worklog.getAuthorKey().equals(remoteUser.getKey());
		}

		return isWorklogAuthorised;
	}

	@Override
	public void setExtendedWorklogService(final ExtendedWorklogServiceImpl _extendedWorklogService) {
		// Setter injection for the collaborator the constructor does not take; validation and
		// permission methods rely on it being set.
		this.extendedWorklogService = _extendedWorklogService;
	}

	@Override
	public ExtendedWorklogService getExtendedWorklogService() {
		return this.extendedWorklogService;
	}
}
