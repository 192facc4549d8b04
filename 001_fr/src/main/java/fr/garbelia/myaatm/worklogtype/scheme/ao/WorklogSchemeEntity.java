/*
 * Active Objects row of a worklog scheme that ties an issue type to a worklog type scheme and a
 * worklog field scheme by their ids.
 */
package fr.garbelia.myaatm.worklogtype.scheme.ao;

import fr.garbelia.jira.scheme.ao.SchemeEntity;

import net.java.ao.Accessor;
import net.java.ao.Mutator;
import net.java.ao.schema.Table;

@Table("WorklogSE")
public interface WorklogSchemeEntity extends SchemeEntity<WorklogScheme>
{
	String ISSUE_TYPE = "ISSUE_TYPE";

	/**
	 * Accessor and Mutator give each getter and setter pair an explicit column name, so both sides
	 * of a pair must keep the same name.
	 */
	@Accessor("IssueType")
	Long getIssueTypeId();

	@Mutator("IssueType")
	void setIssueTypeId(Long issueTypeId);

	@Accessor("WorklogTypeScheme")
	Long getWorklogTypeSchemeId();

	@Mutator("WorklogTypeScheme")
	void setWorklogTypeSchemeId(Long worklogTypeSchemeId);

	@Accessor("WorklogFieldScheme")
	Long getWorklogFieldSchemeId();

	@Mutator("WorklogFieldScheme")
	void setWorklogFieldSchemeId(Long worklogFieldSchemeId);
}
