/*
 * Active Objects table for worklog schemes; getEntities lists the WorklogSchemeEntity rows whose
 * getSchemeId points back at this scheme.
 */
package fr.garbelia.myaatm.worklogtype.scheme.ao;

import fr.garbelia.jira.scheme.ao.Scheme;

import net.java.ao.OneToMany;
import net.java.ao.schema.Table;

@Table("WorklogScheme")
public interface WorklogScheme extends Scheme<WorklogSchemeEntity> {

	@Override
	@OneToMany(reverse = "getSchemeId")
	WorklogSchemeEntity[] getEntities();
}
