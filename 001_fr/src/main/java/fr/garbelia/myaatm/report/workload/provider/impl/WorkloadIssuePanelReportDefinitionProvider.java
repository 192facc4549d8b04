/*
 * Declares the worklog fields an issue panel workload report can group by, and the fixed report
 * layouts built from them. initReportElements returns eight elements: resource, worked date at
 * day, week, month and quarter granularity, worklog type, status and body. initReports builds
 * eight definitions from RS, WT and WD in different orders and merges them into the inherited
 * definition map. Neither override calls its superclass version.
 */
package fr.garbelia.myaatm.report.workload.provider.impl;

import com.atlassian.crowd.embedded.api.User;

import fr.garbelia.jira.report.core.element.ReportDefinition;
import fr.garbelia.jira.report.core.element.ReportElement;
import fr.garbelia.jira.report.core.element.ReportElementOnDate;
import fr.garbelia.jira.report.core.provider.IReportDefinitionProvider;
import fr.garbelia.myaatm.report.workload.provider.WorkloadReportDefinitionProvider;
import fr.garbelia.myaatm.report.workload.provider.WorkloadReportDefinitionProviderDirectory;

import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.collections.map.LinkedMap;
import org.jfree.chart.axis.QuarterDateFormat;

public class WorkloadIssuePanelReportDefinitionProvider extends WorkloadReportDefinitionProvider implements IReportDefinitionProvider {

	public static final String KEY = "issuePanel";
	
	@Override
	public String getKey() {
		return KEY;
	}

	public WorkloadIssuePanelReportDefinitionProvider(WorkloadReportDefinitionProviderDirectory _directory) {
		super(_directory);
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected Map initReportElements() {
		// LinkedMap keeps insertion order, so callers see the elements in the order they are put
		// here.
		Map result = new LinkedMap();
		
		// RS reads the worklog's "author" property as a User.
		result.put("RS", new ReportElement("RS", "author", "Resource", User.class));
		 
		// All four date elements read the same startDate property and differ only in the format
		// given, so the same worklogs are bucketed at day, week, month or quarter level.
		result.put("WD", new ReportElementOnDate("WD", "startDate", "Worked", Date.class));		
		result.put("WW", new ReportElementOnDate("WW", "startDate", "Worked in Week", Date.class, "YYYY_(ww)"));
		result.put("WM", new ReportElementOnDate("WM", "startDate", "Worked in Month", Date.class, "yyyy.MM"));
		// JFreeChart's QuarterDateFormat with ROMAN_QUARTERS writes the quarter as a Roman
		// numeral, and it uses the JVM's default time zone.
		QuarterDateFormat quarterRomanDateFormatter = new QuarterDateFormat(TimeZone.getDefault(), QuarterDateFormat.ROMAN_QUARTERS);
		result.put("WQ", new ReportElementOnDate("WQ", "startDate", "Worked in Quarter", Date.class, quarterRomanDateFormatter, "yyyy.QQ"));

		// The last three elements expose plain string properties: worklogTypeId, worklogStatus and
		// comment.
		result.put("WT", new ReportElement("WT", "worklogTypeId", "WorklogType", String.class));
		result.put("WS", new ReportElement("WS", "worklogStatus", "Worklog Status", String.class));
		result.put("WB", new ReportElement("WB", "comment", "Worklog Body", String.class));
		return result;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void initReports() {
		// Definitions are first collected in a local ordered map and then merged into the shared
		// map in one step.
		Map result = new LinkedMap();

		// Each array is an ordered list of element keys, and every key must exist in
		// initReportElements. The same keys in another order give a separate definition.
		ReportDefinition.addReportDefinition(this, result, new Object[] { "RS", "WT" } );
		ReportDefinition.addReportDefinition(this, result, new Object[] { "RS", "WD" } );
		ReportDefinition.addReportDefinition(this, result, new Object[] { "RS", "WD", "WT" } );
		ReportDefinition.addReportDefinition(this, result, new Object[] { "RS", "WT", "WD" } );

		// This half repeats the layouts of the first half with WT as the leading key.
		ReportDefinition.addReportDefinition(this, result, new Object[] { "WT", "RS" } );
		ReportDefinition.addReportDefinition(this, result, new Object[] { "WT", "WD" } );
		ReportDefinition.addReportDefinition(this, result, new Object[] { "WT", "RS", "WD" } );
		ReportDefinition.addReportDefinition(this, result, new Object[] { "WT", "WD", "RS" } );

		// Entries already in the shared map under the same key are replaced.
		getReportDefinitions().putAll(result);
	}

}
