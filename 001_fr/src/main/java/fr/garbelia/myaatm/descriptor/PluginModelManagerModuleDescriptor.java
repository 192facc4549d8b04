package fr.garbelia.myaatm.descriptor;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.elements.ResourceDescriptor;
import com.atlassian.plugin.module.Element;
import com.atlassian.plugin.module.ModuleFactory;

import fr.garbelia.commons.model.AbstractPluginModelManager;
import fr.garbelia.commons.model.PluginModelManager;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.worklog.WorklogFieldManager;

import org.apache.commons.lang.StringUtils;

/**
 * PluginModelManager module descriptor.
 * <p>
 * This descriptor is used to manage OfBiz entities.
 */
public class PluginModelManagerModuleDescriptor extends AbstractModuleDescriptor<PluginModelManager> {
    /**
     * Builds a lazily created model manager that reads entity definitions from the module's ofbiz
     * resources.
     */
    private static final Logger log = Logger.getLogger(PluginModelManagerModuleDescriptor.class);

    public static final String RESOURCE_TYPE_OFBIZ      = "ofbiz";
    public static final String OFBIZ_ENTITY             = "entity";
    public static final String OFBIZ_ENTITY_GROUP       = "entitygroup";

    /**
     * The worklog field manager is held but not used by this descriptor.
     */
    private final OfBizDelegator ofBizDelegator;
    private final EventPublisher eventPublisher;
    private final WorklogFieldManager worklogFieldManager;

    private Class<PluginModelManager> implementationClass;
    private String implementationClassName;

    private PluginModelManager pluginModelManager = null;

    /**
     * Constructor called by Atlassian Plugin Framework.
     *
     * @param moduleFactory     {@link ModuleFactory}
     * @param _ofBizDelegator	{@link OfBizDelegator}
     */
    public PluginModelManagerModuleDescriptor(ModuleFactory moduleFactory, WorklogFieldManager _worklogFieldManager, OfBizDelegator _ofBizDelegator, EventPublisher _eventPublisher) {
        super(moduleFactory);

        this.ofBizDelegator = _ofBizDelegator;
        this.eventPublisher = _eventPublisher;
        this.worklogFieldManager = _worklogFieldManager;
    }

    @Override
    public void init(Plugin plugin, Element element) throws PluginParseException
    {
        super.init(plugin, element);
    }

    /**
     *
     * @see com.atlassian.plugin.descriptors.AbstractModuleDescriptor#getModule()
     */
    @Override
    public PluginModelManager getModule() {
        // Created once and cached, so every getModule call shares one manager bound to this
        // plugin's class loader.
        if (pluginModelManager == null) {
	        pluginModelManager = new AbstractPluginModelManager(ofBizDelegator, eventPublisher) {
	            @Override
                public String getEntityModelFileName() {
	                // Resolved on each call, so the location follows the descriptor's current
	                // resources.
	                return PluginModelManagerModuleDescriptor.this.getLocation(OFBIZ_ENTITY);
	            }

	            @Override
                public String getEntityGroupModelFileName() {
	                return PluginModelManagerModuleDescriptor.this.getLocation(OFBIZ_ENTITY_GROUP);
	            }
	        }.setCallingClassLoader(getPlugin().getClassLoader());
        }

        return pluginModelManager;
    }

    /**
     * Get application models location as Ofbiz descriptor pointed by its Id's name.
     *
     * @param resourceName Id's name of entities or entityGroup resources.
     *
     * @return Application models location or an empty string if not found.
     */
    public String getLocation(String resourceName) {
        ResourceDescriptor resource = getResourceDescriptor(RESOURCE_TYPE_OFBIZ, resourceName);
        // A missing resource or a blank location both give an empty string, never null.
        if ((null != resource) && StringUtils.isNotBlank(resource.getLocation())) {
            return resource.getLocation();
        }
        else {
            return "";
        }
    }

    /**
     * When Plugin model manager module is enabled, we must make sure that model is up to date.
     *
     * @see com.atlassian.plugin.descriptors.AbstractModuleDescriptor#enabled()
     */
    @Override
    public void enabled() {
        super.enabled();

        // The model is applied after the base enable so the entity definitions match the plugin
        // each time it is enabled.
        getModule().applyPluginModel();
    }

    /**
     * @see com.atlassian.plugin.descriptors.AbstractModuleDescriptor#disabled()
     */
    @Override
    public void disabled() {
        super.disabled();
    }
}
