/*
 * Serves the timesheet gadget's REST resources: it checks gadget request parameters, loads the
 * current user's timesheet issues, renders them to HTML, runs workflow transitions on a timesheet
 * issue and resolves saved filters. A timesheet list is fetched from TimesheetManager either as
 * owner or as approver, sorted by the "Timesheet Start Date" custom field, and passed with
 * helpers, formatters and column layout items to the approvable timesheet web component, whose
 * HTML is wrapped in a TimesheetReturn. Transitions go through WorkflowTransitionUtil with a
 * generated comment that links the worklogs concerned, and any failure becomes a RESTException.
 * All Jira services arrive through the constructor and are kept in fields for subclasses.
 * validateParams should run before generateTimesheetReturn, because the caller-rule checks call
 * equals on a value that must not be null.
 */
package fr.garbelia.myaatm.rest.timesheet;

import com.garbelia.commons.component.ComponentManagerProxy;
import com.garbelia.jira.issue.field.IssueFieldAccessor;
import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.config.util.IndexingConfiguration;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.datetime.DateTimeStyle;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.layout.column.ColumnLayoutItem;
import com.atlassian.jira.issue.fields.layout.column.ColumnLayoutItemImpl;
import com.atlassian.jira.issue.fields.layout.column.DefaultColumnLayoutImpl;
import com.atlassian.jira.issue.fields.layout.column.EditableUserColumnLayoutImpl;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.plugin.webfragment.SimpleLinkManager;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.rest.api.util.ErrorCollection;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.jira.util.collect.MapBuilder;
import com.atlassian.jira.util.velocity.DefaultVelocityRequestContextFactory;
import com.atlassian.jira.util.velocity.VelocityRequestContext;
import com.atlassian.jira.util.velocity.VelocityRequestContextFactory;
import com.atlassian.jira.workflow.IssueWorkflowManager;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.jira.workflow.WorkflowTransitionUtil;
import com.atlassian.jira.workflow.WorkflowTransitionUtilImpl;
import com.opensymphony.util.TextUtils;
import com.opensymphony.workflow.loader.ActionDescriptor;

import fr.garbelia.common.servlet.EmptyRequest;
import fr.garbelia.common.util.I18nBeanHelper;
import fr.garbelia.common.web.component.IRenderedWebComponent;
import fr.garbelia.commons.date.RelativeDatetools;
import fr.garbelia.jira.common.users.UserCompatibilityHelper;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.bc.issue.worklog.ExtendedWorklogService;
import fr.garbelia.myaatm.rest.AbstractResource;
import fr.garbelia.myaatm.rest.ResourcesHelper;
import fr.garbelia.myaatm.rest.exception.RESTException;
import fr.garbelia.myaatm.rest.timesheet.bean.TimesheetActionBean;
import fr.garbelia.myaatm.rest.timesheet.web.component.ApprovableTimesheetWebComponent;
import fr.garbelia.myaatm.timesheet.TimesheetManager;
import fr.garbelia.myaatm.timesheet.report.TimesheetBuilder;
import fr.garbelia.myaatm.webresource.api.WebResourceHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Holds the injected Jira services and the shared request-parameter keys, and gives subclasses the
 * validation, rendering, transition and filter-lookup steps.
 */
public class AbstractTimesheetGadgetRessource extends AbstractResource
{

  
protected static final int DEFAULT_MAX_ROWS = 50;

  // Request Parameters key
  protected static final String BASE_URL = "baseURL";
  protected static final String GADGET_ID = "gadgetId";

