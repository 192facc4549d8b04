/*
 * Builds a grid view of a Jira timesheet issue and turns it into JSON for a client-side table.
 * Callers set it up through chained setters and call buildTimesheet. That call finds the timesheet
 * (by id, or by owner, date and period index), fetches its worklogs and groups them into a
 * TimesheetGroupData tree, using the report definition named by the timesheet's aggregation
 * criteria. asJSON then walks the tree to emit headers, workflow buttons and rows with per-day
 * durations and worklog ids grouped by status, plus extra issue data such as status, worklog-aware
 * transitions and an XSRF token. The timesheet, report definition and tree are set by the build
 * and read by every JSON method, so asJSON returns an empty string until a build succeeds.
 */
package fr.garbelia.myaatm.timesheet.report;

import com.garbelia.commons.component.ComponentManagerProxy;
import com.garbelia.jira.common.workflow.WorkflowTransitionUtilAddOnImpl;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.issue.worklog.WorklogManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.json.JSONArray;
import com.atlassian.jira.util.json.JSONException;
import com.atlassian.jira.util.json.JSONObject;
import com.atlassian.jira.web.bean.I18nBean;
import com.atlassian.jira.workflow.IssueWorkflowManager;
import com.opensymphony.workflow.loader.ActionDescriptor;

import fr.garbelia.common.util.XsrfTokenHelper;
import fr.garbelia.commons.date.DateUtilsHelper;
import fr.garbelia.jira.report.core.AGroupData;
import fr.garbelia.jira.report.core.AMappable;
import fr.garbelia.jira.report.core.element.ReportDefinition;
import fr.garbelia.jira.report.core.element.ReportElement;
import fr.garbelia.jira.report.core.provider.IReportDefinitionProvider;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.issue.worklog.ExtendedWorklog;
import fr.garbelia.myaatm.report.workload.WorkloadHelper;
import fr.garbelia.myaatm.report.workload.impl.WorklogsEvaluation;
import fr.garbelia.myaatm.report.workload.provider.WorkloadReportDefinitionProviderDirectory;
import fr.garbelia.myaatm.timesheet.IssueActionsAndOrOperations;
import fr.garbelia.myaatm.timesheet.Timesheet;
import fr.garbelia.myaatm.timesheet.TimesheetActionsAwareWorklog;
import fr.garbelia.myaatm.timesheet.bean.AvailableAction;
import fr.garbelia.myaatm.timesheet.exception.TimesheetException;
import fr.garbelia.myaatm.timesheet.service.TimesheetService;
import fr.garbelia.myaatm.web.action.HttpVariablesProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.collections.map.LinkedMap;

public class TimesheetBuilder 
{
    private static final Logger log = Logger.getLogger(TimesheetBuilder.class);
    
    /**
     * Comma-separated list of report element codes; only getReportKey returns it, while
     * buildTimesheet takes its key from the timesheet's aggregation criteria instead.
     */
    protected static String DEFAULT_REPORT_KEY = "RS,PR,IT,IS";

    /**
     * Set only after aggregation finishes without error; asJSON returns an empty string while
     * false, and clear resets state only while true.
     */
    private boolean built = false;

    /**
     * Root of the grouping tree, with no name or parent; it is never emitted as a row, and its
     * depth and date list set the number of grouping and day columns.
     */
    private TimesheetGroupData rootData = new TimesheetGroupData(null, null);
    /**
     * Set during buildTimesheet and read by getHeaders, so headers need a successful build first.
     */
    private ReportDefinition wrd;

    protected ApplicationUser owner;
    protected ApplicationUser remoteUser;
    protected HttpVariablesProxy httpVariablesProxy;
    protected boolean asApprover;
    /**
     * Unit code passed unchanged to DateUtilsHelper.getFormatedDuration for every duration cell.
     */
    protected String timeFormat = "3";
    protected Calendar initialDate;
    /**
     * Passed to TimesheetService.getTimesheet; when a timesheet id is set, a non-zero value
     * switches from that timesheet to the one found from its start date and this value.
     */
    protected long periodIdx = 0;
    /**
     * Zero selects the path that looks the timesheet up from date, owner and period index;
     * getTimesheet overwrites it after period navigation.
     */
    protected long timesheetId = 0;
    protected Timesheet timesheet;

