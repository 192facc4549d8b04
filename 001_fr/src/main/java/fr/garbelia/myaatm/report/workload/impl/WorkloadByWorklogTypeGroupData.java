/*
 * Aggregates worklogs in a tree of group nodes, bucketed by worklog type id, with a total bucket
 * under key -1. Each node also keeps an EstimationsEvaluation of the distinct issues it has seen.
 * Every worklog is first passed up to all ancestors as indirect time, so each ancestor also folds
 * that issue's estimates into its own totals. The percentage methods divide a given time or
 * estimate by one of these estimate totals. One of them uses the root's original estimate, so it
 * measures a node against the whole report.
 */
package fr.garbelia.myaatm.report.workload.impl;

import com.atlassian.jira.component.ComponentAccessor;

import fr.garbelia.jira.report.core.AGroupData;
import fr.garbelia.jira.report.core.GroupDataPath;
import fr.garbelia.jira.report.core.IMappable;
import fr.garbelia.jira.report.core.exception.DataEvaluationException;
import fr.garbelia.myaatm.config.WorklogType;
import fr.garbelia.myaatm.config.WorklogTypeManager;
import fr.garbelia.myaatm.issue.worklog.ExtendedWorklog;
import fr.garbelia.myaatm.report.workload.AWorkloadNameTranslator;
import fr.garbelia.myaatm.worklogtype.WorklogTypeAccessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WorkloadByWorklogTypeGroupData extends AGroupData
{

	/**
	 * Key of the total bucket, kept apart from real worklog type ids when types are listed.
	 */
	public static Integer ALL_WORKLOG_TYPES = -1;

	protected WorklogTypeManager worklogTypeManager;

	protected WorklogTypeAccessor worklogTypeAccessor;

	private Map<Integer, WorklogsEvaluation> timeSpentByWorklogType = new HashMap();
	/**
	 * Holds the estimate totals for this node only; each issue is counted once per node however
	 * many worklogs it has.
	 */
	private EstimationsEvaluation estimationsEvaluation = new EstimationsEvaluation();
	private Collection<WorklogType> worklogTypes;
	private WorkloadByWorklogTypeGroupData wlParent;

	public WorkloadByWorklogTypeGroupData(GroupDataPath _groupDataPath, AGroupData _parent)
	{
		super(_groupDataPath, _parent);
		// Both managers are looked up from the OSGi container when each node is built.
		this.worklogTypeManager = ComponentAccessor.getOSGiComponentInstanceOfType(WorklogTypeManager.class);
		this.worklogTypeAccessor = ComponentAccessor.getOSGiComponentInstanceOfType(WorklogTypeAccessor.class);
		this.wlParent = (WorkloadByWorklogTypeGroupData) _parent;
	}

	public AGroupData getNewGroupData(GroupDataPath _groupDataPath, AGroupData _parent)
	{
		return new WorkloadByWorklogTypeGroupData(_groupDataPath, _parent);
	}

	/**
	 * Ancestors are updated first with false. Because they run this same method, their estimate
	 * totals also include the issue.
	 */
	protected void evaluateCalculation(Integer _worklogTypeId, ExtendedWorklog _xWL, boolean _isDirectWorklog) throws DataEvaluationException
	{

		if (this.wlParent != null)
		{
			this.wlParent.evaluateCalculation(_worklogTypeId, _xWL, false);
		}

		WorklogsEvaluation we;

		we = this.timeSpentByWorklogType.get(_worklogTypeId);
		if (we == null)
		{
			we = new WorklogsEvaluation();
			this.timeSpentByWorklogType.put(_worklogTypeId, we);
		}
		we.addEvaluation(_xWL, _isDirectWorklog);

		// Runs for every worklog, but EstimationsEvaluation ignores issues it has already counted.
		this.estimationsEvaluation.addEvaluation(_xWL);

		we = this.timeSpentByWorklogType.get(ALL_WORKLOG_TYPES);
		if (we == null)
		{
			we = new WorklogsEvaluation();
			this.timeSpentByWorklogType.put(ALL_WORKLOG_TYPES, we);
		}
		we.addEvaluation(_xWL, _isDirectWorklog);

	}

	@Override
	protected void evaluateData(IMappable _data) throws DataEvaluationException
	{
		try
		{
			ExtendedWorklog xWL = (ExtendedWorklog) _data.getObject();
			// A null type id becomes a map key, and getWorklogTypes skips it.
			Integer worklogTypeId = xWL.getWorklogTypeId();
			this.evaluateCalculation(worklogTypeId, xWL, true);
		}
		catch (Exception e)
		{
			throw new DataEvaluationException(e);
		}
	}

	public boolean showWorklogTypeByIcon()
	{
		AWorkloadNameTranslator nameTranslator = (AWorkloadNameTranslator) this.getNameTranslator();
		return (nameTranslator.isShowWorklogTypeByIcon());
	}

	public boolean showWorklogTypeByName()
	{
		AWorkloadNameTranslator nameTranslator = (AWorkloadNameTranslator) this.getNameTranslator();
		return (nameTranslator.isShowWorklogTypeByName());
	}

	public Map<Integer, WorklogsEvaluation> getTimeSpentByWorklogType()
	{
		return (this.timeSpentByWorklogType);
	}

	public WorklogsEvaluation getWorklogsEvaluation(Integer _worklogTypeId)
	{
		return (this.timeSpentByWorklogType.get(_worklogTypeId));
	}

	public WorklogsEvaluation getGlobalWorklogsEvaluation()
	{
		return (this.getWorklogsEvaluation(ALL_WORKLOG_TYPES));
	}

	public Collection<WorklogType> getWorklogTypes()
	{
		Integer worklogTypeId;
		// Built on first call and cached, so it must be read after all worklogs are evaluated.
		if (this.worklogTypes == null)
		{
			this.worklogTypes = new ArrayList<WorklogType>();
			Iterator<Integer> itWorklogTypeId = this.timeSpentByWorklogType.keySet().iterator();
			while (itWorklogTypeId.hasNext())
			{
				worklogTypeId = itWorklogTypeId.next();
				if (worklogTypeId != null)
				{
					if ("".equals(worklogTypeId))
					{
						worklogTypes.add(this.worklogTypeManager.getNotDefinedWorklogType());
					}
					else if (!ALL_WORKLOG_TYPES.equals(worklogTypeId))
					{
						// The id is resolved through the manager and then converted by the
						// accessor before being listed.
						WorklogType worklogType = this.worklogTypeManager.getWorklogType(worklogTypeId);
						worklogTypes.add(this.worklogTypeAccessor.toWorklogType(worklogType));
					}
				}
			}
		}
		return (this.worklogTypes);
	}

	public WorklogType getWorklogType(Integer _worklogTypeId)
	{
		return (this.worklogTypeManager.getWorklogType(_worklogTypeId));
	}

	public long getMaxEstimate()
	{
		return (this.estimationsEvaluation.getMaxEstimate());
	}

	public long getEstimate()
	{
		return (this.estimationsEvaluation.getEstimate());
	}

	public long getOriginalEstimate()
	{
		return (this.estimationsEvaluation.getOriginalEstimate());
	}

	/**
	 * Remaining estimate as a rounded share of the max estimate. Example: estimate 6, max 12 gives
	 * 0.5, so 50.
	 */
	public long getEstimatePercentOnEstimates()
	{
		double percent = (double) this.estimationsEvaluation.getEstimate() / this.estimationsEvaluation.getMaxEstimate();
		return (Math.round(percent * 100));
	}

	public long getOriginalEstimatePercentOnEstimates()
	{
		double percent = (double) this.estimationsEvaluation.getOriginalEstimate() / this.estimationsEvaluation.getMaxEstimate();
		return (Math.round(percent * 100));
	}

	/**
	 * The base is the root's original estimate, so every node's time is expressed against the
	 * report-wide total.
	 */
	public long getPercentageOnHigherOriginalEstimate(long _time)
	{
		WorkloadByWorklogTypeGroupData rootData = (WorkloadByWorklogTypeGroupData) this.getRootParent();
		return (this.getPercentageOnAnEstimate(_time, rootData.getEstimationsEvaluation().getOriginalEstimate()));
	}

	public long getPercentageOnMaxEstimate(long _time)
	{
		return (this.getPercentageOnAnEstimate(_time, this.estimationsEvaluation.getMaxEstimate()));
	}

	public long getPercentageOnEstimate(long _time)
	{
		return (this.getPercentageOnAnEstimate(_time, this.estimationsEvaluation.getEstimate()));
	}

	public long getPercentageOnOriginalEstimate(long _time)
	{
		return (this.getPercentageOnAnEstimate(_time, this.estimationsEvaluation.getOriginalEstimate()));
	}

	/**
	 * A zero base yields 100 instead of dividing. Otherwise the result is rounded: time 3 on base
	 * 8 gives 0.375, so 38.
	 */
	public long getPercentageOnAnEstimate(long _time, long _baseEstimate)
	{
		if (_baseEstimate == 0)
		{
			return (100);
		}
		double percent = (double) _time / _baseEstimate;
		return (Math.round(percent * 100));
	}

	/**
	 * Returns the live accumulator, which getPercentageOnHigherOriginalEstimate reads on the root.
	 */
	public EstimationsEvaluation getEstimationsEvaluation()
	{
		return (this.estimationsEvaluation);
	}
}
