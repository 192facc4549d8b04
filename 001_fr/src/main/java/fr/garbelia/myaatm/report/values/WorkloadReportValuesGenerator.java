/*
 * Supplies the choices for a report configuration field by mapping each report definition of the
 * workload provider registered under the key "default" from its key to its translated description.
 * The provider directory is fetched from OSGi on each call, and the incoming params are ignored.
 */
package fr.garbelia.myaatm.report.values;

import com.atlassian.configurable.ValuesGenerator;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.web.bean.I18nBean;

import fr.garbelia.jira.report.core.element.ReportDefinition;
import fr.garbelia.jira.report.core.provider.IReportDefinitionProvider;
import fr.garbelia.myaatm.report.workload.provider.WorkloadReportDefinitionProviderDirectory;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.collections.map.LinkedMap;

public class WorkloadReportValuesGenerator implements ValuesGenerator
{

    public Map getValues(Map params)
    {
        I18nBean i18nBean = new I18nBean();
        // LinkedMap keeps the definitions in the provider's iteration order for display.
        Map result = new LinkedMap();

        Map reportDefinitions = getReportDefinitionProvider().getReportDefinitions();
        Iterator iter = reportDefinitions.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            ReportDefinition reportDefinition = (ReportDefinition) entry.getValue();

            // The description serves as an i18n key; a later definition with the same key replaces
            // the earlier text.
            result.put(reportDefinition.getkey(), i18nBean.getText(reportDefinition.getDescription()));
        }

        return result;
    }

    protected WorkloadReportDefinitionProviderDirectory getWorkloadReportDefinitionProviderDirectory()
    {
        return ComponentAccessor.getOSGiComponentInstanceOfType(WorkloadReportDefinitionProviderDirectory.class);
    }

    public IReportDefinitionProvider getReportDefinitionProvider()
    {
        // The provider is looked up by the fixed key "default" on each call, not cached.
        return getWorkloadReportDefinitionProviderDirectory().getProviderByKey("default");
    }
}
