/*
 * Active Objects table for worklog type schemes, whose rows map issue types to worklog type
 * configurations through WorklogTypeSchemeEntity.
 */
package fr.garbelia.myaatm.worklogtype.scheme.ao;

import fr.garbelia.jira.scheme.ao.Scheme;
import fr.garbelia.jira.scheme.ao.SchemeModel;

import java.util.Comparator;

import net.java.ao.OneToMany;
import net.java.ao.schema.Table;

@Table("WorklogTypeS")
public interface WorklogTypeScheme extends Scheme<WorklogTypeSchemeEntity>
{
	/**
	 * Comparators for sorting schemes by name or by id, for example with List.sort; a scheme with
	 * a null name or id makes the comparison throw.
	 */
	public static final Comparator<WorklogTypeScheme> NAME_COMPARATOR = Comparator.comparing(SchemeModel::getName);
	public static final Comparator<WorklogTypeScheme> ID_COMPARATOR = Comparator.comparing(Scheme::getId);

	@Override
	@OneToMany(reverse = "getSchemeId")
	WorklogTypeSchemeEntity[] getEntities();
}