    protected WorklogManager worklogManager;
    protected TimesheetService timesheetService;
    protected WorkloadHelper workloadHelper;
    protected DateUtilsHelper dateUtilsHelper;
    protected I18nBean i18nBean;
    protected IssueWorkflowManager issueWorkflowManager;
    protected WorkflowTransitionUtilAddOnImpl workflowTransitionUtil;
    protected final WorkloadReportDefinitionProviderDirectory definitionProviderDirectory;
  
    protected SimpleDateFormat sdf_EEEd = new SimpleDateFormat("EEE d");
    protected SimpleDateFormat sdf_d = new SimpleDateFormat("d");  

    /**
     * rowIdx counts rows emitted since the last clear; rowId holds the index path of the row being
     * built so its grouping cell's toggle markup can refer to it.
     */
    protected int rowIdx = 0;
    protected String rowId = "";
    /**
     * Payload of the current asJSON call, recreated on every call and filled by addStatuses and
     * asJSON.
     */
    protected JSONObject extra;
    /**
     * Lazily filled, insertion-ordered map from worklog status name to its details; a status's
     * position in it is the icon index sent to the client, and clear does not reset it.
     */
    protected LinkedMap statusIcons;

    /**
     * Only services are injected here; the I18n bean and the workflow transition helper are
     * created on first use.
     */
    public TimesheetBuilder(WorklogManager worklogManager, TimesheetService timesheetService, WorkloadHelper workloadHelper, DateUtilsHelper dateUtilsHelper, IssueWorkflowManager issueWorkflowManager, WorkloadReportDefinitionProviderDirectory _definitionProviderDirectory)
    {
        this.worklogManager = worklogManager;
        this.timesheetService = timesheetService;
        this.workloadHelper = workloadHelper;
        this.dateUtilsHelper = dateUtilsHelper;
        this.issueWorkflowManager = issueWorkflowManager;
        this.definitionProviderDirectory = _definitionProviderDirectory;
    }

    /**
     * Created once from the remote user known at the first call; a later setRemoteUser does not
     * replace it.
     */
    protected I18nBean getI18nBean() 
    {
        if (i18nBean == null) 
        {
            i18nBean = new I18nBean(remoteUser);
        }
        return i18nBean;
    }

    /**
     * Clears a finished build first, which also resets timesheetId to zero, so the next
     * buildTimesheet looks the timesheet up again for this owner.
     */
    public TimesheetBuilder setOwner(ApplicationUser _owner) 
    {
        clear();
        owner = _owner;
        return this;
    }

    public TimesheetBuilder setTimeFormat(String _timeFormat) 
    {
        timeFormat = _timeFormat;
        return this;
    }

    public TimesheetBuilder setRemoteUser(ApplicationUser _remoteUser)
    {
        remoteUser = _remoteUser;
        return this;
    }

    public TimesheetBuilder setHttpVariablesProxy(HttpVariablesProxy _httpVariablesProxy) 
    {
        httpVariablesProxy = _httpVariablesProxy;
        return this;
    }
    
    public TimesheetBuilder setAsApprover(boolean _asApprover) 
    {
        asApprover = _asApprover;
        return this;
    }
    
    /**
     * Like setOwner, discards a finished build so the new date takes effect on the next
     * buildTimesheet.
     */
    public TimesheetBuilder setDate(Calendar _initialDate)
    {
        clear();
        initialDate = _initialDate;
        return this;
    }

    /**
     * Does not clear; after a build the new value has no effect until setOwner or setDate discards
     * that build.
     */
    public TimesheetBuilder setPeriodIdx(long _periodIdx)
    {
        periodIdx = _periodIdx;
        return this;
    }

    /**
     * Does not clear either, and clear sets it back to zero, so set it after setOwner or setDate,
     * not before.
     */
    public TimesheetBuilder setTimesheetId(long _timesheetId)
    {
        this.timesheetId = _timesheetId;
        return this;
    }

