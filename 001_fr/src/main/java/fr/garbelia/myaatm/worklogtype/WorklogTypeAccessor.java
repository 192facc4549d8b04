/*
 * Declares how worklog types are obtained for an issue context or an issue id, either as objects
 * or as ids, plus a placeholder type for "none" and conversion of worklog types into wrapped form.
 */
package fr.garbelia.myaatm.worklogtype;

import com.atlassian.jira.issue.context.IssueContext;

import fr.garbelia.myaatm.config.WorklogType;

import java.util.Collection;
import java.util.List;

/**
 * Gives access to Worklog Types, from any plugin context
 */
public interface WorklogTypeAccessor {

	public List<WorklogType> getWorklogTypesFor(IssueContext _issueContext);

	public List<WorklogType> getWorklogTypesFor(Long _issueId);

	public Collection<Integer> getWorklogTypeIdsFor(IssueContext _issueContext);

	public WorklogType getNoWorklogType();

	public List<WorklogType> toWorklogTypes(List<WorklogType> _worklogTypes);

	public WorklogType toWorklogType(WorklogType _worklogType);
}