  /**
   * Also used as the additional-input key under which the worklog id list is handed to the
   * workflow transition.
   */
  protected static final String WORKLOG_IDS = "worklogIds";
  /**
   * Same key with a trailing "[]", as in "worklogIds[]", for array-style request parameters.
   */
  protected static final String WORKLOG_IDS_ARRAY = WORKLOG_IDS + "[]";
  /**
   * The accepted values are exactly "asOwner" and "asApprover", as checked by isAsOwner and
   * isAsApprover.
   */
  protected static final String TIMESHEET_CALLER_RULE = "timesheetCallerRule";
  protected static final String TIME_FORMAT = "timeFormat";
  protected static final String START_DATE = "startDate";
  protected static final String END_DATE = "endDate";
  protected static final String SHOW_VALIDATED = "showValidated";
  protected static final String SHOW_ONLY_TOVALIDATE = "showOnlyToValidate";
  protected static final String TIMESHEET_IDX = "timesheetIdx";
  protected static final String TIMESHEET_ID = "timesheetId";
  /**
   * Error key under which performTimesheetAction reports an action that is not valid for the
   * issue.
   */
  protected static final String ACTION_ID = "actionId";
  protected static final String RETENTION_MODE = "retentionMode";
  /**
   * Error key for every filter problem reported by getSearchRequestAndValidate.
   */
  protected static final String FILTER_ID = "filterId";
  protected static final String NUM_FIELD = "num";
  protected static final String TIMESHEET_START_DATE = "timsheetStartDate";

  // This constant define the gadget uri prefix
  public static final String GADGET_URI_PREFIX = "/rest/gadgets/1.0/g/fr.garbelia.minyaa.jira-plugin-minyaa-time:TimesheetGadget/gadgets/TimesheetGadget.xml";
  // This constant define the gadget uri suffix
  public static final String GADGET_URI_SUFFIX = "/rest/gadgets/1.0/g/fr.garbelia.minyaa.jira-plugin-minyaa-time:TimesheetGadget/gadgets/TimesheetGadget.xml";

  // Orders timesheet issues by their "Timesheet Start Date" custom field
  protected class IssueComparatorOnStartDate implements Comparator<Issue>
  {

    /**
     * Compares the two issues' "Timesheet Start Date" values, so that Collections.sort puts
     * earlier timesheets first.
     */
    public int compare(Issue _issue1, Issue _issue2)
    {
      // Identity check first, which also makes two null issues equal.
      if(_issue1 == _issue2)
      {
        return 0;
      }
      // A null issue sorts before any non-null one.
      if(_issue1 == null)
      {
        return -1;
      }
      if(_issue2 == null)
      {
        return 1;
      }
      try
      {
        Date startDate1 = IssueFieldAccessor.getCustomFieldDateValue(_issue1, "Timesheet Start Date");
        Date startDate2 = IssueFieldAccessor.getCustomFieldDateValue(_issue2, "Timesheet Start Date");
        // A missing start date on either issue makes this call throw, and the catch below then
        // treats the pair as equal.
        return startDate1.compareTo(startDate2);
      }
      catch(Exception ex)
      {
        // The failure is only printed and the pair reported equal, so one bad issue does not abort
        // the sort of the whole list.
        ex.printStackTrace();
        return 0;
      }
    }
  }

  // logger
  protected static final Logger log = Logger.getLogger(TimesheetGadgetRessource.class);

  // Manager
  protected final JiraAuthenticationContext authenticationContext;
  protected final ProjectManager projectManager;
  protected final PermissionManager permissionManager;
  protected final ApplicationProperties applicationProperties;
  protected final SearchRequestService searchRequestService;
  protected final SearchService searchService;
  protected final IssueManager issueManager;
  protected final FieldManager fieldManager;
  protected final CustomFieldManager customFieldManager;
  protected final WorklogManager worklogManager;

  /**
   * Source of timesheet issues, queried either as owner or as approver in generateTimesheetReturn.
   */
  protected final TimesheetManager timesheetManager;

  // WebComponent
  protected IRenderedWebComponent timesheetWebComponent;
  /**
   * Renders the timesheet list view from the parameter map built in generateTimesheetReturn.
   */
  protected IRenderedWebComponent approvableTimesheetWebComponent;

  protected ExtendedWorklogService worklogService;

  // Date formater
  protected DateTimeFormatterFactory dateTimeFormatterFactory;

  // Jira Stuff
  protected IndexingConfiguration indexConfig;
  protected I18nHelper.BeanFactory i18nBeanFactory;
  protected WorkflowManager workflowManager;
  protected SimpleLinkManager simpleLinkManager;

  protected final IssueWorkflowManager issueWorkflowManager;

