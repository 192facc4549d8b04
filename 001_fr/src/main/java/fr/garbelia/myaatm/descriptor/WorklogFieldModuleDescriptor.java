/*
 * Describes one worklog field module from the plugin descriptor. init reads the entity and field
 * names, an i18n description key and an optional ordering weight from the element attributes, and
 * remembers the module class name. getModule loads that class lazily through the plugin class
 * loader. It then creates a fresh instance through the component class manager on every call and
 * links it back to this descriptor. Enabling reloads the application properties and then the
 * worklog field manager. Disabling refreshes only the manager, so the manager's view follows
 * module state.
 */
package fr.garbelia.myaatm.descriptor;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationPropertiesStore;
import com.atlassian.jira.plugin.ComponentClassManager;
import com.atlassian.jira.plugin.workflow.JiraWorkflowPluginConstants;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.elements.ResourceDescriptor;
import com.atlassian.plugin.module.Element;
import com.atlassian.plugin.module.ModuleFactory;
import com.atlassian.plugin.web.api.descriptors.WeightedDescriptor;

import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.worklog.WorklogFieldManager;
import fr.garbelia.myaatm.worklog.fields.AbstractWorklogField;
import fr.garbelia.myaatm.worklog.fields.WorklogField;

import org.apache.commons.lang.StringUtils;

public class WorklogFieldModuleDescriptor extends AbstractModuleDescriptor<WorklogField> implements WeightedDescriptor {
    private static final Logger log = Logger.getLogger(WorklogFieldModuleDescriptor.class);

    /**
     * Shared manager, refreshed whenever this module is enabled or disabled.
     */
    private final WorklogFieldManager worklogFieldManager;
    protected ComponentClassManager componentClassManager;

    /**
     * Cached after the first successful load in getImplementationClass; it stays null while
     * loading fails.
     */
    private Class<WorklogField> implementationClass;
    private String implementationClassName;

	/**
	 * Filled by init from the entity-name and field-name attributes.
	 */
	private String entityName  = null;
	private String fieldName   = null;
	private String descriptionI18nKey;

    /**
     * Constructor called by the Plugin Framework.
     *
     * @param moduleFactory		{@link ModuleFactory}
     */
    public WorklogFieldModuleDescriptor(ModuleFactory moduleFactory, WorklogFieldManager _worklogFieldManager) {
        super(moduleFactory);

        this.worklogFieldManager = _worklogFieldManager;

        this.componentClassManager = ComponentAccessor.getComponentClassManager();
    }

    @Override
    public void init(Plugin plugin, Element element) throws PluginParseException
    {
        super.init(plugin, element);

        try {
            this.entityName  = element.attributeValue("entity-name");
            this.fieldName   = element.attributeValue("field-name");
            this.descriptionI18nKey = element.attributeValue("i18n-description-key");

            // A non-numeric weight makes Integer.valueOf throw, and the catch only logs it, so
            // implementationClassName, assigned afterwards, stays unset.
            String paramValue = element.attributeValue("weight");
            if (paramValue != null) {
                this.weight = Integer.valueOf(paramValue);
            }

            this.implementationClassName = this.moduleClassName;
        }
        catch (Exception e) {
            log.error("Parse Error for WorklogFieldModuleDescriptor", e);
        }
    }

    public Class<WorklogField> getImplementationClass() {
        // A failed load prints the stack trace and returns null; the next call tries again because
        // the field is still null.
        if (implementationClass == null) {
            try {
                implementationClass = (Class) getPlugin().getClassLoader().loadClass(implementationClassName);
            }
            catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        return implementationClass;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getFieldName() {
        return fieldName;
    }

    /**
     *
     * @see com.atlassian.plugin.descriptors.AbstractModuleDescriptor#getModule()
     */
    @Override
    public WorklogField getModule() {
        // Nothing is cached here: each call returns a new instance.
        Class<WorklogField> worklogFieldClass = getImplementationClass();

        // newInstanceFromPlugin builds the object for this plugin. The cast that follows requires
        // every implementation to extend AbstractWorklogField, otherwise a ClassCastException is
        // thrown.
        WorklogField worklogField = componentClassManager.newInstanceFromPlugin(worklogFieldClass, this.plugin);

        ((AbstractWorklogField) worklogField).setDescriptor(this);

        return worklogField;
    }

    /**
     * Get the location of a velocity resource of this descriptor by its name.
     *
     * @param resourceName Name of the velocity resource.
     *
     * @return Resource location or an empty string if not found.
     */
    public String getLocation(String resourceName) {
        // Looks up a velocity-type resource by name. A missing descriptor and a blank location
        // both give "", so callers test for an empty string rather than null.
        ResourceDescriptor resource = getResourceDescriptor(JiraWorkflowPluginConstants.RESOURCE_TYPE_VELOCITY, resourceName);
        if ((null != resource) && StringUtils.isNotBlank(resource.getLocation())) {
            return resource.getLocation();
        }
        else {
            return "";
        }
    }


    /**
     * When the worklog field module is enabled, application properties and worklog fields are refreshed.
     *
     * @see com.atlassian.plugin.descriptors.AbstractModuleDescriptor#enabled()
     */
    @Override
    public void enabled() {
        super.enabled();

        // The application properties and their backing store are both reloaded before the worklog
        // field manager refreshes; the manager refresh runs last.
        ComponentAccessor.getApplicationProperties().refresh();
        ComponentAccessor.getComponentOfType(ApplicationPropertiesStore.class).refresh();

        worklogFieldManager.refresh();
    }

    /**
     * When the worklog field module is disabled, worklog fields are refreshed.
     *
     * @see com.atlassian.plugin.descriptors.AbstractModuleDescriptor#disabled()
     */
    @Override
    public void disabled() {
        super.disabled();

        worklogFieldManager.refresh();
    }

    /**
     * Stays 0 when init finds no weight attribute; getWeight reports it for ordering among
     * weighted descriptors.
     */
    int weight = 0;

    @Override
    public int getWeight() {
        return weight;
    }

    /**
     * Overrides whatever value init parsed.
     */
    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getDescriptionI18nKey() {
        return descriptionI18nKey;
    }
}