    /**
     * With a timesheet id every build is allowed; without one, returns false if any of initial
     * date, owner, remote user or HTTP proxy is null.
     */
    protected boolean isReady()
    {
        boolean isReady = true;
        if (timesheetId == 0) 
        {
            // Following attributes neededs only in New Timesheet Case
            if (initialDate == null) { isReady = false; }
            if (owner == null) { isReady = false; }
            if (remoteUser == null) { isReady = false; }
            if (httpVariablesProxy == null) { isReady = false; }
        }
        return isReady;
    }

    /**
     * Cached after the first call. Example: id 42 and periodIdx -1 loads timesheet 42, asks the
     * service for the timesheet for its start date, its owner and -1, and then sets timesheetId to
     * the id of the issue found.
     */
    private Timesheet getTimesheet() throws TimesheetException 
    {
        if (timesheet == null) 
        {
            if (timesheetId == 0)
            {
                timesheet = timesheetService.getTimesheet(initialDate, owner, this.periodIdx);
            } 
            else 
            {
                timesheet = timesheetService.getTimesheetById(new Long(timesheetId));
                if (periodIdx != 0) 
                {
                    // Navigation Timesheet case
                    initialDate = Calendar.getInstance();
                    initialDate.setTime(timesheet.getStartDate());
                    timesheet = timesheetService.getTimesheet(initialDate, timesheet.getOwner(), this.periodIdx);
                    // Keeps the id in step with the timesheet now cached.
                    timesheetId = timesheet.getIssue().getId();
                }
            }
        }
        return timesheet;
    }

    //-------------------------------------------------------------------------------------
    //                               Timesheet building methods
    //-------------------------------------------------------------------------------------

    public TimesheetBuilder buildTimesheet() throws TimesheetException 
    {
        // A second call after success does nothing; setOwner or setDate must discard the build
        // before a rebuild.
        if (!built) 
        {
            // Rejected before any service call and logged at info level.
            if (!isReady()) 
            {
                String errorMsg = "TimesheetBuilder is not ready to build Timesheet";
                log.info(errorMsg);
                throw new TimesheetException(errorMsg);
            }

            Map queryParams = new HashMap();
            timesheet = getTimesheet();
            // Lookup and worklog fetch run outside the try block, so their exceptions are not
            // wrapped in the aggregation error.
            List worklogs = timesheetService.getTimesheetWorklogs(timesheet.getIssue(), asApprover);

            try 
            {
                // Grouping columns come from the timesheet's own aggregation criteria, not from
                // DEFAULT_REPORT_KEY.
                String reportKey = timesheet.getAggregationCriteria();
                wrd = getReportDefinitionProvider().getReportDefinition(reportKey);

                // Parameters read by WorkloadHelper while configuring the tree; the provider is
                // looked up again by name on every getReportDefinitionProvider call.
                queryParams.put("showKey", false);
                queryParams.put("showSummary", true);
                queryParams.put("reportKey", reportKey);
                queryParams.put("reportDefinition", wrd);
                queryParams.put("reportDefinitionProvider", this.getReportDefinitionProvider());
                        
                // Configuration runs before performAggregation so that the tree is set up from the
                // definition when worklogs are added.
                workloadHelper.configureAgregation(wrd, rootData, queryParams);

                performAggregation(rootData, worklogs);
            } 
            catch (Exception e) 
            {
                // Any failure in definition lookup, configuration or aggregation, including a
                // ClassCastException from a non-ExtendedWorklog entry, leaves built false and is
                // rethrown as TimesheetException.
                log.info("", e);
                throw new TimesheetException("Timesheet Aggregation fails ...", e);
            }
            built = true;
        }
        return this;
    }

    /**
     * Each list element must be an ExtendedWorklog; it is wrapped in an AMappable keyed by its
     * worklog id and handed to the group, which does the grouping. An empty list adds nothing.
     */
    protected void performAggregation(AGroupData _grpData, List _issueWorklogs) throws Exception 
    {
        Iterator iter = _issueWorklogs.iterator();
        while (iter.hasNext()) {
            ExtendedWorklog xWl = (ExtendedWorklog) iter.next();
            AMappable m = new AMappable(xWl) 
            {
                public Object getKey() 
                {
                    return ((ExtendedWorklog) object).getId();
                }
            };

            _grpData.addData(m);
        }
    }

