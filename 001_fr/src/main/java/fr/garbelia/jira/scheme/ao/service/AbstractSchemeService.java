/*
 * Generic Active Objects storage for one scheme type and its scheme-entity type, both given as
 * classes at construction. Lookups build an Active Objects Query, mostly a where clause on ID or
 * NAME or one built from a Condition, and pass it to ao.find. find(Condition) is the shared
 * search: find(SchemeModel) and findSchemesFor both end there, the latter after turning matching
 * entities into an OR of scheme IDs. Deleting a scheme removes its entities first, and creating an
 * entity always sets its scheme ID column before any extra parameters.
 */
package fr.garbelia.jira.scheme.ao.service;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import fr.garbelia.jira.ao.query.Condition;
import fr.garbelia.jira.ao.query.QueryBuilder;
import fr.garbelia.jira.scheme.ao.Scheme;
import fr.garbelia.jira.scheme.ao.SchemeEntity;
import fr.garbelia.jira.scheme.ao.SchemeModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.java.ao.DBParam;
import net.java.ao.Query;

public abstract class AbstractSchemeService<S extends Scheme<SE>, SE extends SchemeEntity<S>> implements
        SchemeService<S, SE>
{
    protected final ActiveObjects ao;

    private final Class<S> clazzScheme;
    private final Class<SE> clazzSchemeEntity;

    public AbstractSchemeService(ActiveObjects _ao, final Class<S> _clazzScheme,
            final Class<SE> _clazzSchemeEntity)
    {
        // A null ActiveObjects fails here with NullPointerException rather than at the first
        // query; the two class arguments are not checked.
        ao = Preconditions.checkNotNull(_ao);

        clazzScheme = _clazzScheme;
        clazzSchemeEntity = _clazzSchemeEntity;
    }

    /** {@inheritDoc} */
    public S findById(Long _schemeId)
    {
        S[] array = ao.find(clazzScheme, Query.select().where("ID= ?", _schemeId));

        return array == null || array.length == 0 ? null : array[0];
    }

    /** {@inheritDoc} */
    public List<S> findAll()
    {
        S[] array = ao.find(clazzScheme);

        return Lists.newArrayList(array);
    }

    /** Finds the schemes with the same name and description as the given model. */
    public List<S> find(SchemeModel _schemeModel)
    {
        // Name and description must both equal the model's values, joined with AND.
        Condition condition = Condition.Builder.and()
                .and(SchemeModel.NAME, "=", _schemeModel.getName())
                .and(SchemeModel.DESCRIPTION, "=", _schemeModel.getDescription());

        return find(condition);
    }

    /** {@inheritDoc} */
    public List<S> find(final Condition _condition)
    {
        Query query = Query.select();
        // With no criteria no where clause is added, so every scheme is returned.
        if (_condition.hasCriteria())
            QueryBuilder.applyWhereClause(query, _condition);

        // Rows come back by ascending ID, so IDs 7, 3 and 5 are listed as 3, 5, 7.
        S[] schemes = ao.find(clazzScheme, query.order(SchemeModel.ID + " ASC"));

        return schemes == null ? null : Lists.newArrayList(schemes);
    }

    /** {@inheritDoc} */
    public S findByName(String _schemeName)
    {
        S[] schemes = ao.find(clazzScheme, Query.select().where("NAME= ?", _schemeName));

        if (schemes == null || schemes.length == 0)
            return null;
        // Names are expected to be unique: two rows with the same name throw
        // IllegalArgumentException instead of picking one.
        if (schemes.length > 1)
            throw new IllegalArgumentException("Passed List had more than one value.");

        return schemes[0];
    }

    /** {@inheritDoc}
     */
    public S createScheme(String _schemeName, String _schemeDescription)
    {
        // Only name and description are set; the ID comes from the auto-increment key.
        final S scheme = ao.create(clazzScheme, new DBParam(SchemeModel.NAME,      _schemeName),
                                                new DBParam(SchemeModel.DESCRIPTION, _schemeDescription));

        return scheme;
    }

    /** {@inheritDoc}
     */
    public S updateScheme(Long _schemeId, String _schemeName, String _schemeDescription)
    {
        // The ID must name an existing scheme, since findById returns null when it does not.
        S scheme = findById(_schemeId);
        scheme.setName(_schemeName);
        scheme.setDescription(_schemeDescription);

        // The setters change only the entity object; save writes both fields to the database.
        scheme.save();

        return scheme;
    }

    /** {@inheritDoc} */
    public void deleteScheme(final Scheme<SE> _scheme)
    {
        if (_scheme != null)
        {
            // The scheme's entities are deleted one at a time before the scheme row itself is
            // removed.
            for (SE schemeEntity : _scheme.getEntities())
                deleteSchemeEntity(schemeEntity);

            ao.delete(_scheme);
        }
    }

    /** {@inheritDoc} */
    public SE findEntityById(final Long _schemeEntityId)
    {
        final SE[] array = ao.find(clazzSchemeEntity, Query.select().where("ID= ?", _schemeEntityId));

        return array == null || array.length == 0 ? null : array[0];
    }

    /**
     * Finds the schemes referenced by the scheme entities matching the given condition.
     *
     * @return the schemes found, or <code>null</code> if no scheme entity matches
     */
    public List<S> findSchemesFor(final Condition _condition)
    {
        Query query = Query.select();
        if (_condition.hasCriteria())
            QueryBuilder.applyWhereClause(query, _condition);

        // Entities matching the condition are loaded first; when none match, null is returned
        // rather than an empty list.
        SE[] entities = ao.find(clazzSchemeEntity, query);
        if (entities == null || entities.length == 0)
            return null;

        Condition or = Condition.Builder.or();
        // Each entity adds one ID equality to a single OR condition, so entities with scheme IDs 4
        // and 9 select the schemes with ID 4 or 9; a repeated scheme ID just repeats a term.
        for (SE entity : entities)
            or.or(SchemeModel.ID, "=", entity.getSchemeId());

        return find(or);
    }

    /** {@inheritDoc} */
    public void deleteSchemeEntity(final SE _schemeEntity)
    {
        // A null entity is ignored, as deleteScheme does for a null scheme.
        if (_schemeEntity != null)
            ao.delete(_schemeEntity);
    }

    /** {@inheritDoc} */
    public SE createSchemeEntity(final S _scheme, DBParam... _dbParams)
    {
        // Reads the scheme's ID and hands the work to the ID-based overload.
        return createSchemeEntity(_scheme.getId(), _dbParams);
    }

    /** {@inheritDoc} */
    public SE createSchemeEntity(final Long _schemeId, DBParam... _dbParams)
    {
        List<DBParam> dbParams = new ArrayList<DBParam>();
        // The scheme ID parameter goes first, followed by the caller's parameters in their given
        // order; the array becomes the column values of one new row.
        dbParams.add(new DBParam(SchemeEntity.SCHEME_ID, _schemeId));
        dbParams.addAll(Arrays.asList(_dbParams));

        final SE scheme = ao.create(clazzSchemeEntity, dbParams.toArray(new DBParam[dbParams.size()]));

        return scheme;
    }
 
}
