/*
 * Active Objects row of a worklog field scheme holding one field key; FIELD_KEY names its column
 * for creation parameters.
 */
package fr.garbelia.myaatm.worklogtype.scheme.ao;

import fr.garbelia.jira.scheme.ao.SchemeEntity;

import net.java.ao.schema.Table;

@Table("WorklogFieldSE")
public interface WorklogFieldSchemeEntity extends SchemeEntity<WorklogFieldScheme>
{
	public static final String FIELD_KEY = "FIELD_KEY";

	String getFieldKey();
	void setFieldKey(String fieldKey);
}
