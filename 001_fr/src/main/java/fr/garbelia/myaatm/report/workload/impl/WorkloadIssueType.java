/*
 * Workload report grouped by issue type. For each query it builds a root
 * WorkloadByIssueFieldGroupData around an anonymous converter that maps issues to issue type ids.
 * Sub-task issues can optionally be folded into their parent's type. The converter is also used to
 * resolve ids back to IssueType objects and to their translated names.
 */
package fr.garbelia.myaatm.report.workload.impl;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.issuetype.IssueType;

import fr.garbelia.common.database.DatabaseManager;
import fr.garbelia.commons.date.DateUtilsHelper;
import fr.garbelia.jira.report.core.AGroupData;
import fr.garbelia.jira.report.core.element.ReportDefinition;
import fr.garbelia.jira.report.core.provider.IReportDefinitionProvider;
import fr.garbelia.myaatm.report.workload.AWorkloadReport;
import fr.garbelia.myaatm.report.workload.WorkloadHelper;
import fr.garbelia.myaatm.report.workload.issue.IIssueFieldConverter;
import fr.garbelia.myaatm.report.workload.provider.WorkloadReportDefinitionProviderDirectory;

import java.util.Map;

public class WorkloadIssueType extends AWorkloadReport
{

	public WorkloadIssueType(DatabaseManager _databaseManager, DateUtilsHelper _dateUtilsHelper, WorkloadHelper _workloadHelper, WorkloadReportDefinitionProviderDirectory _definitionProviderDirectory)
	{
		super(_databaseManager, _dateUtilsHelper, _workloadHelper, _definitionProviderDirectory);
		this.constantsManager = ComponentAccessor.getConstantsManager();
	}

	/**
	 * Declared after the constructor but assigned there, so it is set before any report method
	 * runs.
	 */
	protected ConstantsManager constantsManager;

	/**
	 * Returns no grouping; the grouping depends on query parameters and comes from the overload.
	 */
	protected AGroupData getGroupData()
	{
		return (null);
	}

	protected AGroupData getGroupData(Map _queryParams)
	{
		// The query must contain a ReportDefinition under this key, or a NullPointerException
		// follows.
		ReportDefinition reportDefinition = (ReportDefinition) _queryParams.get("reportDefinition");
		boolean hasSubtask = reportDefinition.contains("ST");
		boolean hasSubtaskOnly = reportDefinition.contains("STo");
		boolean hasIssue = reportDefinition.contains("IS");
		Boolean mergeSubIssueType = (Boolean) _queryParams.get("mergeSubIssueType");

		// Without an explicit choice, sub-tasks are merged only when none of "ST", "STo" or "IS"
		// is in the definition. Example: a definition holding "IS" gives false.
		if (mergeSubIssueType == null)
		{
			mergeSubIssueType = (!hasSubtask && !hasSubtaskOnly && !hasIssue);
		}
		// Copied to a final local so the anonymous converter can capture it.
		final boolean convertAsParentIssueType = mergeSubIssueType;

		IIssueFieldConverter issueFieldConverter = new IIssueFieldConverter()
		{
			public Object getIssueFieldValue(Issue _issue)
			{
				IssueType issueType = _issue.getIssueTypeObject();
				// Only sub-tasks are remapped, and only when merging; the issue must then have a
				// parent.
				if (issueType.isSubTask() && convertAsParentIssueType)
				{
					issueType = _issue.getParentObject().getIssueTypeObject();
				}
				return ((Object) issueType.getId());
			}

			// Takes the id string produced by getIssueFieldValue.
			public Object getIssueFieldObject(Object _issueFieldValue)
			{
				IssueType issueType = WorkloadIssueType.this.constantsManager.getIssueType((String) _issueFieldValue);
				return ((Object) issueType);
			}

			public String getIssueFieldName(Object _issueFieldValue)
			{
				// Expects the IssueType returned by getIssueFieldObject, not the id, or the cast
				// fails.
				IssueType issueType = (IssueType) _issueFieldValue;
				return (issueType.getNameTranslation());
			}

			public boolean isIssueConstant()
			{
				return (true);
			}
		};

		// A null path and parent make this the root, the only node holding the converter.
		AGroupData groupData = new WorkloadByIssueFieldGroupData(null, null, issueFieldConverter);
		return (groupData);
	}

	public IReportDefinitionProvider getReportDefinitionProvider()
	{
		return (this.definitionProviderDirectory.getProviderByKey("issue"));
	}

	public int getNbCriteria()
	{
		// Adds three criteria to the base report's count.
		return (super.getNbCriteria() + 3);
	}

	public boolean isExcelViewSupported()
	{
		return(true);
	}
}