  public AbstractTimesheetGadgetRessource(ProjectManager _projectManager, PermissionManager _permissionManager, ApplicationProperties _applicationProperties, SearchRequestService _searchRequestService, SearchService _searchService, JiraAuthenticationContext _authenticationContext, IssueManager _issueManager, FieldManager _fieldManager, CustomFieldManager _customFieldManager, I18nHelper.BeanFactory i18nBeanFactory, WorkflowManager workflowManager, SimpleLinkManager simpleLinkManager, WorklogManager _worklogManager, IndexingConfiguration _indexConfig, IssueWorkflowManager _issueWorkflowManager, DateTimeFormatterFactory _dateTimeFormatterFactory, ResourcesHelper _resourcesHelper, TimesheetManager _timesheetManager, ApprovableTimesheetWebComponent _approvableTimesheetWebComponent)
  {
    // The resources helper goes to the base resource; everything else is stored in this class's
    // fields.
    super(_resourcesHelper);

    this.authenticationContext = _authenticationContext;
    this.projectManager = _projectManager;
    this.permissionManager = _permissionManager;
    this.applicationProperties = _applicationProperties;
    this.issueManager = _issueManager;
    this.searchRequestService = _searchRequestService;
    this.searchService = _searchService;
    this.fieldManager = _fieldManager;
    this.customFieldManager = _customFieldManager;
    this.i18nBeanFactory = i18nBeanFactory;
    this.workflowManager = workflowManager;
    this.simpleLinkManager = simpleLinkManager;
    this.worklogManager = _worklogManager;
    this.indexConfig = _indexConfig;
    this.issueWorkflowManager = _issueWorkflowManager;
    this.dateTimeFormatterFactory = _dateTimeFormatterFactory;

    this.timesheetManager = _timesheetManager;

    this.approvableTimesheetWebComponent = _approvableTimesheetWebComponent;
  }

  /**
   * Turns a gadget filter id into a numeric id: "filter-10000" with prefix "filter-" gives 10000,
   * and "10000" without the prefix also gives 10000. Any non-numeric remainder throws
   * NumberFormatException.
   */
  private Long stripFilterPrefix(String filterId, String prefix)
  {
    if(filterId.startsWith(prefix))
    {
      String numPart = filterId.substring(prefix.length(), filterId.length());
      return Long.valueOf(numPart);
    }
    return Long.valueOf(filterId);
  }

  /** Gets a list of longs from the request parameters using the specified key. */
  protected List getListOfLong(Map _requestParams, String _paramKey)
  {
    // A missing key gives an empty list, never null.
    List values = new ArrayList();
    if(_requestParams.containsKey(_paramKey))
    {
      // The map's values must be String arrays, as in a servlet parameter map, or this cast fails.
      String[] arrayOfValues = (String[]) _requestParams.get(_paramKey);
      for(int i = 0; i < arrayOfValues.length; i++)
      {
        // Each element must parse as a long, otherwise NumberFormatException is thrown.
        values.add(new Long(arrayOfValues[i]));
      }
    }
    return values;
  }

  /**
   * Gathers every problem into one collection rather than stopping at the first, so the gadget can
   * show all the messages together. The messages are i18n keys, not translated text.
   */
  protected SimpleErrorCollection validateParams(String _timesheetCallerRule, String _timeFormat, String _startDate, String _endDate)
  {
    SimpleErrorCollection errors = new SimpleErrorCollection();
    // Null is checked first because isAsOwner and isAsApprover call equals on the rule itself.
    if(_timesheetCallerRule == null)
      errors.addError(TIMESHEET_CALLER_RULE, "timesheet.ui.error.rule.needed");
    else
    {
      if(!isAsOwner(_timesheetCallerRule) && !isAsApprover(_timesheetCallerRule))
        errors.addError(TIMESHEET_CALLER_RULE, "timesheet.ui.error.invalid.rule");
    }
    if(_timeFormat == null)
      errors.addError(TIME_FORMAT, "timesheet.ui.error.not.null");

    // Both dates are checked on their own, so a blank start and a malformed end each add an error.
    validateRelativeDate(_startDate, START_DATE, errors);
    validateRelativeDate(_endDate, END_DATE, errors);

    return errors;
  }

