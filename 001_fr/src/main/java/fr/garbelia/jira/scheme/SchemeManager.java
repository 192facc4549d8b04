package fr.garbelia.jira.scheme;

import com.atlassian.annotations.PublicApi;
import com.atlassian.jira.bc.ServiceResultImpl;
import com.atlassian.jira.exception.DataAccessException;
import com.atlassian.jira.util.ErrorCollection;

import fr.garbelia.jira.scheme.ao.SchemeEntity;
import fr.garbelia.jira.scheme.exception.EntityException;
import fr.garbelia.myaatm.config.manager.Reason;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import org.ofbiz.core.entity.GenericEntityException;

/**
 * An object for managing schemes and their associations.
 *
 */
public interface SchemeManager<T, S extends fr.garbelia.jira.scheme.ao.Scheme<SE>, SE extends SchemeEntity<S>>
{
    /**
     * Name of the table or association that links objects to their scheme; implementations share
     * this one constant so associations are stored under a single name.
     */
    static final String AO_PROJECT_ASSOCIATION = "AO_ProjectScheme";
    
    /**
     * Obtains the scheme entity name.
     */
    String getSchemeEntityName();

    /**
     * Obtains a {@code Scheme} by it's ID.
     *
     * @param id ID of the scheme to obtain
     * @return Scheme object or null if one is not found
     * @throws DataAccessException - thrown for all unexpected Errors that stop the service call
     */
    S getSchemeObject(Long id) throws DataAccessException;

    /**
     * Obtains a {@code Scheme} by it's ID.
     *
     * @param id ID of the scheme to obtain
     * @return Scheme or null result containing the schemes
     * @throws DataAccessException - thrown for all unexpected Errors that stop the service call
     */
    SchemeResult<S> getSchemeObjectById(Long id) throws DataAccessException;

    /**
     * Obtrains list of {@code S}s.
     *
     * @return List of {@code S}s
     * @throws DataAccessException - thrown for all unexpected Errors that stop the service call
     */
    List<S> getSchemeObjects() throws DataAccessException;

    /**
     * Obtrains a {@code Scheme} by name. If a scheme with the given name doesn't exist null is returned instead.
     *
     * @param name the name of the scheme to find
     * @return scheme object
     * @throws DataAccessException - thrown for all unexpected Errors that stop the service call
     */
    S getSchemeObject(String name) throws DataAccessException;

    /**
     * Returns the scheme of the given object.
     *
     * @param object the object to get the scheme from
     * @return Scheme or null result containing the schemes
     */
    @Nullable
    S getSchemeFor(T object);

    /**
     * Returns the identity of the scheme associated with the given object, as opposed to the
     * scheme itself or its bare ID.
     */
    SchemeIdentity getSchemeIdentityFor(T object);

    /**
     * Returns the scheme ID of the given object.
     *
     * @param object the object to get the scheme from
     * @return Scheme ID or null if no scheme is associated
     */
    @Nullable
    Long getSchemeIdFor(T object);

    /**
     * Checks if a {@code Scheme} with the given name exists.
     *
     * @param name scheme name to check
     * @return true if the name exists, else false
     * @throws GenericEntityException DATABASE ERROR
     */
    boolean schemeExists(String name) throws GenericEntityException;

    /**
     * Creates a new scheme.
     *
     * @param name name of new scheme
     * @param description
     * @return S
     * @throws EntityException if an object with parameter {@code name} exists
     */
    S createScheme(String name, String description) throws EntityException;

    /**
     * Creates a new {@code Scheme} and the entities of this new scheme
     * @param scheme new scheme
     * @param copyEntities whether the entities should be created too
     * @return Scheme created
     */
    S createSchemeAndEntities(S scheme, boolean copyEntities) throws DataAccessException;

    /**
     * Updates a scheme
     *
     * @param scheme
     * @throws DataAccessException - thrown for all unexpected Errors that stop the service call
     */
    void updateScheme(S scheme);

    /**
     * Deletes a scheme.
     * 
     * @param schemeId ID of scheme to delete
     * @throws EntityException ENTITY NOT FOUND
     */
    void deleteScheme(Long schemeId) throws EntityException;

    /**
     * Assigns a new {@code ScheemeEntity} to a object, if the object already has a {@code ScheemeEntity} it will be replaced
     * by this given one.
     *
     * @param object object which will get the given {@code scheme}
     * @param scheme the scheme which should be set to {@code object}
     */
    void addSchemeTo(T object, S scheme);

    /**
     * Remove link between object and scheme
     * @param object the object you want to retire scheme
     */
    void removeSchemesFrom(T object);

    /**
     * Creates a {@code ScheemeEntity} of a given {@code scheme}.
     *
     * The Object {@code schemeEntity} is moved into the persistence so after this action you
     * can destroy the object.
     *
     * @param scheme {@code Scheme} which should creates the {@code ScheemeEntity} of
     * @param schemeEntity Object of {@code ScheemeEntity} to persist.
     * @return persisted Object {@code ScheemeEntity}
     * @throws EntityException if {@code schemeEntity} cannot be persisted.
     */
    SE createSchemeEntity(S scheme, SE schemeEntity) throws EntityException;

    /**
     * Deletes a {@code ScheemeEntity} in the database.
     *
     * @param schemeEntity Object {@code ScheemeEntity} to remove
     * @throws EntityException DATABASE ERROR
     */
    void deleteEntity(SE schemeEntity) throws EntityException;

    /**
     * Deletes a {@code ScheemeEntity} in the database.
     *
     * @param schemeEntityId Id of the {@code ScheemeEntity} to remove
     * @throws EntityException DATABASE ERROR
     */
    void deleteEntity(Long schemeEntityId) throws EntityException;

