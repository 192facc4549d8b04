package fr.garbelia.myaatm.worklogtype.scheme;

import com.atlassian.jira.bc.ServiceResultImpl;
import com.atlassian.jira.issue.context.IssueContext;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.util.ErrorCollection;

import fr.garbelia.jira.ao.query.Condition;
import fr.garbelia.jira.scheme.SchemeManager;
import fr.garbelia.jira.scheme.ao.SchemeModel;
import fr.garbelia.jira.scheme.exception.EntityException;
import fr.garbelia.myaatm.config.manager.Reason;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeScheme;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeSchemeEntity;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The manager of the Worklog Type Schemes that has utility methods for dealing with Schemes.
 *
 */
public interface WorklogTypeSchemeManager
        extends SchemeManager<Project, WorklogTypeScheme, WorklogTypeSchemeEntity> {

    /**
     * Shared key naming this scheme type; changing it breaks every place that looks schemes up by
     * this string.
     */
    public final static String WORKLOGTYPE_SCHEME = "WorklogTypeScheme";

    /**
     * Validation result class for WorklogTypeSchemeEntities provides access to the client data from the creation/update, whether
     * the data was valid or not and a collection of Reasons why the client data was invalid
     *
     */
    public static class WorklogTypeSchemeEntityValidationResult extends ServiceResultImpl {
        /**
         * Exactly one of the two groups is filled: reasons for a failed validation, or the
         * validated values for a successful one.
         */
        private static final long serialVersionUID = 1L;
        private final Set<SchemeEntityReason> reasons;
        private final Long schemeId;
        private final Long schemeEntitytId;
        private final Long issueTypeId;
        private final Long configurationId;
        private final Boolean worklogTypeRequired;

        /**
         * Failure form: all value fields stay null, so callers must check the reasons or error
         * collection before reading them. The given set is wrapped unmodifiable, not copied.
         */
        public WorklogTypeSchemeEntityValidationResult(final ErrorCollection errorCollection, final Set<SchemeEntityReason> reasons) {
            super(errorCollection);
            this.reasons = Collections.unmodifiableSet(reasons);
            schemeId = null;
            schemeEntitytId = null;
            issueTypeId = null;
            configurationId = null;
            worklogTypeRequired = null;
        }

        /**
         * Success form: reasons is always empty, so an empty set signals nothing failed at the
         * reason level.
         */
        public WorklogTypeSchemeEntityValidationResult(final ErrorCollection errorCollection, final Long _schemeId, final Long _schemeEntitytId,
                                                       final Long _issueTypeId, final Long _configurationId, final Boolean _worklogTypeRequired) {
            super(errorCollection);
            reasons = Collections.emptySet();
            schemeId = _schemeId;
            schemeEntitytId = _schemeEntitytId;
            issueTypeId = _issueTypeId;
            configurationId = _configurationId;
            worklogTypeRequired = _worklogTypeRequired;
        }

        public Set<SchemeEntityReason> getReasons() {
            return reasons;
        }

        public Long getSchemeId() {
            return schemeId;
        }

        public Long getIssueTypeId() {
            return issueTypeId;
        }

        public Long getConfigurationId() {
            return configurationId;
        }

        public Long getSchemeEntitytId() {
            return schemeEntitytId;
        }

        public Boolean getWorklogTypeRequired() {
            return worklogTypeRequired;
        }
    }

    /**
     * The reasons we can use to indicate why a scheme entity is invalid.
     *
     */
    public static enum SchemeEntityReason implements Reason {
        /**
         * Constants may be referenced by name elsewhere; renaming or removing one changes what
         * callers can report.
         */
        FORBIDDEN, MISSING_FIELD, BAD_NAME, DUPLICATE_NAME, INVALID_SYNTAX
    }

    IssueType getIssueType(final Long issueTypeId);

    /**
     * Retrieve the list of all the Schemes for jira.
     *
     * @return the list of all the Schemes for jira.
     */
    public SchemesResult<WorklogTypeScheme> getWorklogTypeSchemes();

    /**
     * Retrieve the worklog type schemes for the given scheme model.
     *
     * @return the worklog type schemes for the given scheme model
     */
    public SchemesResult<WorklogTypeScheme> getWorklogTypeSchemes(final SchemeModel schemeModel);

    /**
     * Returns the Worklog Type Scheme object that corresponds to the provided id.
     *
     * @param schemeId the id of the Scheme we want.
     * @return a Worklog Type Scheme - none if there is no such the schemeId.
     */
    public SchemeResult<WorklogTypeScheme> getWorklogTypeScheme(final Long schemeId);

    WorklogTypeSchemeEntity getWorklogTypeSchemeEntity(final WorklogTypeScheme scheme);

    SchemeResult<WorklogTypeScheme> createScheme(final SchemeValidationResult validationResult);

    SchemeResult<WorklogTypeScheme> updateScheme(final SchemeValidationResult validationResult);

    /**
     * The issue type id arrives as a String here but comes back as a Long in the result, so this
     * step must parse it.
     */
    WorklogTypeSchemeEntityValidationResult validateSchemeEntityParameters(final Long schemeId, final Long schemeEntityId,
                                                                           final String issueTypeId, final Long configurationId, final Boolean worklogTypeRequired);

    /**
     * Variant that skips the validation result and takes raw values directly.
     */
    WorklogTypeSchemeEntity createSchemeEntity(final WorklogTypeScheme scheme, final String issueTypeId, final Long configurationId,
                                               final Boolean worklogTypeRequired) throws EntityException;

    /**
     * Expects a result from validateSchemeEntityParameters; a failure result carries null ids.
     */
    WorklogTypeSchemeEntity createSchemeEntity(final WorklogTypeSchemeEntityValidationResult validationResult)
            throws EntityException;

    WorklogTypeSchemeEntity updateSchemeEntity(final WorklogTypeSchemeEntityValidationResult validationResult)
            throws EntityException;

    /**
     * Gets the available issue types, i.e. not already used in the scheme.
     */
    Collection<IssueType> getAvailableIssueTypes(final Long schemeId);



    List<WorklogTypeScheme> findSchemesFor(final Condition condition);

    /**
     * Resolves the worklog type ids that apply to the project and issue type of the given context.
     */
    List<Integer> getWorklogTypeIdsFor(IssueContext issueContext);
}
