/*
 * Creates worklog field scheme rows through the shared Active Objects scheme service. Either a
 * WorklogField or an existing entity is turned into a FIELD_KEY parameter, and the base class then
 * inserts the row under the given scheme.
 */
package fr.garbelia.myaatm.worklogtype.scheme.ao.service;

import com.atlassian.activeobjects.external.ActiveObjects;

import fr.garbelia.jira.scheme.ao.service.AbstractSchemeService;
import fr.garbelia.jira.scheme.ao.service.SchemeService;
import fr.garbelia.myaatm.worklog.fields.WorklogField;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogFieldScheme;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogFieldSchemeEntity;

import java.util.ArrayList;
import java.util.List;

import net.java.ao.DBParam;

public class WorklogFieldSchemeService extends
		AbstractSchemeService<WorklogFieldScheme, WorklogFieldSchemeEntity>
		implements
		SchemeService<WorklogFieldScheme, WorklogFieldSchemeEntity>
{

	public WorklogFieldSchemeService(ActiveObjects _ao)
	{
		super(_ao, WorklogFieldScheme.class, WorklogFieldSchemeEntity.class);
	}

	/**
	 * The FIELD_KEY parameter is built by passing the field's getId() through Long.valueOf.
	 */
	public WorklogFieldSchemeEntity createSchemeEntity(final WorklogFieldScheme _scheme, final WorklogField _worklogField) {

		List<DBParam> dbParams = new ArrayList<DBParam>();
		dbParams.add(new DBParam(WorklogFieldSchemeEntity.FIELD_KEY, Long.valueOf(_worklogField.getId())));

		return super.createSchemeEntity(_scheme, dbParams.toArray(new DBParam[dbParams.size()]));
	}

	@Override
	public WorklogFieldSchemeEntity createSchemeEntity(final WorklogFieldScheme _scheme, final WorklogFieldSchemeEntity _schemeEntity) {

		List<DBParam> dbParams = new ArrayList<DBParam>();
		dbParams.add(new DBParam(WorklogFieldSchemeEntity.FIELD_KEY, _schemeEntity.getFieldKey()));

		return super.createSchemeEntity(_scheme, dbParams.toArray(new DBParam[dbParams.size()]));
	}
}
