/*
 * Accumulates, for one bucket, the time spent of its worklogs, split into direct time and time
 * inherited from descendant groups, and records the worklog ids grouped by worklog status.
 */
package fr.garbelia.myaatm.report.workload.impl;

import fr.garbelia.myaatm.issue.worklog.ExtendedWorklog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WorklogsEvaluation
{

	private long timeSpent = 0;
	private long childTimeSpent = 0;
	/**
	 * Maps worklog status to the ids of the worklogs having it. A null status is a valid key.
	 */
	private Map worklogIdsByStatus = new HashMap();

	public void addEvaluation(ExtendedWorklog _xWL, boolean _isDirectWorklog)
	{
		this.addTimeSpent(_xWL, _isDirectWorklog);
		this.addWorklog(_xWL, _isDirectWorklog);
	}

	protected void addTimeSpent(ExtendedWorklog _xWL, boolean _isDirectWorklog)
	{
		if (_isDirectWorklog)
		{
			// Direct worklogs were evaluated on this node itself; the rest come from descendant
			// nodes.
			this.timeSpent += _xWL.getTimeSpent();
		}
		else
		{
			this.childTimeSpent += _xWL.getTimeSpent();
		}
	}

	protected void addWorklog(ExtendedWorklog _xWL, boolean _isDirectWorklog)
	{
		String wlStatus = _xWL.getWorklogStatus();
		Collection coll = (Collection) this.worklogIdsByStatus.get(wlStatus);
		if (coll == null)
		{
			coll = new ArrayList();
			this.worklogIdsByStatus.put(wlStatus, coll);
		}
		// Ids are not deduplicated, so a worklog added twice is listed twice.
		coll.add(_xWL.getId());
	}

	public long getTimeSpent()
	{
		return (this.timeSpent);
	}

	public long getChildTimeSpent()
	{
		return (this.childTimeSpent);
	}

	public long getCumulatedTimeSpent()
	{
		return (this.timeSpent + this.childTimeSpent);
	}

	/**
	 * Returns a new list merging every status; its order follows HashMap iteration.
	 */
	public Collection getWorklogIds()
	{
		Collection worklogIds = new ArrayList();
		Map.Entry entry;
		Iterator iterator = this.worklogIdsByStatus.entrySet().iterator();
		while (iterator.hasNext())
		{
			entry = (Map.Entry) iterator.next();
			worklogIds.addAll((Collection) entry.getValue());
		}
		return (worklogIds);
	}

	public Collection getWorklogIdsByStatus(String _status)
	{
		// Returns null for a status never seen, otherwise the internal collection itself.
		return ((Collection) this.worklogIdsByStatus.get(_status));
	}

	public Set getWorklogIdsStatus()
	{
		return (this.worklogIdsByStatus.keySet());
	}

}
