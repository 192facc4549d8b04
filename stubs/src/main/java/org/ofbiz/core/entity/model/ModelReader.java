// Stand-in for the host's entity engine (OfBiz): the entity definitions, by entity name; those of
// the host are read from entitydefs/entitymodel.xml, a plug-in adds its own to the entity cache.
package org.ofbiz.core.entity.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Reads the entity definitions once, at construction, from the class path; of that file it takes
 * only entity elements with their names, field types, primary keys and relations, whereas the
 * engine's reader also builds view entities and the rest of each definition.
 */
public class ModelReader
{
    private static final String HOST_ENTITY_MODEL = "entitydefs/entitymodel.xml";

    private final Map<String, ModelEntity> entityCache = new ConcurrentHashMap<String, ModelEntity>();

    public ModelReader()
    {
        try (InputStream in = ModelReader.class.getClassLoader().getResourceAsStream(HOST_ENTITY_MODEL))
        {
            if (in == null)
            {
                throw new IllegalStateException("No " + HOST_ENTITY_MODEL + " on the class path");
            }
            for (Element element : elements(new SAXReader().read(in).getRootElement(), "entity"))
            {
                ModelEntity entity = new ModelEntity();
                entity.setEntityName(element.attributeValue("entity-name"));
                entity.setTableName(element.attributeValue("table-name"));
                for (Element field : elements(element, "field"))
                {
                    entity.addField(new ModelField(field.attributeValue("name"), field.attributeValue("type")));
                }
                for (Element primaryKey : elements(element, "prim-key"))
                {
                    entity.getPkFieldNames().add(primaryKey.attributeValue("field"));
                }
                for (Element relationElement : elements(element, "relation"))
                {
                    ModelRelation relation = new ModelRelation(relationElement.attributeValue("title"), relationElement.attributeValue("rel-entity-name"));
                    for (Element keyMap : elements(relationElement, "key-map"))
                    {
                        relation.addKeyMap(new ModelKeyMap(keyMap.attributeValue("field-name"), keyMap.attributeValue("rel-field-name")));
                    }
                    entity.addRelation(relation);
                }
                entityCache.put(entity.getEntityName(), entity);
            }
        }
        catch (DocumentException | IOException e)
        {
            throw new IllegalStateException("Cannot read the host's entity model " + HOST_ENTITY_MODEL, e);
        }
    }

    public Map<String, ModelEntity> getEntityCache()
    {
        return entityCache;
    }

    public ModelEntity getModelEntity(String entityName)
    {
        return entityCache.get(entityName);
    }

    @SuppressWarnings("unchecked")
    private static List<Element> elements(Element element, String name)
    {
        return element.elements(name);
    }
}
