/*
 * Jira web action that edits the timesheet settings of one scheme: start date, period and the
 * aggregation criterion used by timesheet reports. Request parameters arrive through the three
 * setters. doValidation checks that all three are set and that the criterion is known to the
 * report definition provider registered under the key timesheet. doExecute then copies the values
 * into the cached TimesheetConfig from the base class before the superclass finishes. The same
 * provider feeds getAggregationCriteriaValues, which lists the criteria the form can offer.
 */
package fr.garbelia.myaatm.timesheet.scheme.actions;

import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.opensymphony.util.TextUtils;

import fr.garbelia.jira.report.core.element.ReportDefinition;
import fr.garbelia.jira.report.core.provider.IReportDefinitionProvider;
import fr.garbelia.myaatm.report.workload.provider.WorkloadReportDefinitionProviderDirectory;
import fr.garbelia.myaatm.timesheet.report.values.TimesheetReportValuesGenerator;
import fr.garbelia.myaatm.timesheet.scheme.TimesheetSchemeEntity;
import fr.garbelia.myaatm.timesheet.scheme.TimesheetSchemeManager;

import java.util.Map;

public class EditTimesheetSchemeEntities extends SchemeTimesheetAwareAction
{
    private static final long		serialVersionUID	= 1L;
    private TimesheetSchemeEntity			timesheetConfigShemeEntity;
    private String					startDate;
    private String					period;
    private String					aggregationCriteria;
    private TimesheetReportValuesGenerator	timesheetReportValuesGenerator;
    /**
     * Directory of report definition providers; this action only ever asks it for the one keyed
     * timesheet.
     */
    private final WorkloadReportDefinitionProviderDirectory definitionProviderDirectory;

    public EditTimesheetSchemeEntities(TimesheetSchemeManager _timesheetSchemeManager, TimesheetReportValuesGenerator _timesheetReportValuesGenerator,
            WorkloadReportDefinitionProviderDirectory _definitionProviderDirectory)
    {
        super(_timesheetSchemeManager);
        this.timesheetReportValuesGenerator = _timesheetReportValuesGenerator;
        this.definitionProviderDirectory = _definitionProviderDirectory;
    }

    @Override
    @SupportedMethods(RequestMethod.GET)
    public String doDefault()throws Exception
    {
        return super.doDefault();
    }

    @Override
    protected void doValidation()
    {
        if (!TextUtils.stringSet(startDate))
            addError("startDate", getText("timesheet.errors.must.specify.startDate"));
        if (!TextUtils.stringSet(period))
            addError("period", getText("timesheet.errors.must.specify.period"));
        if (!TextUtils.stringSet(aggregationCriteria))
            addError("aggregationCriteria", getText("timesheet.errors.must.specify.aggregationCriteria"));
        // A criterion counts as valid only if the timesheet provider has a report definition for
        // it. So a non-empty key that is absent from getAggregationCriteriaValues is rejected here
        // as well as an empty one.
        ReportDefinition reportDefinition = getReportDefinitionProvider().getReportDefinition(aggregationCriteria);
        if (reportDefinition == null)
            addError("aggregationCriteria", getText("timesheet.errors.must.specify.aggregationCriteria"));
        // The scheme-level checks of the superclass run after the three field checks.
        super.doValidation();
    }

    @Override
    @SupportedMethods( { RequestMethod.GET, RequestMethod.POST })
    protected String doExecute()throws Exception
    {
        // Unlike the other scheme actions, the administrator check here sits in doExecute rather
        // than in execute.
        if (!isSystemAdministrator())
        {
            return getRedirect("/login.jsp?os_destination=" + request.getRequestURI(), true);
        }
        else
        {
            // getTimesheetConfig caches its result, so these three calls write into one instance
            // built from the current scheme's entity before the superclass executes.
            getTimesheetConfig().setStartDate(startDate);
            getTimesheetConfig().setPeriod(period);
            getTimesheetConfig().setAggregationCriteria(aggregationCriteria);
            return super.doExecute();
        }
    }

    public void setStartDate(String startDate)
    {
        this.startDate = startDate;
    }

    public void setPeriod(String period)
    {
        this.period = period;
    }

    /**
     * Returns the timesheet provider's full definitions map for the criterion choice; doValidation
     * checks the submitted key against the same provider.
     */
    public Map getAggregationCriteriaValues()
    {
        return getReportDefinitionProvider().getReportDefinitions();
    }

    @SuppressWarnings("deprecation")
    public IReportDefinitionProvider getReportDefinitionProvider()
    {
        // The key timesheet must match the key the provider was registered under. If the lookup
        // returns null, both doValidation and getAggregationCriteriaValues fail when they call
        // into the result.
        return this.definitionProviderDirectory.getProviderByKey("timesheet");
    }

    public void setAggregationCriteria(String aggregationCriteria)
    {
        this.aggregationCriteria = aggregationCriteria;
    }

}
