/*
 * Active Objects row of a worklog type scheme that points one issue type to a worklog type
 * configuration and flags whether that configuration is required.
 */
package fr.garbelia.myaatm.worklogtype.scheme.ao;

import fr.garbelia.jira.scheme.ao.SchemeEntity;

import net.java.ao.schema.Table;

/**
 * 
 * Active Objects entity for a worklog type scheme entity
 *
 */
@Table("WorklogTypeSE")
public interface WorklogTypeSchemeEntity extends SchemeEntity<WorklogTypeScheme>
{
	/**
	 * Column names used as DBParam keys by WorklogTypeSchemeService when it creates rows.
	 */
	String ISSUE_TYPE_ID = "ISSUE_TYPE_ID";
	String WORKLOG_CONFIGURATION_ID = "WORKLOG_CONFIGURATION_ID";
	String WORKLOG_CONFIGURATION_REQUIRED = "WORKLOG_CONFIGURATION_REQUIRED";

	Long getIssueTypeId();
    void setIssueTypeId(Long issueTypeId);

    Long getWorklogConfigurationId();
    void setWorklogConfigurationId(Long worklogConfigurationId);

    /**
     * Boxed Boolean, so the flag can hold null as well as true or false.
     */
    Boolean getWorklogConfigurationRequired();
    void setWorklogConfigurationRequired(Boolean worklogConfigurationRequired);
}