    /**
     * Maps four exact English timesheet status names to CSS class names; any other name, including
     * null, gives an empty string. Example: "Timesheet Submitted" gives "timesheetSubmitted".
     */
    public static String getStatusClassName(String _statusName)
    {
        String statusClassName = "";
        if ("Timesheet Initiated".equals(_statusName)) 
        {
            statusClassName = "timesheetInitied";
        }
        else if ("Timesheet Submitted".equals(_statusName)) 
        {
            statusClassName = "timesheetSubmitted";
        }
        else if ("Timesheet needs review".equals(_statusName))
        {
            statusClassName = "timesheetToReview";
        }
        else if ("Timesheet Validated".equals(_statusName))
        {
            statusClassName = "timesheetValidated";
        }
        return statusClassName;
    }

    //-------------------------------------------------------------------------------------
    //                               JSON methods
    //-------------------------------------------------------------------------------------

    public String asJSON() throws TimesheetException 
    {
        // Returns an empty string, not an error, when no build has succeeded.
        if (this.built) 
        {
            // extra must exist before addStatuses runs, because that method writes into this
            // field.
            extra = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            try 
            {
                jsonObject.put("stat", "ok");
                jsonObject.put("page", "1");

                // Headers, buttons and rows are computed before the extra block; building rows may
                // already fill the status map through getWorklogIdsByStatus.
                jsonObject.put("headers", getHeaders());
                jsonObject.put("buttons", getButtons());
                jsonObject.put("rows", getRows(rootData));

                this.addStatuses();

                extra.put("issueId", timesheet.getIssue().getId());

                extra.put("issueSummary", timesheet.getIssue().getSummary());
                final Status status = timesheet.getIssue().getStatus();
                // The CSS class is chosen from the untranslated status name, while the displayed
                // name is the translation.
                final String statusClass = getStatusClassName(status.getName());
                extra.put("statusClass", statusClass);
                extra.put("issueStatus", status.getNameTranslation());
                extra.put("issueStatusIcon", status.getIconUrl());
                // Only workflow transitions marked worklog-aware in their meta attributes are
                // sent.
                extra.put("actions", getAvailableWorklogAwareActions(this.getAvailableActions()));
                // Uses httpVariablesProxy even though isReady does not require it when a timesheet
                // id is set.
                extra.put("atlToken", XsrfTokenHelper.generateToken(httpVariablesProxy));
                jsonObject.put("extra", extra);
            } 
            catch (JSONException _e) 
            {
                _e.printStackTrace();
                throw new TimesheetException("asJSON fails ...", _e);
            }
            return jsonObject.toString();
        }
        else 
        {
            return "";
        }
    }

    
    /**
     * Keeps input order and turns each kept transition into an id and name object; an empty
     * collection gives an empty list.
     */
    protected List getAvailableWorklogAwareActions(Collection<ActionDescriptor> _actions) throws JSONException 
    {
        final List actionsList = new ArrayList();
        for (ActionDescriptor actionDescriptor : _actions) 
        {
            if (isWorklogAware(actionDescriptor)) 
            {
                actionsList.add(getAction(actionDescriptor));
            }
        }
        return actionsList;
    }

    protected Collection<ActionDescriptor> getAvailableActions() throws JSONException 
    {
        final Collection<ActionDescriptor> actions = issueWorkflowManager.getAvailableActions(timesheet.getIssue());
        return actions;
    }

    /**
     * Boolean.valueOf is true only for the string "true", ignoring case, so a missing meta map, a
     * missing attribute or any other value counts as not worklog-aware.
     */
    protected boolean isWorklogAware(ActionDescriptor _actionDescriptor) 
    {
        final Map metaAttributes = _actionDescriptor.getMetaAttributes();
        String isAvailable = null;
        if(metaAttributes != null) 
        {
            isAvailable = (String) metaAttributes.get(TimesheetActionsAwareWorklog.META_ATTR_WORKLOG_AWARE);
        }
            return Boolean.valueOf(isAvailable);
    }

