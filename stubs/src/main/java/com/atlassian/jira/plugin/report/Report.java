// Stand-in for the host (Jira): a report, the module of a <report>: it checks the parameters of
// its form and renders itself as HTML (or as a spreadsheet, when it supports that view).
package com.atlassian.jira.plugin.report;

import com.atlassian.jira.web.action.ProjectActionSupport;

import java.util.Map;

@SuppressWarnings("rawtypes")
public interface Report
{
    void init(ReportModuleDescriptor descriptor);

    /** Adds the errors of the parameters to the action. */
    void validate(ProjectActionSupport action, Map params);

    String generateReportHtml(ProjectActionSupport action, Map params) throws Exception;

    boolean isExcelViewSupported();

    String generateReportExcel(ProjectActionSupport action, Map params) throws Exception;
}