  /**
   * A blank value gets the "not.null" key; a value that is present but rejected by
   * RelativeDatetools gets the "invalid.relative.date" key.
   */
  protected void validateRelativeDate(String _relativeDate, String _fieldKey, SimpleErrorCollection _errors)
  {
    if(StringUtils.isBlank(_relativeDate))
      _errors.addError(_fieldKey, "timesheet.ui.error.not.null");
    else if(!RelativeDatetools.isValidRelativeDate(_relativeDate))
      _errors.addError(_fieldKey, "timesheet.ui.error.invalid.relative.date");
  }

  /**
   * Builds the transition parameter map: a "comment" holding a wiki-markup audit text, plus one
   * entry for each "auto.transition." meta attribute of the action. The worklog links come from
   * the action bean's worklog ids.
   */
  private Map getTransitionParameters(MutableIssue _issue, ActionDescriptor _actionDescriptor, List<Long> _worklogIds, TimesheetActionBean _timesheetActionBean)
  {
    Map params = new HashMap();

    StringBuffer worklogLinks = new StringBuffer();
    String comment = _timesheetActionBean.getComment();
    // {0} is the issue key and {1} the worklog id. For issue ABC-1 and worklog 10 the link text is
    // "10", pointing to baseURL/browse/ABC-1 with focusedWorklogId=10 and the anchor
    // worklog_details_10.
    String worklogLinkTpl = "[{1}|" + _timesheetActionBean.getBaseURL() + "/browse/{0}?focusedWorklogId={1}&page=fr.garbelia.minyaa.jira-plugin-minyaa-time%3Aextended-worklog-panel#worklog_details_{1}]";
    // For each worklog id, we build a link
    for(Long worklogId : _timesheetActionBean.getWorklogIds())
    {
      Worklog worklog = worklogManager.getById(worklogId);
      // The id is passed as a String so MessageFormat does not group its digits. Every link,
      // including the last one, is followed by ", ".
      worklogLinks.append(MessageFormat.format(worklogLinkTpl, new String[] {worklog.getIssue().getKey(), worklogId.toString()})).append(", ");
    }

    String actionName = _actionDescriptor.getName();
    String msgTpl = "";
    // The label tells whether the workflow ran the action automatically or a user chose it.
    if(_actionDescriptor.getAutoExecute())
    {
      msgTpl += "*Automatic Transition :* " + actionName;
    }
    else
    {
      msgTpl += "*User Transition :* " + actionName;
    }
    // The worklog line is added only when at least one link was built.
    if(worklogLinks.length() > 0)
    {
      msgTpl += "\n*Concerned worklogs :* {0}";
    }
    if(comment != null && !comment.equals(""))
    {
      // In MessageFormat, '{'quote'}' yields a literal {quote}, so the user's comment ends up
      // inside a {quote}...{quote} block; {1} is the comment.
      msgTpl += "\n*User Comment :* '{'quote'}'{1} ...'{quote}'";
    }
    else
    {
      msgTpl += "\n_No user comment specified ..._";
    }

    // Example: a user action "Approve", one worklog and the comment "ok" give "*User Transition :*
    // Approve", then "*Concerned worklogs :* " followed by the link and ", ", then "*User Comment
    // :* {quote}ok ...{quote}" on separate lines.
    params.put("comment", MessageFormat.format(msgTpl, new String[] {worklogLinks.toString(), comment}));

    // A meta attribute "auto.transition.resolution" becomes the parameter "resolution" with the
    // attribute's value.
    for(Iterator iterator = _actionDescriptor.getMetaAttributes().keySet().iterator();iterator.hasNext();)
    {
      String metaAttributeKey = (String) iterator.next();
      if(metaAttributeKey.startsWith("auto.transition."))
      {
        String fieldKey = metaAttributeKey.substring("auto.transition.".length());
        String fieldValue = (String) _actionDescriptor.getMetaAttributes().get(metaAttributeKey);
        // These entries are added after "comment", so a meta attribute "auto.transition.comment"
        // would replace the generated comment.
        params.put(fieldKey, fieldValue);
      }
    }
    return params;
  }