    private JSONObject getAction(ActionDescriptor _actionDescriptor) throws JSONException 
    {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", _actionDescriptor.getId());
        jsonObject.put("name", _actionDescriptor.getName());
        return jsonObject;
    }

    /**
     * For n available timesheet actions the array holds 2n entries, with a separator before each
     * button. The onpress value is JavaScript source text that calls doActionTs with the action
     * identifier spliced in between single quotes, then reloads the grid.
     */
    private JSONArray getButtons() throws JSONException 
    {
        JSONArray jsonArray = new JSONArray();
        final IssueActionsAndOrOperations tsActions = timesheetService.getActions(String.valueOf(timesheet.getIssue().getId()));
        final List availableActions = tsActions.getAvailableActions();
        for (Iterator iterator = availableActions.iterator(); iterator.hasNext();) 
        {
            AvailableAction availableAction = (AvailableAction) iterator.next();
            jsonArray.put(getSeparatorButton());

            jsonArray.put(getButton(
                                        availableAction.getName(), 
                                        availableAction.getDesc(), 
                                        "actionTS", 
                                        "function(buttonName, gDiv, t) {t.p.caller.doActionTs(t,'"+availableAction.getAction()+"',function(){$(t).flexReload()});}")
                        );
        }

        return jsonArray;
    }

    private JSONObject getButton(String _buttonName, String _buttonDescription, String _btnClass, String _onpressFunction) throws JSONException 
    {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", _buttonName);
        jsonObject.put("desc", _buttonDescription);
        jsonObject.put("bclass", _btnClass);
        jsonObject.put("onpress", _onpressFunction);
        return jsonObject;
    }

    private JSONObject getSeparatorButton() throws JSONException 
    {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("separator", Boolean.TRUE);
        return jsonObject;
    }

    /**
     * Describes one worklog status: name, title, the worklog-aware transitions valid for it (the
     * key is left out when there are none) and on, off and small icon URLs supplied by
     * TimesheetService.
     */
    private JSONObject getStatusDetails(String _statusName, String _statusImg, String _statusTitle) throws JSONException 
    {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", _statusName);
        jsonObject.put("title", _statusTitle);
        final List statusActions = getStatusActions(_statusName);
        if (!statusActions.isEmpty()) 
        {
            jsonObject.put("actions", statusActions);
        }

        final JSONObject jsonURLs = new JSONObject();
        jsonURLs.put("on", timesheetService.getWorklogStatusIconUrl(_statusName, "on"));
        jsonURLs.put("off", timesheetService.getWorklogStatusIconUrl(_statusName, "off"));
        jsonURLs.put("small", timesheetService.getWorklogStatusIconUrl(_statusName, "small"));
        jsonObject.put("urls", jsonURLs);

        return jsonObject;
    }

    /**
     * Loaded once through ComponentManagerProxy and cached in the field.
     */
    private WorkflowTransitionUtilAddOnImpl getWorkflowTransitionUtilAddOnImpl() 
    {
        if (workflowTransitionUtil == null) 
        {
            workflowTransitionUtil = (WorkflowTransitionUtilAddOnImpl) ComponentManagerProxy.loadComponent(WorkflowTransitionUtilAddOnImpl.class, Collections.emptyList());
        }
        return workflowTransitionUtil;
    }

    /**
     * Points the helper at the timesheet issue and passes the status as worklogStatus input before
     * reading its available actions, so the result depends on the status. Lookup errors are
     * wrapped as JSONException to fit the callers' signatures.
     */
    private List getStatusActions(String _statusName) throws JSONException 
    {
        try 
        {
            getWorkflowTransitionUtilAddOnImpl().setIssueObject(getTimesheet().getIssue());
        } 
        catch (TimesheetException e) 
        {
            throw new JSONException(e);
        }
        // Uses the field directly, which relies on the getter call above having loaded it.
        workflowTransitionUtil.addAdditionalInput("worklogStatus", _statusName);
        return getAvailableWorklogAwareActions(workflowTransitionUtil.getAvailableActions().values());
    }

