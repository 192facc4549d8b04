/*
 * Active Objects table grouping worklog types into a configuration; getEntities returns the
 * WorklogTypeConfigurationEntity rows whose getSchemeId refers to it.
 */
package fr.garbelia.myaatm.worklogtype.scheme.ao;

import fr.garbelia.jira.scheme.ao.Scheme;

import net.java.ao.OneToMany;
import net.java.ao.schema.Table;

@Table("WorklogTypeCfgS")
public interface WorklogTypeConfiguration extends Scheme<WorklogTypeConfigurationEntity>
{
	@Override
	@OneToMany(reverse = "getSchemeId")
	WorklogTypeConfigurationEntity[] getEntities();
}
