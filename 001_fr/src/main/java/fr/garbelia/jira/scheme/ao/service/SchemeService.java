package fr.garbelia.jira.scheme.ao.service;

import fr.garbelia.jira.ao.query.Condition;
import fr.garbelia.jira.scheme.ao.Scheme;
import fr.garbelia.jira.scheme.ao.SchemeEntity;

import java.util.List;

import net.java.ao.DBParam;

/**
 * Persistence operations for schemes and their scheme entities, independent of what the schemes
 * are attached to.
 */
public interface SchemeService<S extends Scheme<SE>, SE extends SchemeEntity<S>>
{

    /**
     * Find a scheme.
     * 
     * @param _schemeId The ID we are looking for.
     * @return The Scheme found or <code>null</code> otherwise.
     */
    S findById(final Long _schemeId);

    /**
     * Find all {@code Scheme}s
     * 
     * @return schemes list which could be empty but never <code>null</code>
     */
    List<S> findAll();

    /**
     * Find a list of {@code Scheme}.
     * 
     * @param _condition the condition which specify the search criteria
     * @return the list of {@code Scheme}s.
     */
    List<S> find(final Condition _condition);

    /**
     * Find a scheme by its name.
     * 
     * @param _schemeName The scheme name.
     * @return Scheme The Scheme found or <code>null</code> otherwise.
     */
    S findByName(String _schemeName);

    /**
     * Create a Scheme
     * 
     * @param _schemeName The scheme name.
     * @param _schemeDescription The scheme description.
     * @return S The newly Scheme.
     */
    S createScheme(String _schemeName, String _schemeDescription);

    /**
     * Update a scheme by an ID
     * 
     * @param _schemeId The scheme ID.
     * @param _schemeName The scheme name.
     * @param _schemeDescription The scheme description.
     * @return Scheme The updated Scheme.
     */
    S updateScheme(final Long _schemeId, final String _schemeName, final String _schemeDescription);

    /**
     * Delete a scheme. Delete also all {@code ScheemeEntityl}s of the {@code Scheme}.
     * 
     * @param _scheme the {@code Scheme} which should deleted.
     */
    void deleteScheme(final Scheme<SE> _scheme);

    /**
     * Delete a {@code SchemeEntity} item.
     * 
     * @param _schemeEntity the {@code SchemeEntity} item to delete
     */
    void deleteSchemeEntity(final SE _schemeEntity);

    /**
     * Returns a {@code SchemeEntity} of a given ID.
     * 
     * @param _schemeEntityId Id of the {@code SchemeEntity} to find.
     * @return the {@code SchemeEntity} wanted.
     */
    SE findEntityById(final Long _schemeEntityId);

    /**
     * Creates a new {@code ScheemeEntity} of a {@code Scheme} with the given {@code DBParam} values.
     * 
     * @param _scheme Scheme which ScheemeEntity should belong to
     * @param _dbParam additional DBParams for the new {@code ScheemeEntity}
     * @return SE The newly created {@code SchemeEntity}
     */
    SE createSchemeEntity(S _scheme, DBParam... _dbParam);

    /**
     * Creates a new {@code ScheemeEntity} of a {@code Scheme} with the given {@code DBParam} values.
     * 
     * @param _schemeId ID of the {@code Scheme} which ScheemeEntity should belong to
     * @param _dbParam additional DBParams for the new {@code SchemeEntity}
     * @return SE The newly created {@code SchemeEntity}
     */
    SE createSchemeEntity(Long _schemeId, DBParam... _dbParam);

    /**
     * Creates a new {@code SchemeEntity} of a {@code Scheme} from the given {@code SchemeEntity}.
     * 
     * @param _scheme Scheme which the new SchemeEntity should belong to
     * @param _schemeEntity the {@code SchemeEntity} to create
     * @return SE The newly created {@code SchemeEntity}
     */
    SE createSchemeEntity(S _scheme, SE _schemeEntity);
}
