/*
 * Supplies the choices for the timesheet report's selector. It finds the timesheet definition
 * provider through the OSGi component accessor and maps each definition's key to its translated
 * description.
 */
package fr.garbelia.myaatm.timesheet.report.values;

import com.atlassian.configurable.ValuesGenerator;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.web.bean.I18nBean;

import fr.garbelia.jira.report.core.provider.IReportDefinitionProvider;
import fr.garbelia.myaatm.report.workload.provider.WorkloadReportDefinitionProviderDirectory;
import fr.garbelia.myaatm.timesheet.report.provider.TimesheetReportDefinitionProvider;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.collections.map.LinkedMap;

public class TimesheetReportValuesGenerator implements ValuesGenerator {
  
  public Map getValues(Map params) {
    // A new I18nBean is created on every call to translate the description keys.
    I18nBean i18nBean = new I18nBean();
    // LinkedMap keeps the options in the order the provider's map is iterated.
    Map result = new LinkedMap();
    Map reportDefinitions = getReportDefinitionProvider().getReportDefinitions();
    fr.garbelia.jira.report.core.element.ReportDefinition reportDefinition;
    
    Iterator iter = reportDefinitions.entrySet().iterator();
    Map.Entry entry;
    while (iter.hasNext()) {
      entry = (Map.Entry) iter.next();
      reportDefinition = (fr.garbelia.jira.report.core.element.ReportDefinition)entry.getValue();
      // Definitions sharing a key collapse into one option, and the last one iterated wins.
      result.put(reportDefinition.getkey(), i18nBean.getText(reportDefinition.getDescription()));
    }

    return result;
  }
  
  protected WorkloadReportDefinitionProviderDirectory getWorkloadReportDefinitionProviderDirectory() {
    // Looks the directory up on every call instead of holding a reference.
    return ComponentAccessor.getOSGiComponentInstanceOfType(WorkloadReportDefinitionProviderDirectory.class);
  }
  
  public IReportDefinitionProvider getReportDefinitionProvider() {
    return getWorkloadReportDefinitionProviderDirectory().getProviderByKey(TimesheetReportDefinitionProvider.KEY);
  }
  
}