  /**
   * Loads the caller's timesheets for the relative date range, sorts them and renders them through
   * the approvable timesheet web component. Any failure along the way becomes a RuntimeException.
   */
  protected TimesheetGadgetRessource.TimesheetReturn generateTimesheetReturn(String _timesheetCallerRule, String _timeFormat, String _startDate, String _endDate, String _baseURL, String _showValidated, Boolean _showOnlyToValidate, String _gadgetId)
  {
    // Get I18n
    I18nHelper i18n = authenticationContext.getI18nHelper();

    // The Velocity request context supplies the canonical base URL and the requestContext used by
    // the view helpers.
    VelocityRequestContextFactory velocityRequestContextFactory = new DefaultVelocityRequestContextFactory(applicationProperties);
    VelocityRequestContext velocityRequestContext = velocityRequestContextFactory.getJiraVelocityRequestContext();

    // current worker
    ApplicationUser worker = authenticationContext.getUser();

    String html = null;
    try
    {
      List<Issue> timesheets = null;
      boolean isAsOwner = isAsOwner(_timesheetCallerRule);
      // A null or empty value means true; otherwise Boolean.valueOf applies, so "TRUE" gives true
      // and "yes" gives false.
      boolean showValidated = _showValidated == null || "".equals(_showValidated) ? Boolean.TRUE : Boolean.valueOf(_showValidated);
      // The owner view ignores showOnlyToValidate, which only narrows the approver query.
      if(isAsOwner) // All of the timesheets
        timesheets = timesheetManager.getOwnedTimesheets(_startDate, _endDate, showValidated);
      else
        // timesheets to approve
        timesheets = timesheetManager.getTimesheetsToApprove(_startDate, _endDate, showValidated, _showOnlyToValidate);

      // sort by timesheet start date
      Collections.sort(timesheets, new IssueComparatorOnStartDate());

      // Parameter map for the Velocity view; the keys are the names the template reads.
      MapBuilder<String, Object> mapBuilder = MapBuilder.<String, Object>newBuilder().add("textutils", new TextUtils()).add("requestContext", velocityRequestContext) // for velocuty helper
      .add("baseurl", velocityRequestContext.getCanonicalBaseUrl()).add("i18n", i18n).add("indexingEnabled", Boolean.valueOf(indexConfig.isIndexAvailable())).add("loggedin", worker != null).add("req", new EmptyRequest()
      {

        // used by views helper
        @Override
        public String getContextPath()
        {
          return _baseURL;
        }
      }).add("remoteUser", worker);

      // Two formatters are supplied: the default one under "formater" and a
      // date-time-picker-styled one under "dateFormatter".
      mapBuilder.add("formater", ComponentAccessor.getComponent(DateTimeFormatterFactory.class).formatter());
      mapBuilder.add("dateFormatter", dateTimeFormatterFactory.formatter().withStyle(DateTimeStyle.DATE_TIME_PICKER));

      // Constants
      mapBuilder.add("EMPTY_LIST", Collections.EMPTY_LIST).add("emptyMap", Collections.EMPTY_MAP);

      // Parameters
      mapBuilder.add("columnLayoutItems", getColumnLatyoutItems(_timesheetCallerRule));
      mapBuilder.add(TIMESHEET_CALLER_RULE, _timesheetCallerRule);
      mapBuilder.add("isAsOwner", isAsOwner);

      // Add timesheet
      mapBuilder.add("timesheets", timesheets);
      mapBuilder.add("timesheetsCount", timesheets.size());

      // Logger
      mapBuilder.add("logger", log);
      // The gadget id must parse as a Long; otherwise NumberFormatException is raised and wrapped
      // below.
      mapBuilder.add("componentUID", new Long(_gadgetId));

      mapBuilder.add("webResourceManager", ComponentAccessor.getWebResourceManager());

      // add the web resource parameters
      mapBuilder.addAll(WebResourceHelper.getWebResourceParameters());

      Map params = mapBuilder.toMap();
      // The whole map goes to the web component, which returns the rendered HTML.
      html = approvableTimesheetWebComponent.getViewHtml(params);
    }
    catch(Exception e)
    {
      e.printStackTrace();
      // Checked and unchecked exceptions alike are printed and rethrown unchecked, so callers see
      // a single failure type.
      throw new RuntimeException(e);
    }
    TimesheetGadgetRessource.TimesheetReturn timesheetReturn = new TimesheetGadgetRessource.TimesheetReturn(html);
    return timesheetReturn;
  }

