/*
 * Accumulates original, remaining and maximum time estimates over the distinct issues of the
 * worklogs passed to addEvaluation. An issue with several worklogs is counted once. Its maximum is
 * the larger of its original estimate and its remaining estimate plus time spent.
 */
package fr.garbelia.myaatm.report.workload.impl;

import fr.garbelia.myaatm.issue.worklog.ExtendedWorklog;

import java.util.ArrayList;
import java.util.Collection;

public class EstimationsEvaluation {

	private long estimate = 0;
	private long originalEstimate = 0;
	private long maxEstimate = 0;

	private Collection issueIds = new ArrayList();

	public void addEvaluation(ExtendedWorklog _xWL) {
		// Deduplication is by issue id in a list, so each check scans every issue seen so far.
		if (!issueIds.contains(_xWL.getIssue().getId())) {
			issueIds.add(_xWL.getIssue().getId());
			Long issueOriginalEstimate = _xWL.getIssue().getOriginalEstimate();
			Long issueEstimate = _xWL.getIssue().getEstimate();
			Long issueSpentTime = _xWL.getIssue().getTimeSpent();
			long longOriginalEstimate = 0;
			long longEstimate = 0;
			
			// Missing estimates are skipped and count as zero
			if (issueOriginalEstimate != null) {
				longOriginalEstimate = issueOriginalEstimate.longValue(); 
				originalEstimate += longOriginalEstimate;
			}
			if (issueEstimate != null) {
				longEstimate = issueEstimate.longValue(); 
				estimate += longEstimate;
			}
			// The maximum is added only when time spent is present. Example: original 10,
			// remaining 4, spent 8 gives max(10, 12) = 12. With no original estimate, 0 is
			// compared instead.
			if (issueSpentTime != null) {
				maxEstimate += Math.max(
					longOriginalEstimate,
					longEstimate + issueSpentTime.longValue()
				);
			} 
		}
	}

	public long getEstimate() {
		return (this.estimate);
	}

	public long getOriginalEstimate() {
		return (this.originalEstimate);
	}

	public long getMaxEstimate() {
		return (this.maxEstimate);
	}

}
