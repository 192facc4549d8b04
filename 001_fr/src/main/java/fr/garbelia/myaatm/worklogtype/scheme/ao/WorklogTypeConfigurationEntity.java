/*
 * Active Objects row linking a worklog type configuration to one worklog type id; WORKLOG_TYPE_ID
 * names that column for creation parameters.
 */
package fr.garbelia.myaatm.worklogtype.scheme.ao;

import fr.garbelia.jira.scheme.ao.SchemeEntity;

import net.java.ao.schema.Table;

@Table("WorklogTypeCfgSE")
public interface WorklogTypeConfigurationEntity extends SchemeEntity<WorklogTypeConfiguration>
{
    String WORKLOG_TYPE_ID = "WORKLOG_TYPE_ID";

    Long getWorklogTypeId();
    void setWorklogTypeId(Long worklogTypeId);
}
