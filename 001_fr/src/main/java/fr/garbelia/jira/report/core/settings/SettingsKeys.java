/*
 * Defines the string constants used as keys for stored settings: start and end background colours
 * for reports (light and dark variants), menu background and text colours, two custom-field
 * reporting options, and extend and override entries for the workload issue and workload project
 * report definitions.
 */
package fr.garbelia.jira.report.core.settings;

public interface SettingsKeys
{
  String JIRA_LF_REPORT_START_BGCOLOUR = "jira.lf.report.start.bgcolour";

  String JIRA_LF_REPORT_END_BGCOLOUR = "jira.lf.report.end.bgcolour";

  String JIRA_LF_REPORT_DARK_START_BGCOLOUR = "jira.lf.report.start.dark.bgcolour";

  String JIRA_LF_REPORT_DARK_END_BGCOLOUR = "jira.lf.report.end.dark.bgcolour";

  String JIRA_LF_MENU_BGCOLOUR = "jira.lf.menu.bgcolour";

  String JIRA_LF_MENU_TEXTCOLOUR = "jira.lf.menu.textcolour";

  String ALLOW_REPORT_ON_CUSTOMFIELD = "report.option.allow.report.on.customField";
  
  String ALLOW_REPORT_ON_ONLY_SUPPORTED_CUSTOMFIELDTYPE = "report.option.allow.report.on.only.supported.customFieldType";
  
  /**
   * Each value is used exactly as written as a lookup key, so editing one changes which stored
   * entry is read.
   */
  String REPORTDEFINITION_WORKLOADISSUE_EXTEND = "ReportDefintion.WorkloadIssueReport.Extend";

  String REPORTDEFINITION_WORKLOADISSUE_OVERRIDE = "ReportDefintion.WorkloadIssueReport.Override";

  String REPORTDEFINITION_WORKLOADPROJECT_EXTEND = "ReportDefintion.WorkloadProjectReport.Extend";
  
  String REPORTDEFINITION_WORKLOADPROJECT_OVERRIDE = "ReportDefintion.WorkloadProjectReport.Override";
}
