/*
 * Aggregates worklogs in a tree of group nodes, bucketed by the issue's type id, with an extra
 * "ALL" bucket per node totalling every worklog. Each worklog goes first up to every ancestor as
 * indirect time, then into this node as direct time. getIssueTypes later turns the stored ids back
 * into IssueType objects through the ConstantsManager.
 */
package fr.garbelia.myaatm.report.workload.impl;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.issuetype.IssueType;

import fr.garbelia.jira.report.core.AGroupData;
import fr.garbelia.jira.report.core.GroupDataPath;
import fr.garbelia.jira.report.core.IMappable;
import fr.garbelia.jira.report.core.exception.DataEvaluationException;
import fr.garbelia.myaatm.issue.worklog.ExtendedWorklog;
import fr.garbelia.myaatm.report.workload.AWorkloadNameTranslator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WorkloadByIssueTypeGroupData extends AGroupData
{

	/**
	 * Key of the total bucket. It is skipped when issue types are listed.
	 */
	public static String ALL_ISSUE_TYPES = "ALL";

	protected ConstantsManager constantsManager;

	/**
	 * Maps issue type id to the WorklogsEvaluation of that type.
	 */
	private Map timeSpentByIssueType = new HashMap();
	private Collection issueTypes;
	private WorkloadByIssueTypeGroupData wlParent;

	public WorkloadByIssueTypeGroupData(GroupDataPath _groupDataPath, AGroupData _parent)
	{
		super(_groupDataPath, _parent);
		this.constantsManager = ComponentAccessor.getConstantsManager();
		// The parent must be null or another WorkloadByIssueTypeGroupData for this cast to
		// succeed.
		this.wlParent = (WorkloadByIssueTypeGroupData) _parent;
	}

	public AGroupData getNewGroupData(GroupDataPath _groupDataPath, AGroupData _parent)
	{
		return new WorkloadByIssueTypeGroupData(_groupDataPath, _parent);
	}

	/**
	 * The recursion reaches the root first, passing false, so ancestors count the worklog as child
	 * time while this node counts it as direct.
	 */
	protected void evaluateCalculation(IssueType _issueType, ExtendedWorklog _xWL, boolean _isDirectWorklog) throws DataEvaluationException
	{

		if (this.wlParent != null)
		{
			this.wlParent.evaluateCalculation(_issueType, _xWL, false);
		}

		WorklogsEvaluation we;
		String issueTypeId;

		// A null issue type throws NullPointerException here, which evaluateData wraps in
		// DataEvaluationException.
		issueTypeId = _issueType.getId();
		we = (WorklogsEvaluation) this.timeSpentByIssueType.get(issueTypeId);
		if (we == null)
		{
			we = new WorklogsEvaluation();
			this.timeSpentByIssueType.put(issueTypeId, we);
		}
		we.addEvaluation(_xWL, _isDirectWorklog);

		// The ALL bucket gets every worklog, so it sums all per-type buckets of this node.
		we = (WorklogsEvaluation) this.timeSpentByIssueType.get(ALL_ISSUE_TYPES);
		if (we == null)
		{
			we = new WorklogsEvaluation();
			this.timeSpentByIssueType.put(ALL_ISSUE_TYPES, we);
		}
		we.addEvaluation(_xWL, _isDirectWorklog);

	}

	protected void evaluateData(IMappable _data) throws DataEvaluationException
	{
		try
		{
			ExtendedWorklog xWL = (ExtendedWorklog) _data.getObject();
			IssueType issueType = xWL.getIssue().getIssueTypeObject();
			this.evaluateCalculation(issueType, xWL, true);
		}
		catch (Exception e)
		{
			throw new DataEvaluationException(e);
		}
	}

	public boolean showConstantByIcon()
	{
		AWorkloadNameTranslator nameTranslator = (AWorkloadNameTranslator) this.getNameTranslator();
		return (nameTranslator.isShowConstantByIcon());
	}

	public boolean showConstantByName()
	{
		AWorkloadNameTranslator nameTranslator = (AWorkloadNameTranslator) this.getNameTranslator();
		return (nameTranslator.isShowConstantByName());
	}

	public Map getTimeSpentByIssueType()
	{
		return (this.timeSpentByIssueType);
	}

	public WorklogsEvaluation getWorklogsEvaluation(String _issueTypeId)
	{
		return ((WorklogsEvaluation) this.timeSpentByIssueType.get(_issueTypeId));
	}

	public WorklogsEvaluation getGlobalWorklogsEvaluation()
	{
		return (this.getWorklogsEvaluation(ALL_ISSUE_TYPES));
	}

	/**
	 * Built once and cached, so call it after all evaluation. Order follows HashMap key iteration,
	 * not any sort.
	 */
	public Collection getIssueTypes()
	{
		String issueTypeId;
		if (this.issueTypes == null)
		{
			this.issueTypes = new ArrayList();
			Iterator itIssueTypeId = this.timeSpentByIssueType.keySet().iterator();
			while (itIssueTypeId.hasNext())
			{
				issueTypeId = (String) itIssueTypeId.next();
				if (issueTypeId != null)
				{
					if (!ALL_ISSUE_TYPES.equals(issueTypeId))
					{
						// Each stored id is resolved to its IssueType through the
						// ConstantsManager.
						this.issueTypes.add(this.constantsManager.getIssueType(issueTypeId));
					}
				}
			}
		}
		return (this.issueTypes);
	}
}
