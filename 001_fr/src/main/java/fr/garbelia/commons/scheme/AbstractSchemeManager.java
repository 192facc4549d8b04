/*
 * Schemes are kept as entity-engine rows reached through the delegator, and Scheme objects are
 * built from those rows by the scheme factory. Projects are linked to schemes by NodeAssociation
 * rows, all matched through association(), which fixes the source entity, the sink entity and the
 * association type. Every row creation goes through createSchemeRow, which inserts and then
 * publishes the created event, so creating, copying and making the default scheme all notify
 * listeners the same way. The subclass supplies the entity names, the association type, the
 * default texts, the entry handling and the events; the methods that return Scheme objects wrap
 * entity errors in RuntimeException.
 */
package fr.garbelia.commons.scheme;

import com.atlassian.cache.CacheManager;
import com.atlassian.core.ofbiz.CoreFactory;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.event.scheme.AbstractSchemeAddedToProjectEvent;
import com.atlassian.jira.event.scheme.AbstractSchemeCopiedEvent;
import com.atlassian.jira.event.scheme.AbstractSchemeEvent;
import com.atlassian.jira.event.scheme.AbstractSchemeRemovedFromProjectEvent;
import com.atlassian.jira.event.scheme.AbstractSchemeUpdatedEvent;
import com.atlassian.jira.permission.PermissionContextFactory;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.scheme.SchemeEntity;
import com.atlassian.jira.scheme.SchemeFactory;
import com.atlassian.jira.scheme.SchemeManager;
import com.atlassian.jira.security.SecurityTypeManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.web.bean.I18nBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.GenericDelegator;
import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

/**
 * Schemes stored by the entity engine: the rows of {@link #getSchemeEntityName()} (id, name,
 * description), their entries in {@link #getEntityName()}, and their projects as node associations
 * of type {@link #getAssociationType()}. The default scheme has the id 0. Each change publishes the
 * event the subclass makes for it.
 */
public abstract class AbstractSchemeManager implements SchemeManager
{
    /**
     * createDefaultScheme looks this id up and, when no row has it, creates the row with this
     * exact id.
     */
    protected static final Long DEFAULT_SCHEME_ID = 0L;

    protected final ProjectManager projectManager;
    protected final SchemeFactory schemeFactory;
    protected final EventPublisher eventPublisher;

    protected AbstractSchemeManager(ProjectManager projectManager, SecurityTypeManager securityTypeManager,
        PermissionContextFactory permissionContextFactory, SchemeFactory schemeFactory, EventPublisher eventPublisher,
        CacheManager cacheManager)
    {
        this.projectManager = projectManager;
        this.schemeFactory = schemeFactory;
        this.eventPublisher = eventPublisher;
    }

    public abstract String getSchemeEntityName();

    public abstract String getEntityName();

    public abstract String getAssociationType();

    public abstract String getSchemeDesc();

    public abstract String getDefaultNameKey();

    public abstract String getDefaultDescriptionKey();

    public abstract GenericValue createSchemeEntity(GenericValue scheme, SchemeEntity schemeEntity) throws GenericEntityException;

    public abstract GenericValue copySchemeEntity(GenericValue scheme, GenericValue entity) throws GenericEntityException;

    public abstract boolean hasSchemeAuthority(Long entityType, GenericValue entity, User user, boolean issueCreation);

    protected abstract AbstractSchemeEvent createSchemeCreatedEvent(Scheme scheme);

    protected abstract AbstractSchemeCopiedEvent createSchemeCopiedEvent(Scheme fromScheme, Scheme toScheme);

    protected abstract AbstractSchemeUpdatedEvent createSchemeUpdatedEvent(Scheme scheme, Scheme originalScheme);

    protected abstract AbstractSchemeAddedToProjectEvent createSchemeAddedToProjectEvent(Scheme scheme, Project project);

    protected abstract AbstractSchemeRemovedFromProjectEvent createSchemeRemovedFromProjectEvent(Scheme scheme, Project project);

    protected abstract Object createSchemeEntityDeletedEvent(GenericValue entity);

    protected abstract SchemeEntity makeSchemeEntity(GenericValue schemeEntity);

    protected GenericDelegator getDelegator()
    {
        // The delegator is fetched on each call rather than kept in a field.
        return CoreFactory.getGenericDelegator();
    }

    protected I18nHelper getApplicationI18n()
    {
        // A new I18nBean is made on each call; text() uses it to look up the default name and
        // description.
        return new I18nBean();
    }

