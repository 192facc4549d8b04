// Stand-in for the host (Jira): the page of a report (reportKey: the complete key of its module):
// the report checks the request's parameters, then renders itself as HTML, or as a spreadsheet
// (command excelView). The form of the report's parameters is not rebuilt.
package com.atlassian.jira.web.action.browser;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.plugin.report.Report;
import com.atlassian.jira.plugin.report.ReportModuleDescriptor;
import com.atlassian.jira.web.action.ProjectActionSupport;

import java.util.HashMap;
import java.util.Map;

import webwork.action.ActionContext;

public class ConfigureReport extends ProjectActionSupport
{
    private String reportKey;
    private String generatedReport;

    public void setReportKey(String reportKey)
    {
        this.reportKey = reportKey;
    }

    public String getGeneratedReport()
    {
        return generatedReport;
    }

    /** The request's parameters, each with its first value. */
    private Map<String, Object> params()
    {
        Map<String, Object> params = new HashMap<String, Object>();
        for (Object entry : ActionContext.getParameters().entrySet())
        {
            Map.Entry<?, ?> parameter = (Map.Entry<?, ?>) entry;
            // Only the first value is kept, while the host's page passes a parameter with several
            // values as its whole String[].
            params.put((String) parameter.getKey(), ((String[]) parameter.getValue())[0]);
        }
        return params;
    }

    private Report getReport()
    {
        ReportModuleDescriptor descriptor = (ReportModuleDescriptor) ComponentAccessor.getPluginAccessor().getEnabledPluginModule(reportKey);
        if (descriptor == null)
        {
            throw new IllegalArgumentException("No report " + reportKey);
        }
        return descriptor.getModule();
    }

    @Override
    protected String doExecute() throws Exception
    {
        Map<String, Object> params = params();
        getReport().validate(this, params);
        if (invalidInput())
        {
            return INPUT;
        }
        generatedReport = getReport().generateReportHtml(this, params);
        return SUCCESS;
    }

    public String doExcelView() throws Exception
    {
        Map<String, Object> params = params();
        Report report = getReport();
        report.validate(this, params);
        if (invalidInput())
        {
            return INPUT;
        }
        if (!report.isExcelViewSupported())
        {
            addErrorMessage("This report has no spreadsheet view");
            return INPUT;
        }
        generatedReport = report.generateReportExcel(this, params);
        return "excel";
    }
}
