/*
 * Provides the project-oriented report definitions: chains rooted at either category or project
 * that drill down through component, worker and issue. It then applies this report's own extend
 * and override property keys.
 */
package fr.garbelia.myaatm.report.workload.provider;

import fr.garbelia.jira.report.core.element.ReportDefinition;
import fr.garbelia.jira.report.core.provider.IReportDefinitionProvider;

import java.util.Map;

import org.apache.commons.collections.map.LinkedMap;

public class WorkloadProjectReportDefinitionProvider extends WorkloadReportDefinitionProvider implements IReportDefinitionProvider {
    public static String KEY = "project";

    /**
     * The parent constructor registers this instance with the directory.
     */
    public WorkloadProjectReportDefinitionProvider(WorkloadReportDefinitionProviderDirectory _directory) {
        super(_directory);
    }

    @Override
    public String getKey() {
        return KEY;
    }


    /**
     * Unlike the parent's version, this does not call initReportElements; the codes it lists rely
     * on the element catalogue inherited from the parent. LinkedMap keeps the definitions in
     * insertion order.
     */
    @Override
    public void initReports() {
        Map result = new LinkedMap();

        ReportDefinition.addReportDefinition(this, result,
                WKL_CATEGORY);
        ReportDefinition.addReportDefinition(this, result,
                WKL_CATEGORY, WKL_PROJECT);
        ReportDefinition.addReportDefinition(this, result,
                WKL_CATEGORY, WKL_PROJECT, WKL_COMPONENT);
        ReportDefinition.addReportDefinition(this, result,
                WKL_CATEGORY, WKL_PROJECT, WKL_COMPONENT, WKL_ISSUE);
        ReportDefinition.addReportDefinition(this, result,
                WKL_CATEGORY, WKL_PROJECT, WKL_COMPONENT, WKL_WORKER, WKL_ISSUE);
        ReportDefinition.addReportDefinition(this, result,
                WKL_PROJECT);
        ReportDefinition.addReportDefinition(this, result,
                WKL_PROJECT, WKL_COMPONENT);
        ReportDefinition.addReportDefinition(this, result,
                WKL_PROJECT, WKL_COMPONENT, WKL_ISSUE);

        // putAll replaces any definition already stored under an equal key and leaves the others
        // in place.
        this.getReportDefinitions().putAll(result);
        extendedReportDefinitionsKeys(this.getReportDefinitions());
    }

    /**
     * Passes this report's own property keys, so the inherited lookup reads the project settings
     * instead of the issue-report settings the parent uses.
     */
    @Override
    public void extendedReportDefinitionsKeys(Map<String, ReportDefinition> _reportDefinitions) {
        extendedReportDefinitionsKeys(_reportDefinitions,
                "ReportDefintion.WorkloadProjectReport.Extend",
                "ReportDefintion.WorkloadProjectReport.Override");
    }
}
