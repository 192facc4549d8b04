/*
 * Declares the scheme manager for worklog type configurations: reading one or all configuration
 * schemes, optionally by scheme model, creating and updating them from validation results, and
 * creating a scheme with its entities. Entity validation takes an id, name, description and
 * worklog types. Its result either carries errors with reasons or keeps the validated values for
 * the matching updateScheme overload.
 */
package fr.garbelia.myaatm.worklogtype.config;

import com.atlassian.annotations.PublicApi;
import com.atlassian.jira.exception.DataAccessException;
import com.atlassian.jira.util.ErrorCollection;

import fr.garbelia.jira.scheme.SchemeManager;
import fr.garbelia.jira.scheme.ao.SchemeModel;
import fr.garbelia.myaatm.config.WorklogType;
import fr.garbelia.myaatm.config.manager.Reason;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeConfiguration;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeConfigurationEntity;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeScheme;

import java.util.Collection;
import java.util.Set;

public interface WorklogTypeConfigurationManager
		extends
		SchemeManager<WorklogTypeScheme, WorklogTypeConfiguration, WorklogTypeConfigurationEntity> {
	public static final String WORKLOGTYPE_CONFIGURATION_SCHEME = "WorklogTypeConfigurationScheme";

	/**
	 * Reasons that a failed entity validation can report alongside its error collection.
	 */
	public static enum SchemeEntitiesReason implements Reason {

		FORBIDDEN, MISSING_FIELD, BAD_NAME, UNKNOWN_WORKOGTYPE, DUPLICATE_NAME, INVALID_SYNTAX
	}

	SchemesResult<WorklogTypeConfiguration> getWorklogTypeConfigurationSchemes();

	SchemesResult<WorklogTypeConfiguration> getWorklogTypeConfigurationSchemes(SchemeModel model);

	SchemeResult<WorklogTypeConfiguration> getWorklogTypeConfigurationScheme(Long schemeId);

	SchemeResult<WorklogTypeConfiguration> createScheme(SchemeValidationResult validationResult);

	SchemeResult<WorklogTypeConfiguration> updateScheme(SchemeValidationResult validationResult);

	/**
	 * The result this returns is the argument type of the updateScheme overload declared just
	 * below, so validation comes first and the update consumes its output.
	 */
	SchemeEntitiesValidationResult validateSchemeEntitiesParameters(final Long id,
			final String name,
			final String description,
			final Collection<WorklogType> worklogTypes);

	SchemeResult<WorklogTypeConfiguration> updateScheme(SchemeEntitiesValidationResult entitiesValidationResult);

	@PublicApi
	class SchemeEntitiesValidationResult extends AbstractSchemeValidationResult<SchemeEntitiesReason> {

		private static final long serialVersionUID = 1L;

		private final Collection<WorklogType> worklogTypes;

		/**
		 * Failure form: only errors and reasons are kept, and getWorklogTypes returns null.
		 */
		public SchemeEntitiesValidationResult(
				final ErrorCollection errorCollection,
				final Set<SchemeEntitiesReason> reasons) {
			super(errorCollection, reasons);
			this.worklogTypes = null;
		}

		/**
		 * Success form: keeps the caller's collection reference as given, so later changes to it
		 * by the caller remain visible through getWorklogTypes.
		 */
		public SchemeEntitiesValidationResult(
				final ErrorCollection errorCollection,
				final Long id,
				final String name,
				final String description,
				final Collection<WorklogType> worklogTypes) {
			super(errorCollection, id, name, description);
			this.worklogTypes = worklogTypes;
		}

		public Collection<WorklogType> getWorklogTypes() {
			return this.worklogTypes;
		}

	}

	WorklogTypeConfiguration createSchemeAndEntitiesNoEvent(WorklogTypeConfiguration scheme, boolean createDefault)
			throws DataAccessException;

}
