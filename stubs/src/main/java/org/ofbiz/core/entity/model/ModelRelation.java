// Stand-in for the host's entity engine (OfBiz): a relation of an entity to another entity, named
// by its title followed by the related entity's name (title "Child" to WorklogExt: "ChildWorklogExt").
package org.ofbiz.core.entity.model;

import java.util.ArrayList;
import java.util.List;

public class ModelRelation
{
    private final String title;
    private final String relEntityName;
    private final List<ModelKeyMap> keyMaps = new ArrayList<ModelKeyMap>();

    public ModelRelation(String title, String relEntityName)
    {
        this.title = title == null ? "" : title;
        this.relEntityName = relEntityName;
    }

    public String getTitle()
    {
        return title;
    }

    public String getRelEntityName()
    {
        return relEntityName;
    }

    public void addKeyMap(ModelKeyMap keyMap)
    {
        keyMaps.add(keyMap);
    }

    public List<ModelKeyMap> getKeyMaps()
    {
        return keyMaps;
    }
}