    /**
     * Returns a List of {@code T} object that are associated with the given {@code scheme}.
     *
     * @param scheme scheme to work with
     * @return List of {@code T} objects
     */
    List<T> getAssociatedObjects(S scheme);

    /**
     * Returns the default scheme.
     *
     * @return the default scheme
     */
    S getDefaultScheme();

    /**
     * Adds the default scheme to the given {@code object}
     *
     * @param object the object to add the default scheme to
     */
    void addDefaultSchemeTo(T object);

    /**
     * @param scheme the scheme object that should be copied
     * @return copied scheme object
     */
    S copyScheme(S scheme);

    /**
     * Validates that the given {@code id}, {@code name} and {@code description} of a scheme have a valid content.
     * This method is mainly used by UI elements to receive constructive feedback before the actual operations which should
     * be changed are triggered.
     * 
     * @param id ID of scheme to validate. if the ID is {@code null} then validation will assume a new scheme is being created.
     * @param name Name to validate
     * @param description Description to validate
     * @return Validation result, which will contain either the name and description if validation is OK or a set with failure reasons.
     */
    SchemeValidationResult validateSchemeParameters(final Long id, final String name, final String description);

    // ~ inner classes -----------------------------------------------------------------------------------------------

    @PublicApi
    public class SchemesResult<S> extends ServiceResultImpl
    {
        /**
         * Fixed serial version so serialized results stay compatible while the fields are
         * unchanged.
         */
        private static final long serialVersionUID = 1L;
        private final Collection<S> schemes;

        /**
         * Error-only result: the schemes collection is null, so callers must check the errors
         * before reading it.
         */
        public SchemesResult(ErrorCollection errorCollection)
        {
            this(errorCollection, null);
        }

        /**
         * The collection is stored as given, not copied, so later changes by the caller show
         * through getSchemes.
         */
        public SchemesResult(ErrorCollection errorCollection, Collection<S> _schemes)
        {
            super(errorCollection);

            schemes = _schemes;
        }

        /**
         * Obtains the schemes object.
         *
         * @return Returns the schemes given to this result, possibly null.
         */
        public Collection<S> getSchemes()
        {
            return schemes;
        }
    }
    
    /**
     * Service result for a single scheme; the scheme is null when the lookup failed or found
     * nothing.
     */
    @PublicApi
    public class SchemeResult<S> extends ServiceResultImpl
    {
        private static final long serialVersionUID = 1L;
        private final S scheme;

        /**
         * Error-only result with a null scheme.
         */
        public SchemeResult(ErrorCollection errorCollection)
        {
            this(errorCollection, null);
        }

        /**
         * The scheme may be null even when the error collection is empty, for example when no
         * scheme has the requested ID.
         */
        public SchemeResult(ErrorCollection errorCollection, S _scheme)
        {
            super(errorCollection);
            scheme = _scheme;
        }

        /**
         * Obtains the scheme object.
         *
         * @return Returns the scheme given to this result, possibly null.
         */
        public S getScheme()
        {
            return scheme;
        }
    }

    /**
     * Reasons a scheme validation can fail; several may be reported together in one result.
     */
    enum SchemeReason implements Reason {
        FORBIDDEN,
        MISSING_FIELD,
        BAD_NAME,
        DUPLICATE_NAME,
        INVALID_SYNTAX;
    }

    /**
     * Base validation result: a failing result carries only reasons, while a passing one carries
     * the validated ID, name and description and an empty reason set.
     */
    @PublicApi
    public abstract class AbstractSchemeValidationResult<R> extends ServiceResultImpl
    {
        private static final long serialVersionUID = 1L;
        private final Long id;
        private final String name;
        private final String description;
        private final Set<R> reasons;

        /**
         * Failure constructor: id, name and description stay null. Passing null reasons throws
         * NullPointerException from unmodifiableSet.
         */
        public AbstractSchemeValidationResult(final ErrorCollection errorCollection, final Set<R> reasons)
        {
            super(errorCollection);
            // Wrapped read-only, but still backed by the caller's set, so later changes to that
            // set remain visible here.
            this.reasons        = Collections.unmodifiableSet(reasons);
            this.id             = null;
            this.name           = null;
            this.description    = null;
        }
        
        /**
         * Success constructor: the reason set is always empty, and id may be null when a new
         * scheme is being created.
         */
        public AbstractSchemeValidationResult(final ErrorCollection errorCollection, Long id, final String name, final String description)
        {
            super(errorCollection);
            // Shared immutable empty set, so callers cannot add reasons to a successful result.
            this.reasons        = Collections.emptySet();
            this.id             = id;
            this.name           = name;
            this.description    = description;
        }
        
        public Long getId()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }

        public String getDescription()
        {
            return description;
        }

        /**
         * Obtains reasons... if appropriate.
         *
         * @return Returns set with reasons for failing validation... and the set will be unmodifiable.
         */
        public Set<R> getReasons()
        {
            return reasons;
        }
    }
    
    /**
     * Validation result specialised to SchemeReason, returned by validateSchemeParameters.
     */
    @PublicApi
    public class SchemeValidationResult extends AbstractSchemeValidationResult<SchemeReason>
    {

        private static final long serialVersionUID = 1L;

        public SchemeValidationResult(ErrorCollection errorCollection, Set<SchemeReason> reasons) {
            super(errorCollection, reasons);
        }
        
        public SchemeValidationResult(ErrorCollection errorCollection, Long id, final String name, final String description)
        {
            super(errorCollection, id, name, description);
        }
    }
    
}
