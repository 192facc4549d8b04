/*
 * Creates and updates the rows of worklog type schemes through the shared Active Objects scheme
 * service. Every create builds the same four DBParams, SCHEME_ID, ISSUE_TYPE_ID,
 * WORKLOG_CONFIGURATION_ID and WORKLOG_CONFIGURATION_REQUIRED. Their values come from a scheme or
 * a scheme id plus either an existing entity or separate values, and the params go to the base
 * class. Updates load the row by id, set the three values and save it.
 */
package fr.garbelia.myaatm.worklogtype.scheme.ao.service;

import com.atlassian.activeobjects.external.ActiveObjects;

import fr.garbelia.jira.scheme.ao.service.AbstractSchemeService;
import fr.garbelia.jira.scheme.ao.service.SchemeService;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeScheme;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeSchemeEntity;

import java.util.ArrayList;
import java.util.List;

import net.java.ao.DBParam;

public class WorklogTypeSchemeService
	extends AbstractSchemeService<WorklogTypeScheme, WorklogTypeSchemeEntity>
	implements SchemeService<WorklogTypeScheme, WorklogTypeSchemeEntity> {

	public WorklogTypeSchemeService(ActiveObjects _ao)
	{
		super(_ao, WorklogTypeScheme.class, WorklogTypeSchemeEntity.class);
	}

	/**
	 * Copies the issue type, configuration id and required flag of _schemeEntity into a new row
	 * under _scheme; null values are passed into the params as they are.
	 */
	@Override
	public WorklogTypeSchemeEntity createSchemeEntity(final WorklogTypeScheme _scheme, final WorklogTypeSchemeEntity _schemeEntity)
	{
		List<DBParam> dbParams = new ArrayList<DBParam>();
		dbParams.add(new DBParam("SCHEME_ID", _scheme.getId()));
		dbParams.add(new DBParam(WorklogTypeSchemeEntity.ISSUE_TYPE_ID, _schemeEntity.getIssueTypeId()));
		dbParams.add(new DBParam(WorklogTypeSchemeEntity.WORKLOG_CONFIGURATION_ID, _schemeEntity.getWorklogConfigurationId()));
		dbParams.add(new DBParam(WorklogTypeSchemeEntity.WORKLOG_CONFIGURATION_REQUIRED, _schemeEntity.getWorklogConfigurationRequired()));

		return super.createSchemeEntity(_scheme, dbParams.toArray(new DBParam[dbParams.size()]));
	}

	public WorklogTypeSchemeEntity createSchemeEntity(final WorklogTypeScheme _scheme, final Long _issueTypeId, final Long _worklogConfigurationId, final Boolean _isWorklogConfigurationRequired)
	{
		List<DBParam> dbParams = new ArrayList<DBParam>();
		dbParams.add(new DBParam("SCHEME_ID", _scheme.getId()));
		dbParams.add(new DBParam(WorklogTypeSchemeEntity.ISSUE_TYPE_ID, _issueTypeId));
		dbParams.add(new DBParam(WorklogTypeSchemeEntity.WORKLOG_CONFIGURATION_ID, _worklogConfigurationId));
		dbParams.add(new DBParam(WorklogTypeSchemeEntity.WORKLOG_CONFIGURATION_REQUIRED, _isWorklogConfigurationRequired));

		return super.createSchemeEntity(_scheme, dbParams.toArray(new DBParam[dbParams.size()]));
	}

	/**
	 * Variant for callers holding only the scheme id; it uses the base class's id-based
	 * createSchemeEntity, so no scheme object has to be loaded first.
	 */
	public WorklogTypeSchemeEntity createSchemeEntity(final Long _schemeId, final Long _issueTypeId, final Long _worklogConfigurationId, final Boolean _isWorklogConfigurationRequired)
	{
		List<DBParam> dbParams = new ArrayList<DBParam>();
		dbParams.add(new DBParam("SCHEME_ID", _schemeId));
		dbParams.add(new DBParam(WorklogTypeSchemeEntity.ISSUE_TYPE_ID, _issueTypeId));
		dbParams.add(new DBParam(WorklogTypeSchemeEntity.WORKLOG_CONFIGURATION_ID, _worklogConfigurationId));
		dbParams.add(new DBParam(WorklogTypeSchemeEntity.WORKLOG_CONFIGURATION_REQUIRED, _isWorklogConfigurationRequired));

		return super.createSchemeEntity(_schemeId, dbParams.toArray(new DBParam[dbParams.size()]));
	}

	/**
	 * All three values are overwritten, nulls included, while the row's scheme id stays as it was.
	 */
	public WorklogTypeSchemeEntity updateSchemeEntity(final Long _schemeEntityId, final Long _issueTypeId, final Long _worklogConfigurationId, final Boolean _isWorklogConfigurationRequired)
	{
		// The setters run on whatever findEntityById returns, so an id that yields null ends in
		// NullPointerException.
		WorklogTypeSchemeEntity entity = findEntityById(_schemeEntityId);
		entity.setIssueTypeId(_issueTypeId);
		entity.setWorklogConfigurationId(_worklogConfigurationId);
		entity.setWorklogConfigurationRequired(_isWorklogConfigurationRequired);
		// save() writes the changed columns back to the database; without it the setters would
		// only change the entity held in memory.
		entity.save();

		return entity;
	}
}
