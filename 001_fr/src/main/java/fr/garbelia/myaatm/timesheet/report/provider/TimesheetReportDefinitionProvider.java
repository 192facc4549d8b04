/*
 * Defines the report layouts offered by the timesheet report, registered under the key
 * "timesheet". Each layout is built from an ordered list of grouping codes. initReports collects
 * six definitions in insertion order and copies them into the inherited definition map.
 */
package fr.garbelia.myaatm.timesheet.report.provider;

import fr.garbelia.jira.report.core.element.ReportDefinition;
import fr.garbelia.jira.report.core.provider.IReportDefinitionProvider;
import fr.garbelia.myaatm.report.workload.provider.WorkloadReportDefinitionProvider;
import fr.garbelia.myaatm.report.workload.provider.WorkloadReportDefinitionProviderDirectory;

import java.util.Map;

import org.apache.commons.collections.map.LinkedMap;

public class TimesheetReportDefinitionProvider extends WorkloadReportDefinitionProvider implements IReportDefinitionProvider {

  public static final String KEY = "timesheet";
  
  public TimesheetReportDefinitionProvider(WorkloadReportDefinitionProviderDirectory _directory) {
    super(_directory);
  }
  
  @Override
  public String getKey() {
    return KEY;
  }

  @Override
  public void initReports() {

    // LinkedMap keeps insertion order, so the six definitions are added to the inherited map in
    // the order listed here.
    Map result = new LinkedMap();

    ReportDefinition.addReportDefinition(this, result, new Object[] {"PR"});
    ReportDefinition.addReportDefinition(this, result, new Object[] {"IS"});
    ReportDefinition.addReportDefinition(this, result, new Object[] {"RS", "IS"});
    ReportDefinition.addReportDefinition(this, result, new Object[] {"RS", "PR", "IS"});
    ReportDefinition.addReportDefinition(this, result, new Object[] {"RS", "PR", "IS", "IT"});
    ReportDefinition.addReportDefinition(this, result, new Object[] {"RS", "PR", "IT", "WD"});
    // Adds to any definitions already held, and replaces an existing entry whose key matches.
    this.getReportDefinitions().putAll(result);
  }

}
