/*
 * When the plug-in is enabled, its XML entity model is turned into OfBiz model objects and placed
 * straight into the caches of the host's delegator. The constructor registers the instance with
 * the event publisher, so each PluginEnabledEvent it receives calls applyPluginModel. That method
 * reads the entity model file through the calling class loader, builds one ModelEntity per entity
 * element and one ModelViewEntity per view-entity element, then reads the group file and maps each
 * entity to its group. The subclass names both files; any change to the class loader must come
 * before the event for the new loader to be used.
 */
package fr.garbelia.commons.model;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.plugin.event.events.PluginEnabledEvent;

import fr.garbelia.logger.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.ofbiz.core.entity.DelegatorInterface;
import org.ofbiz.core.entity.model.ModelEntity;
import org.ofbiz.core.entity.model.ModelField;
import org.ofbiz.core.entity.model.ModelKeyMap;
import org.ofbiz.core.entity.model.ModelRelation;
import org.ofbiz.core.entity.model.ModelViewEntity;

/**
 * Reads the plug-in's entity model files (entitymodel and entitygroup XML) from the plug-in's
 * class loader and adds their entities to the host's entity engine, when the plug-in is enabled.
 */
public abstract class AbstractPluginModelManager implements PluginModelManager {
    private static final Logger log = Logger.getLogger(AbstractPluginModelManager.class);

    protected final OfBizDelegator ofBizDelegator;
    protected final EventPublisher eventPublisher;
    /**
     * getClass() gives the runtime subclass, so by default the files are looked up through the
     * loader of the concrete manager, not of this base class.
     */
    private ClassLoader callingClassLoader = getClass().getClassLoader();

    public AbstractPluginModelManager(OfBizDelegator _ofBizDelegator, EventPublisher _eventPublisher) {
        ofBizDelegator = _ofBizDelegator;
        eventPublisher = _eventPublisher;
        // onPluginEnabled does not look at the event, so every PluginEnabledEvent delivered to
        // this instance applies the model again, whichever plug-in it is about.
        eventPublisher.register(this);
    }

    public abstract String getEntityModelFileName();

    public abstract String getEntityGroupModelFileName();

    /**
     * The model is applied only while this answers true.
     */
    protected boolean isLicenseValid() {
        // Always true here; a subclass that overrides it can make applyPluginModel log a warning
        // and return without touching the caches.
        return true;
    }

    /**
     * Returns this so the call can be chained after construction; the loader set here is used by
     * every later read.
     */
    public AbstractPluginModelManager setCallingClassLoader(ClassLoader _classLoader) {
        callingClassLoader = _classLoader;
        return this;
    }

    @EventListener
    public void onPluginEnabled(PluginEnabledEvent _event) {
        applyPluginModel();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void applyPluginModel() {
        if (!isLicenseValid()) {
            log.warn("The entity model " + getEntityModelFileName() + " is not applied: no valid license");
            return;
        }
        // Both the entity cache and the group cache are reached through this delegator's readers.
        DelegatorInterface delegator = ofBizDelegator.getDelegatorInterface();
        Document entityModel = read(getEntityModelFileName());
        if (entityModel != null) {
            for (Element entity : (List<Element>) entityModel.getRootElement().elements("entity")) {
                ModelEntity modelEntity = new ModelEntity();
                modelEntity.setEntityName(entity.attributeValue("entity-name"));
                modelEntity.setTableName(entity.attributeValue("table-name"));
                for (Element field : (List<Element>) entity.elements("field")) {
                    modelEntity.addField(new ModelField(field.attributeValue("name"), field.attributeValue("type")));
                }
                for (Element primaryKey : (List<Element>) entity.elements("prim-key")) {
                    modelEntity.getPkFieldNames().add(primaryKey.attributeValue("field"));
                }
                for (Element relation : (List<Element>) entity.elements("relation")) {
                    ModelRelation modelRelation = new ModelRelation(relation.attributeValue("title"), relation.attributeValue("rel-entity-name"));
                    for (Element keyMap : (List<Element>) relation.elements("key-map")) {
                        modelRelation.addKeyMap(new ModelKeyMap(keyMap.attributeValue("field-name"), keyMap.attributeValue("rel-field-name")));
                    }
                    modelEntity.addRelation(modelRelation);
                }
                // Entities are keyed by their entity-name attribute in the model reader's cache.
                delegator.getModelReader().getEntityCache().put(modelEntity.getEntityName(), modelEntity);
            }
            for (Element view : (List<Element>) entityModel.getRootElement().elements("view-entity")) {
                ModelViewEntity modelView = new ModelViewEntity();
                modelView.setEntityName(view.attributeValue("entity-name"));
                for (Element member : (List<Element>) view.elements("member-entity")) {
                    modelView.addMemberEntity(member.attributeValue("entity-alias"), member.attributeValue("entity-name"));
                }
                for (Element alias : (List<Element>) view.elements("alias")) {
                    modelView.addAlias(alias.attributeValue("entity-alias"), alias.attributeValue("name"), alias.attributeValue("field"));
                }
                for (Element link : (List<Element>) view.elements("view-link")) {
                    List<ModelKeyMap> keyMaps = new ArrayList<ModelKeyMap>();
                    for (Element keyMap : (List<Element>) link.elements("key-map")) {
                        keyMaps.add(new ModelKeyMap(keyMap.attributeValue("field-name"), keyMap.attributeValue("rel-field-name")));
                    }
                    // Only the exact text "true" makes the link optional: a missing attribute or
                    // "TRUE" both give false.
                    modelView.addViewLink(link.attributeValue("entity-alias"), link.attributeValue("rel-entity-alias"),
                            "true".equals(link.attributeValue("rel-optional")), keyMaps);
                }
                delegator.getModelReader().getEntityCache().put(modelView.getEntityName(), modelView);
            }
        }
        // The group file is read even when the entity model file was blank or missing.
        Document entityGroup = read(getEntityGroupModelFileName());
        if (entityGroup != null) {
            for (Element group : (List<Element>) entityGroup.getRootElement().elements("entity-group")) {
                // Each entity-group element maps the entity name in its entity attribute to the
                // group name in its group attribute.
                delegator.getModelGroupReader().getGroupCache().put(group.attributeValue("entity"), group.attributeValue("group"));
            }
        }
    }

    /**
     * @return the XML file, or null when the location is blank or holds no file.
     */
    private Document read(String _location) {
        // A blank file name (null, empty or only spaces) gives null without logging anything.
        if (StringUtils.isBlank(_location)) {
            return null;
        }
        // The location is resolved by the class loader, relative to the root of its class path;
        // try-with-resources closes the stream after parsing.
        try (InputStream in = callingClassLoader.getResourceAsStream(_location)) {
            if (in == null) {
                log.error("Entity model file not found: " + _location);
                return null;
            }
            return new SAXReader().read(in);
        }
        catch (DocumentException | java.io.IOException e) {
            log.error("Cannot read the entity model file " + _location, e);
            return null;
        }
    }
}