  /**
   * Runs workflow action _actionId on issue _issueId, passing the worklog ids and a generated
   * comment. It returns normally on success and throws RESTException if the action is invalid,
   * validation fails or progress fails.
   */
  protected void performTimesheetAction(String _issueId, String _actionId, TimesheetActionBean _timesheetActionBean)
  {
    SimpleErrorCollection errorCollection = new SimpleErrorCollection();

    MutableIssue issue = null;
    boolean transitionPerformed = false;

    // create the list of worklog ids
    List<Long> worklogIds = new ArrayList<Long>();

    // We add explicitly defined worklog ids
    if(_timesheetActionBean != null && !_timesheetActionBean.getWorklogIds().isEmpty())
    {
      // The ids are copied into a fresh list, which is then passed as transition input.
      worklogIds.addAll(_timesheetActionBean.getWorklogIds());
    }

    // Both ids must be numeric strings; otherwise NumberFormatException is thrown before any
    // workflow work is done.
    Long issueId = new Long(_issueId);
    int actionId = Integer.valueOf(_actionId);

    issue = issueManager.getIssueObject(issueId);

    // perform the workflow transition
    if(issueWorkflowManager.isValidAction(issue, actionId))
    {
      // progress the issue through its workflow
      WorkflowTransitionUtil workflowTransitionUtil = (WorkflowTransitionUtil) ComponentManagerProxy.loadComponent(WorkflowTransitionUtilImpl.class, Collections.emptyList());
      // The issue and the action must be set before getActionDescriptor is called, because the
      // descriptor is looked up for that action.
      workflowTransitionUtil.setIssue(issue);
      workflowTransitionUtil.setAction(actionId);
      // Define params
      workflowTransitionUtil.setParams(getTransitionParameters(issue, workflowTransitionUtil.getActionDescriptor(), worklogIds, _timesheetActionBean));
      // Pass worklog ids in input
      workflowTransitionUtil.addAdditionalInput(WORKLOG_IDS, worklogIds);

      // validate if we are able to perform the transition
      errorCollection.addErrorCollection(workflowTransitionUtil.validate());
      // The transition progresses only if validation left no errors; progress errors are then
      // added to the same collection.
      if(!errorCollection.hasAnyErrors())
      {
        errorCollection.addErrorCollection(workflowTransitionUtil.progress());
        if(!errorCollection.hasAnyErrors())
        {
          transitionPerformed = true;
        }
      }
    }
    else
    {
      // Falls back to the raw id in the message when the issue could not be loaded.
      errorCollection.addError(ACTION_ID, "Action " + actionId + " is not valid for issue " + (issue != null ? issue.getKey() : _issueId));
    }

    if(errorCollection.hasAnyErrors())
    {
      // All collected errors are sent back together in a single REST error response.
      throw new RESTException(ErrorCollection.of(errorCollection));
    }
  }

  /*
   * By Default, When the gadget is used for timesheet as owner (That is all timesheets for current user).
   * Timesheet as 'Approver' means that those timesheets where the current user is an approver
   */
  protected boolean isAsOwner(String _timesheetCallerRule)
  {
    // The match is exact and case sensitive; a null rule throws NullPointerException.
    return _timesheetCallerRule.equals("asOwner");
  }
  protected boolean isAsApprover(String _timesheetCallerRule)
  {
    return _timesheetCallerRule.equals("asApprover");
  }
  /** This method builds the status column layout item, rendering the status as a lozenge */
  private ColumnLayoutItem getStatusColumnLayoutItem(int _position)
  {
    // Wraps the standard status field but replaces its HTML with an AUI lozenge.
    ColumnLayoutItem statusColumnLayoutItem = new ColumnLayoutItemImpl(fieldManager.getNavigableField("status"), _position)
    {

      public String getHtml(Map _displayParams, Issue _issue)
      {
        // The CSS class suffix comes from the untranslated status name, while the visible text is
        // the translated name.
        String statusClass = TimesheetBuilder.getStatusClassName(_issue.getStatus().getName());
        String html = "<span class='aui-lozenge alk-lozenge-" + statusClass + "'>" + _issue.getStatus().getNameTranslation() + "</span>";
        return html;
      }
    };
    return statusColumnLayoutItem;
  }