    public List<GenericValue> getSchemes() throws GenericEntityException
    {
        // All scheme rows, ordered by the name field.
        return getDelegator().findAll(getSchemeEntityName(), Collections.singletonList("name"));
    }

    public List<Scheme> getSchemeObjects()
    {
        try
        {
            List<Scheme> schemes = new ArrayList<Scheme>();
            for (GenericValue scheme : getSchemes())
            {
                schemes.add(schemeFactory.getScheme(scheme));
            }
            return schemes;
        }
        catch (GenericEntityException e)
        {
            // Methods returning Scheme objects declare no checked exception, so entity errors are
            // wrapped here.
            throw new RuntimeException(e);
        }
    }

    public GenericValue getScheme(Long id) throws GenericEntityException
    {
        List<GenericValue> schemes = getDelegator().findByAnd(getSchemeEntityName(), Collections.singletonMap("id", id));
        // The first row with the id, or null when there is none.
        return schemes.isEmpty() ? null : schemes.get(0);
    }

    public Scheme getSchemeObject(Long id)
    {
        try
        {
            return schemeFactory.getScheme(getScheme(id));
        }
        catch (GenericEntityException e)
        {
            throw new RuntimeException(e);
        }
    }

    public GenericValue getDefaultScheme() throws GenericEntityException
    {
        return getScheme(DEFAULT_SCHEME_ID);
    }

    public Scheme getDefaultSchemeObject() throws GenericEntityException
    {
        return schemeFactory.getScheme(getDefaultScheme());
    }

    public GenericValue createDefaultScheme() throws GenericEntityException
    {
        GenericValue scheme = getDefaultScheme();
        if (scheme == null)
        {
            // Runs only when no row has id 0; with getSchemeDesc() giving "Time" and no
            // translation, the row is named "Default Time Scheme".
            scheme = createSchemeRow(DEFAULT_SCHEME_ID, text(getDefaultNameKey(), "Default " + getSchemeDesc() + " Scheme"),
                text(getDefaultDescriptionKey(), "This is the default " + getSchemeDesc() + " Scheme."));
        }
        return scheme;
    }

    /** The text of the key; the default text when the key has none. */
    private String text(String key, String defaultText)
    {
        String text = getApplicationI18n().getText(key);
        // The fallback text is used when getText returns null or returns the key itself unchanged.
        return text == null || text.equals(key) ? defaultText : text;
    }

    private GenericValue createSchemeRow(Long id, String name, String description) throws GenericEntityException
    {
        Map<String, Object> fields = new HashMap<String, Object>();
        // A null id takes the next sequence id of the scheme entity; any given id, such as 0 for
        // the default scheme, is stored as is.
        fields.put("id", id == null ? getDelegator().getNextSeqId(getSchemeEntityName()) : id);
        fields.put("name", name);
        fields.put("description", description);
        GenericValue scheme = getDelegator().makeValue(getSchemeEntityName(), fields);
        // The row is inserted before the created event is published, so listeners can already look
        // it up.
        scheme.create();
        eventPublisher.publish(createSchemeCreatedEvent(schemeFactory.getScheme(scheme)));
        return scheme;
    }

    public Scheme createSchemeObject(String name, String description)
    {
        try
        {
            return schemeFactory.getScheme(createSchemeRow(null, name, description));
        }
        catch (GenericEntityException e)
        {
            throw new RuntimeException(e);
        }
    }

    /** Creates the scheme (the default one when it has no id and the default name) and its entries. */
    public Scheme createSchemeAndEntities(Scheme scheme) throws GenericEntityException
    {
        // A scheme without an id gets a new sequence id; the entries are created only after the
        // row exists, each through the subclass's createSchemeEntity.
        GenericValue schemeGV = createSchemeRow(scheme.getId(), scheme.getName(), scheme.getDescription());
        for (SchemeEntity schemeEntity : scheme.getEntities())
        {
            createSchemeEntity(schemeGV, schemeEntity);
        }
        return schemeFactory.getScheme(schemeGV);
    }

    public void updateScheme(Scheme scheme)
    {
        try
        {
            GenericValue schemeGV = getScheme(scheme.getId());
            // The original is taken before the name and description are set and is passed to the
            // updated event as the earlier state.
            Scheme original = schemeFactory.getScheme(schemeGV);
            schemeGV.set("name", scheme.getName());
            schemeGV.set("description", scheme.getDescription());
            // Only the name and the description are written; the entries are left as they were.
            schemeGV.store();
            eventPublisher.publish(createSchemeUpdatedEvent(schemeFactory.getScheme(schemeGV), original));
        }
        catch (GenericEntityException e)
        {
            throw new RuntimeException(e);
        }
    }

