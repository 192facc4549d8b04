/*
 * Creates and deletes the worklog type rows of a worklog type configuration through the shared
 * Active Objects scheme service. Each create sets SCHEME_ID from the configuration's id and
 * WORKLOG_TYPE_ID from either a WorklogType or an existing entity, then lets the base class insert
 * the row. Deletes go straight to the ActiveObjects instance held by the base class.
 */
package fr.garbelia.myaatm.worklogtype.scheme.ao.service;

import com.atlassian.activeobjects.external.ActiveObjects;

import fr.garbelia.jira.scheme.ao.service.AbstractSchemeService;
import fr.garbelia.jira.scheme.ao.service.SchemeService;
import fr.garbelia.myaatm.config.WorklogType;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeConfiguration;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeConfigurationEntity;

import java.util.ArrayList;
import java.util.List;

import net.java.ao.DBParam;

public class WorklogTypeConfigurationService
	extends AbstractSchemeService<WorklogTypeConfiguration, WorklogTypeConfigurationEntity>
	implements SchemeService<WorklogTypeConfiguration, WorklogTypeConfigurationEntity>
{

	public WorklogTypeConfigurationService(final ActiveObjects _ao)
	{
		super(_ao, WorklogTypeConfiguration.class, WorklogTypeConfigurationEntity.class);
	}

	public WorklogTypeConfigurationEntity createSchemeEntity(final WorklogTypeConfiguration _scheme, final WorklogType _worklogType)
	{
		List<DBParam> dbParams = new ArrayList<DBParam>();
		// longValue() is called on _scheme.getId(), so a configuration without an id throws
		// NullPointerException before any row is created.
		dbParams.add(new DBParam("SCHEME_ID", Long.valueOf(_scheme.getId().longValue())));
		dbParams.add(new DBParam(WorklogTypeConfigurationEntity.WORKLOG_TYPE_ID, Long.valueOf(_worklogType.getId())));

		return super.createSchemeEntity(_scheme, dbParams.toArray(new DBParam[dbParams.size()]));
	}

	@Override
	public WorklogTypeConfigurationEntity createSchemeEntity(final WorklogTypeConfiguration _scheme, final WorklogTypeConfigurationEntity _schemeEntity)
	{
		List<DBParam> dbParams = new ArrayList<DBParam>();
		dbParams.add(new DBParam("SCHEME_ID", Long.valueOf(_scheme.getId().longValue())));
		// Unboxing getWorklogTypeId() means a source entity with no worklog type id throws
		// NullPointerException instead of producing a row.
		dbParams.add(
		    new DBParam(WorklogTypeConfigurationEntity.WORKLOG_TYPE_ID,
                    Long.valueOf(_schemeEntity.getWorklogTypeId().longValue())));

		return super.createSchemeEntity(_scheme, dbParams.toArray(new DBParam[dbParams.size()]));
	}

	public void deleteSchemeEntities(final WorklogTypeConfiguration _scheme)
	{
		// Rows are deleted one at a time from the configuration's own entity list; an empty list
		// deletes nothing, and the configuration row itself remains.
		for (final WorklogTypeConfigurationEntity worklogTypeConfigurationEntity : _scheme.getEntities())
		{
			ao.delete(worklogTypeConfigurationEntity);
		}
	}

	public void deleteSchemeEntities(final WorklogTypeConfiguration _scheme, final WorklogTypeConfigurationEntity _worklogTypeConfigurationEntity)
	{
		ao.delete(_worklogTypeConfigurationEntity);
	}
}
