/*
 * Extends the inherited workload elements with worked-date buckets and worklog fields, then adds
 * four issue report layouts on top of the inherited definitions. initReportElements starts from
 * the superclass elements and adds or replaces its own. initReports builds the superclass
 * definitions first and merges its own over them. It then passes the whole map to the extension
 * hook, so configured extensions and overrides apply after every built-in definition is in place.
 */
package fr.garbelia.myaatm.report.workload.provider.impl;

import fr.garbelia.jira.report.core.element.ReportDefinition;
import fr.garbelia.jira.report.core.element.ReportElement;
import fr.garbelia.jira.report.core.element.ReportElementOnDate;
import fr.garbelia.myaatm.report.workload.provider.WorkloadReportDefinitionProvider;
import fr.garbelia.myaatm.report.workload.provider.WorkloadReportDefinitionProviderDirectory;

import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.collections.map.LinkedMap;
import org.jfree.chart.axis.QuarterDateFormat;

public class WorkloadIssueReportDefinitionProvider extends WorkloadReportDefinitionProvider {

	public static final String KEY = "issue";
	
	@Override
	public String getKey() {
		return KEY;
	}

	public WorkloadIssueReportDefinitionProvider(WorkloadReportDefinitionProviderDirectory _directory) {
		super(_directory);
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected Map initReportElements() {
		// LinkedMap keeps insertion order. A key replaced by a later put keeps its original
		// position, and new keys go to the end.
		Map result = new LinkedMap();

		// add super elements
		result.putAll(super.initReportElements());
		
		// Same Roman-numeral quarter formatter as the issue panel provider, using the JVM's
		// default time zone.
		QuarterDateFormat quarterRomanDateFormatter = new QuarterDateFormat(TimeZone.getDefault(), QuarterDateFormat.ROMAN_QUARTERS);
		result.put("WQ", new ReportElementOnDate("WQ", "startDate", "Worked in Quarter", Date.class, quarterRomanDateFormatter, "yyyy.QQ"));
		result.put("WM", new ReportElementOnDate("WM", "startDate", "Worked in Month", Date.class, "yyyy.MM"));
		result.put("WW", new ReportElementOnDate("WW", "startDate", "Worked in Week", Date.class, "YYYY_(ww)"));
		result.put("WD", new ReportElementOnDate("WD", "startDate", "Worked", Date.class));

		// Worklog type, status and body are exposed as plain string properties.
		result.put("WT", new ReportElement("WT", "worklogTypeId", "WorklogType", String.class));
		result.put("WS", new ReportElement("WS", "worklogStatus", "Worklog Status", String.class));
		result.put("WB", new ReportElement("WB", "comment", "Worklog Body", String.class));
		return result;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void initReports() {
		// first init report definitions from super class
		super.initReports();
		
		// Collected separately and merged after super.initReports, so on a key clash these
		// definitions replace the inherited ones.
		Map result = new LinkedMap();

		// CA, PR and IS are not added by initReportElements in this class, so these layouts depend
		// on the inherited elements supplying them. All four start with CA and end with either WT
		// or IS.
		ReportDefinition.addReportDefinition(this, result, new Object[] { "CA", "PR", "IS", "RS", "WT" } );
		ReportDefinition.addReportDefinition(this, result, new Object[] { "CA", "PR", "RS", "IS", "WT" } );
		ReportDefinition.addReportDefinition(this, result, new Object[] { "CA", "RS", "PR", "IS", "WT" } );
		ReportDefinition.addReportDefinition(this, result, new Object[] { "CA", "RS", "PR", "WT", "IS" } );

		getReportDefinitions().putAll(result);
		
		// check for ReportDefinitions extensions
		extendedReportDefinitionsKeys(getReportDefinitions());
	}

	@Override
	public void extendedReportDefinitionsKeys(final Map<String, ReportDefinition> _reportDefinitions) {
		// Passes this report's two configuration keys to the inherited overload. The strings must
		// match the configuration entries character for character.
		extendedReportDefinitionsKeys(_reportDefinitions, "ReportDefintion.WorkloadIssueReport.Extend", "ReportDefintion.WorkloadIssueReport.Override");
	}
}