    /** Copies the scheme and its entries under the name "Copy of ..." */
    public Scheme copyScheme(Scheme scheme)
    {
        try
        {
            // The copy gets a new sequence id, and a source named "Team A" gives "Copy of Team A";
            // createSchemeRow already publishes a created event for it.
            GenericValue copy = createSchemeRow(null, "Copy of " + scheme.getName(), scheme.getDescription());
            // The entries are read from the stored source row, looked up again by id, and each one
            // is copied onto the new row by the subclass.
            for (Object entity : getEntities(getScheme(scheme.getId())))
            {
                copySchemeEntity(copy, (GenericValue) entity);
            }
            Scheme copied = schemeFactory.getScheme(copy);
            // The copied event follows the created event published for the new row.
            eventPublisher.publish(createSchemeCopiedEvent(scheme, copied));
            return copied;
        }
        catch (GenericEntityException e)
        {
            throw new RuntimeException(e);
        }
    }

    /** Deletes the scheme, its entries and its project associations. */
    public void deleteScheme(Long id) throws GenericEntityException
    {
        GenericValue scheme = getScheme(id);
        // The loop runs over a copy of the entries, so it does not walk the collection while its
        // rows are being removed.
        for (Object entity : new ArrayList<Object>(getEntities(scheme)))
        {
            ((GenericValue) entity).remove();
            // The subclass may return null when an entry's deletion needs no event.
            Object event = createSchemeEntityDeletedEvent((GenericValue) entity);
            if (event != null)
            {
                eventPublisher.publish(event);
            }
        }
        // With no project id, the match removes the associations of every project linked to this
        // scheme.
        getDelegator().removeByAnd("NodeAssociation", association(null, id));
        // The scheme row is removed last, after its entries and its project links.
        scheme.remove();
    }

    public List<GenericValue> getSchemes(GenericValue project) throws GenericEntityException
    {
        List<GenericValue> schemes = new ArrayList<GenericValue>();
        // Associations of this project, of this manager's type and scheme entity; sinkNodeId holds
        // the scheme id, and links whose scheme row no longer exists are skipped.
        for (GenericValue association : getDelegator().findByAnd("NodeAssociation", association(project.getLong("id"), null)))
        {
            GenericValue scheme = getScheme(association.getLong("sinkNodeId"));
            if (scheme != null)
            {
                schemes.add(scheme);
            }
        }
        return schemes;
    }

    public List<Project> getProjects(Scheme scheme)
    {
        try
        {
            List<Project> projects = new ArrayList<Project>();
            for (GenericValue association : getDelegator().findByAnd("NodeAssociation", association(null, scheme.getId())))
            {
                // sourceNodeId holds the project id of each association that points at this
                // scheme.
                projects.add(projectManager.getProjectObj(association.getLong("sourceNodeId")));
            }
            return projects;
        }
        catch (GenericEntityException e)
        {
            throw new RuntimeException(e);
        }
    }

    public void addSchemeToProject(Project project, Scheme scheme)
    {
        try
        {
            // One association row is inserted per call, and the added-to-project event is
            // published only after the insert succeeds.
            getDelegator().makeValue("NodeAssociation", association(project.getId(), scheme.getId())).create();
            eventPublisher.publish(createSchemeAddedToProjectEvent(scheme, project));
        }
        catch (GenericEntityException e)
        {
            throw new RuntimeException(e);
        }
    }

    public void removeSchemesFromProject(Project project)
    {
        try
        {
            for (GenericValue scheme : getSchemes(project.getGenericValue()))
            {
                // Each link is removed on its own, so one removed-from-project event is published
                // for each scheme the project had.
                getDelegator().removeByAnd("NodeAssociation", association(project.getId(), scheme.getLong("id")));
                eventPublisher.publish(createSchemeRemovedFromProjectEvent(schemeFactory.getScheme(scheme), project));
            }
        }
        catch (GenericEntityException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * A null id leaves that criterion out, so it matches any value: association(10L, null) matches
     * every scheme of this type linked to project 10, and association(null, 5L) matches every
     * project linked to scheme 5.
     */
    private Map<String, Object> association(Long projectId, Long schemeId)
    {
        Map<String, Object> fields = new HashMap<String, Object>();
        if (projectId != null)
        {
            fields.put("sourceNodeId", projectId);
        }
        fields.put("sourceNodeEntity", "Project");
        if (schemeId != null)
        {
            fields.put("sinkNodeId", schemeId);
        }
        fields.put("sinkNodeEntity", getSchemeEntityName());
        fields.put("associationType", getAssociationType());
        return fields;
    }
}
