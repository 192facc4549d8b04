// Stand-in for the host's entity engine (OfBiz): a view entity: rows of member entities joined by
// their view links (an optional link keeps the row when nothing matches), each alias a field of a
// member.
package org.ofbiz.core.entity.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModelViewEntity extends ModelEntity
{
    /** A field of the view: the field of a member entity, by the member's alias. */
    public static final class Alias
    {
        public final String entityAlias;
        public final String name;
        public final String field;

        Alias(String entityAlias, String name, String field)
        {
            this.entityAlias = entityAlias;
            this.name = name;
            this.field = field;
        }
    }

    /** How the rows of a member (relEntityAlias) join the rows of another (entityAlias). */
    public static final class ViewLink
    {
        public final String entityAlias;
        public final String relEntityAlias;
        public final boolean relOptional;
        public final List<ModelKeyMap> keyMaps;

        ViewLink(String entityAlias, String relEntityAlias, boolean relOptional, List<ModelKeyMap> keyMaps)
        {
            this.entityAlias = entityAlias;
            this.relEntityAlias = relEntityAlias;
            this.relOptional = relOptional;
            this.keyMaps = keyMaps;
        }
    }

    private final Map<String, String> memberEntities = new LinkedHashMap<String, String>();
    private final List<Alias> aliases = new ArrayList<Alias>();
    private final List<ViewLink> viewLinks = new ArrayList<ViewLink>();

    public void addMemberEntity(String entityAlias, String entityName)
    {
        memberEntities.put(entityAlias, entityName);
    }

    /** The view's field name, as the field of the member of that alias (the same name when field is null). */
    public void addAlias(String entityAlias, String name, String field)
    {
        aliases.add(new Alias(entityAlias, name, field != null ? field : name));
        // View fields have a null type in this stub; the host's view entity takes each type from
        // the aliased member field.
        addField(new ModelField(name, null));
    }

    public void addViewLink(String entityAlias, String relEntityAlias, boolean relOptional, List<ModelKeyMap> keyMaps)
    {
        viewLinks.add(new ViewLink(entityAlias, relEntityAlias, relOptional, keyMaps));
    }

    /** Member entity names by alias, the first one the base of the join. */
    public Map<String, String> getMemberEntities()
    {
        return memberEntities;
    }

    public List<Alias> getAliases()
    {
        return aliases;
    }

    public List<ViewLink> getViewLinks()
    {
        return viewLinks;
    }
}