    /**
     * Adds the details of a worklog status to the given map, keyed by the status name.
     */
    public void addStatusDetails(Map statusIcons, String _statusName, String _statusImg, String _statusTitle) throws JSONException 
    {
        final JSONObject jsonObject = getStatusDetails(_statusName, _statusImg, _statusTitle);
        statusIcons.put(_statusName, jsonObject);
    }

    /**
     * Built on first call with four statuses in a fixed order, giving indexes 0 for Created up to
     * 3 for Validated; later calls return the same map.
     */
    public LinkedMap getStatusIcons() throws JSONException 
    {
        if (this.statusIcons == null) 
        {
            this.statusIcons = new LinkedMap();

            addStatusDetails(this.statusIcons, "Created",       "created.png",          "Created worklogs"  );
            addStatusDetails(this.statusIcons, "To validate",   "toValidate.png",       "Worklogs to validate");
            addStatusDetails(this.statusIcons, "To review",     "toReview.png",         "Worklogs to review"  );
            addStatusDetails(this.statusIcons, "Validated",     "validated.png",        "Worklogs validated" );

        }
        return this.statusIcons;
    }

    /**
     * Copies the status details into extra in map order, so a status's position in the client list
     * matches the idx values sent with worklog ids.
     */
    private JSONObject addStatuses() throws JSONException 
    {
        final Collection statuses = new ArrayList();
        statuses.addAll(this.getStatusIcons().values());
        extra.put("statuses", statuses);
        return extra;
    }

    /**
     * Column order: one grouping column per report element, one column per date of the root tree,
     * then Total and Actions; getRow emits cells in the same order.
     */
    private JSONArray getHeaders() throws JSONException 
    {
        final JSONArray jsonArray = new JSONArray();
        for (Iterator iterator = wrd.getReportElements().values().iterator(); iterator.hasNext();) 
        {
            ReportElement re = (ReportElement) iterator.next();
            JSONObject agregationHeader = getAgregationHeader(re);
            jsonArray.put(agregationHeader);
        }
        addCalculationHeaders(jsonArray);
        addActionHeaders(jsonArray);
        return jsonArray;
    }

    /**
     *
     * @param _re
     * @return
     * @throws JSONException
     *
     * It exists 3 type of columns
     *  -) Agragation (wrd)
     *  -) Calculation with day(s)
     *  -) Action ...
     *
     */
    private JSONObject getAgregationHeader(ReportElement _re) throws JSONException 
    {
        // The i18n key is the column name, and its translation for the remote user is the display
        // text.
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("display", getI18nBean().getText(_re.getI18nKeyField()));
        jsonObject.put("name",_re.getI18nKeyField());
        jsonObject.put("align", "left");
        jsonObject.put("width", "100");
        jsonObject.put("typeHeader", "Agregation");
        return jsonObject;
    }

    /**
     * One day column per date of the root tree, in the order getDates returns, the same order
     * addCalculatedCells walks.
     */
    private void addCalculationHeaders(JSONArray _jsonArray) throws JSONException 
    {
        for (Iterator iterator = rootData.getDates().iterator(); iterator.hasNext();) 
        {
            _jsonArray.put(getCalculationHeader(iterator.next()));
        }
    }

    /**
     * Example: a Monday on the 3rd of the month gives display "Mon 3" in an English default locale
     * and name "day3".
     */
    private JSONObject getCalculationHeader(Object _o) throws JSONException 
    {
        Date startDate = (Date) _o;
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("display", sdf_EEEd.format(startDate));
        jsonObject.put("name","day" + sdf_d.format(startDate));
        jsonObject.put("align", "right");
        jsonObject.put("width", "50");
        jsonObject.put("typeHeader", "extra.data");
        return jsonObject;
    }

    /**
     * Total pairs with the cell from addSummaryCells and Actions with the empty cell from
     * addRightCells.
     */
    private void addActionHeaders(JSONArray _jsonArray) throws JSONException 
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject = new JSONObject();
        jsonObject.put("display", "Total");
        jsonObject.put("name", "total");
        jsonObject.put("align", "right");
        jsonObject.put("width", "60");
        jsonObject.put("typeHeader", "Total");
        _jsonArray.put(jsonObject);

