// Stand-in for the host (Jira): the base of reports: keeps the descriptor; no checks of its own,
// no spreadsheet view.
package com.atlassian.jira.plugin.report.impl;

import com.atlassian.jira.plugin.report.Report;
import com.atlassian.jira.plugin.report.ReportModuleDescriptor;
import com.atlassian.jira.web.action.ProjectActionSupport;

import java.util.Map;

@SuppressWarnings("rawtypes")
public abstract class AbstractReport implements Report
{
    protected ReportModuleDescriptor descriptor;

    public void init(ReportModuleDescriptor descriptor)
    {
        this.descriptor = descriptor;
    }

    public ReportModuleDescriptor getDescriptor()
    {
        return descriptor;
    }

    public void validate(ProjectActionSupport action, Map params)
    {
    }

    public boolean isExcelViewSupported()
    {
        return false;
    }

    public String generateReportExcel(ProjectActionSupport action, Map params) throws Exception
    {
        throw new UnsupportedOperationException("This report has no spreadsheet view");
    }
}