  /**
   * Builds the timesheet table columns in display order. Approvers get reporter(0), created(1),
   * summary(2), start(3), end(4), status(5); owners get summary(0) through status(3).
   */
  protected List getColumnLatyoutItems(String _timesheetCallerRule)
  {
    // Get current user
    ApplicationUser remoteUser = authenticationContext.getUser();

    int position = 0;
    List columnLayoutItems = new ArrayList();
    // Add reporter and creation date
    if(isAsApprover(_timesheetCallerRule))
    {
      columnLayoutItems.add(new ColumnLayoutItemImpl(fieldManager.getNavigableField("reporter"), position++));
      columnLayoutItems.add(new ColumnLayoutItemImpl(fieldManager.getNavigableField("created"), position++));
    }
    columnLayoutItems.add(new ColumnLayoutItemImpl(fieldManager.getNavigableField("summary"), position++));
    // The start and end date columns are custom fields looked up by their display name.
    columnLayoutItems.add(new ColumnLayoutItemImpl(customFieldManager.getCustomFieldObjectByName("Timesheet Start Date"), position++));
    columnLayoutItems.add(new ColumnLayoutItemImpl(customFieldManager.getCustomFieldObjectByName("Timesheet End Date"), position++));
    columnLayoutItems.add(getStatusColumnLayoutItem(position++));

    DefaultColumnLayoutImpl columnLayout = new DefaultColumnLayoutImpl(Collections.unmodifiableList(columnLayoutItems));

    // The items are returned through an editable layout tied to the current user.
    EditableUserColumnLayoutImpl editableColumnLayout = new EditableUserColumnLayoutImpl(columnLayoutItems, UserCompatibilityHelper.toUser(remoteUser));

    return editableColumnLayout.getColumnLayoutItems();
  }

  /**
   * Resolves a gadget filter id to a saved filter the current user can see and whose query
   * validates. Problems are added to errors under FILTER_ID; the return value is null when the id
   * is blank or the filter is not found.
   */
  protected SearchRequest getSearchRequestAndValidate(String filterId, final SimpleErrorCollection errors)
  {
    final I18nHelper i18nHelper = I18nBeanHelper.getI18nHelper();
    SearchRequest searchRequest = null;
    final ApplicationUser user = authenticationContext.getUser();
    JiraServiceContextImpl jiraServiceContext = new JiraServiceContextImpl(user);

    if(StringUtils.isBlank(filterId))
    {
      // Unlike the other filter messages, this one is stored as an i18n key rather than translated
      // text.
      errors.addError(FILTER_ID, "gadget.common.no.filter.id");
    }
    else
    {
      // filterId is of type string but on the javascript side we formatted it with type prefix e.g. 'filter-10000' so need to strip the prefix
      searchRequest = searchRequestService.getFilter(jiraServiceContext, stripFilterPrefix(filterId, "filter-"));

      // searchRequest is null if the filter does not exist or the user does not have permission to view the filter
      if(searchRequest == null)
      {
        // The message is translated here and includes the id exactly as the gadget sent it.
        errors.addError(FILTER_ID, i18nHelper.getText("gadget.common.invalid.filter.id", filterId));
      }
      else
      {
        // Each validation message becomes its own error, so a filter with several query problems
        // reports them all.
        MessageSet validateQuery = searchService.validateQuery(UserCompatibilityHelper.toUser(user), searchRequest.getQuery());
        if(validateQuery.hasAnyErrors())
        {
          for(String errorMessage : validateQuery.getErrorMessages())
            errors.addError(FILTER_ID, i18nHelper.getText("gadget.common.invalid.filter.validationfailed", filterId, errorMessage));
        }
      }
    }
    // A filter with query errors is still returned, so callers must check errors before using it.
    return searchRequest;
  }

}