        jsonObject = new JSONObject();
        jsonObject.put("display", "Actions");
        jsonObject.put("name", "Actions");
        jsonObject.put("align", "center");
        jsonObject.put("width", "40");
        jsonObject.put("typeHeader", "extra.actions");
        _jsonArray.put(jsonObject);
    }

    private JSONArray getRows(TimesheetGroupData _timesheetData) throws JSONException 
    {
        JSONArray jsonArray = new JSONArray();
        return addRows(jsonArray, _timesheetData);
    }

    /**
     * Depth-first: a group's row comes before its children's rows. The root itself is skipped, and
     * children are visited only while the current level does not exceed the root depth.
     */
    private JSONArray addRows(JSONArray _jsonArray, TimesheetGroupData _timesheetData) throws JSONException 
    {
        if (_timesheetData != this.rootData) 
        {
            _jsonArray.put(getRow(_timesheetData));
        }

        if (_timesheetData.getLevel() <= this.rootData.getDepth()) 
        {
            for (Iterator iterator = _timesheetData.getGroupDatas().values().iterator(); iterator.hasNext();) 
            {
                TimesheetGroupData childGrpData = (TimesheetGroupData) iterator.next();
                addRows(_jsonArray, childGrpData);
            }
        }
        return _jsonArray;
    }

    /**
     * rowId must be set before the cells are built, because addAgregationCells embeds it in the
     * toggle handler; the index path is also the row id sent to the client.
     */
    private JSONObject getRow(TimesheetGroupData _timesheetData) throws JSONException 
    {
        final JSONObject jsonRow = new JSONObject();

        this.rowIdx ++;
        this.rowId = _timesheetData.getIndexPath();
        jsonRow.put("id", this.rowId);

        final JSONObject rowExtra = new JSONObject();
        final Collection cells = new ArrayList();
        addAgregationCells(cells, rowExtra, _timesheetData);
        addCalculatedCells(cells, rowExtra, _timesheetData);
        addSummaryCells(cells, rowExtra, _timesheetData);
        addRightCells(cells, rowExtra, _timesheetData);

        jsonRow.put("cells", cells);
        jsonRow.put("extra", rowExtra);

        return jsonRow;
    }

    /**
     * Emits one cell per grouping level but fills only the row's own level. Example: depth 3 and a
     * row at level 2 give an empty cell, then a toggle span followed by the escaped name, then an
     * empty cell; a row at level 3 gets no toggle.
     */
    private Collection addAgregationCells(Collection _cells, JSONObject _rowExtra, TimesheetGroupData _timesheetData) throws JSONException 
    {
        if (_cells == null) 
        {
            throw new JSONException("Collection Cells can not be null ...");
        }
        int levelCount = this.rootData.getDepth();
        for (int i = 1; i <= levelCount; i ++) 
        {
            String cell = "";
            if (_timesheetData.getLevel() == i) 
            {
                if (i < levelCount) 
                {
                    cell += "<span class='toggable minus' onclick='jQuery.fn.toggleRow(\"row" + this.rowId + "\");' >&nbsp";
                    cell += "</span>";
                }
                cell += escapeHtml(_timesheetData.getTranslatedName());
            }
            _cells.add(cell);
        }
        return _cells;
    }

    /**
     * Null gives an empty string; five markup characters become entities. Example: "R&D <x>"
     * becomes "R&amp;D &lt;x&gt;".
     */
    private static String escapeHtml(String _text)
    {
        if (_text == null)
        {
            return "";
        }
        final StringBuilder sb = new StringBuilder(_text.length());
        for (int i = 0; i < _text.length(); i++)
        {
            final char c = _text.charAt(i);
            switch (c)
            {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * One cell per date of the root tree: an empty string when the group has no worklogs that day,
     * else an object with the formatted cumulated time and the worklog ids by status.
     */
    private Collection addCalculatedCells(Collection _cells, JSONObject _rowExtra, TimesheetGroupData _timesheetData) throws JSONException 
    {
        if (_cells == null) 
        {
            throw new JSONException("Collection Cells can not be null ...");
        }
        for (Iterator iterator = this.rootData.getDates().iterator(); iterator.hasNext();) 
        {
            final Date startDate = (Date)iterator.next();
            final WorklogsEvaluation we = _timesheetData.getWorklogsEvaluation(startDate);
            if (we == null) 
            {
                _cells.add("");
            }
            else 
            {
                String duration = getFormatedDuration(timeFormat, we.getCumulatedTimeSpent());
                JSONObject cellExtra = new JSONObject();
                cellExtra.put("duration", duration);
                cellExtra.put("statuses", getWorklogIdsByStatus(we));
                _cells.add(cellExtra);
            }
        }
        return _cells;
    }

    /**
     * The all-dates evaluation gives the Total column; unlike day cells, the cell is the duration
     * string alone, and its status breakdown goes into the row's extra.
     */
    private Collection addSummaryCells(Collection _cells, JSONObject _rowExtra, TimesheetGroupData _timesheetData) throws JSONException 
    {
        if (_cells == null) 
        {
            throw new JSONException("Collection parameter can not be null ...");
        }
        final WorklogsEvaluation we = _timesheetData.getWorklogsEvaluation(TimesheetGroupData.ALL_DATES);
        if (we == null) 
        {
            _cells.add("");
        }
        else 
        {
            String duration = getFormatedDuration(timeFormat, we.getCumulatedTimeSpent());
            _cells.add(duration);
            _rowExtra.put("statuses", getWorklogIdsByStatus(we));
        }
        return _cells;
    }

    /**
     * Groups ids by status and orders the groups by icon index compared as strings. Example:
     * "Validated" and "Created" get keys "3" and "0", so Created comes first.
     */
    private Collection getWorklogIdsByStatus(final WorklogsEvaluation we) throws JSONException 
    {
        SortedMap worklogIdsByStatus = new TreeMap(
            new Comparator() {
                public int compare(Object idx1, Object idx2) {
                    return ((String) idx1).compareTo((String) idx2);
                }
            });
        for (Iterator iterator = we.getWorklogIdsStatus().iterator(); iterator.hasNext();) 
        {
            String status = (String) iterator.next();
            JSONObject statuses = new JSONObject();
            we.getWorklogIdsByStatus(status);
            // indexOf gives the status's position in the status map; a status not in it gets -1,
            // which is sent as idx "0".
            final String iconIdx = String.valueOf(getStatusIcons().indexOf(status));
            statuses.put("idx",         iconIdx.equals("-1") ? "0" : iconIdx);
            statuses.put("worklogIds",  we.getWorklogIdsByStatus(status));
            worklogIdsByStatus.put(iconIdx, statuses);
        }
        return worklogIdsByStatus.values();
    }

    /**
     * The single empty cell under the Actions column.
     */
    private Collection addRightCells(Collection cells, JSONObject rowExtra, TimesheetGroupData _timesheetData) throws JSONException 
    {
        cells.add("");
        return cells;
    }

    protected String getFormatedDuration(String _unitType, long _duration) 
    {
        return this.dateUtilsHelper.getFormatedDuration(_unitType, _duration);
    }

    /**
     * Does nothing unless a build finished; it then drops the timesheet, id, row counter and tree
     * but keeps owner, date, period index, status map and I18n bean.
     */
    protected void clear() 
    {
        if (this.built) 
        {
            timesheet = null;
            this.built = false;
            this.timesheetId = 0;
            this.rowIdx = 0;
            this.rootData = new TimesheetGroupData(null, null);
        }
    }
    
    /**
     * Looked up by name on every call, with no caching.
     */
    public IReportDefinitionProvider getReportDefinitionProvider()
    {
        return definitionProviderDirectory.getProviderByKey("timesheet");
    }
    
    /**
     * Returns the constant default, not the criteria of the timesheet being built.
     */
    public String getReportKey()
    {
        return DEFAULT_REPORT_KEY;
    }
    
    public TimesheetGroupData getTimesheetData()
    {
        return this.rootData;
    }

}
