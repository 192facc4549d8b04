/*
 * Finds the ReportElementTranslator that handles a Jira custom field, drawing translators from the
 * enabled ReportElementTranslatorModuleDescriptor modules of all plugins. Three lazily built
 * caches are chained: the list of enabled descriptors, a map from custom field type key to
 * translator, and a map from custom field id that is filled on demand. Rebuilding the type map
 * also empties the id map. The volatile reloadWorklogFieldsNeeded flag makes the next lookup
 * rebuild everything; refresh() sets it, as do plugin framework start, warm restart and plugin
 * enable events. The bean registers for those events in afterPropertiesSet and unregisters in
 * destroy, so events arrive only between those two Spring callbacks.
 */
package fr.garbelia.myaatm.report.element.manager;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.plugin.event.events.PluginFrameworkStartedEvent;
import com.atlassian.plugin.event.events.PluginFrameworkWarmRestartedEvent;
import com.atlassian.plugin.predicate.ModuleDescriptorPredicate;

import fr.garbelia.common.PluginBundleHelper;
import fr.garbelia.common.util.PluginHelper;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.report.element.ReportElementTranslator;
import fr.garbelia.myaatm.report.element.descriptor.ReportElementTranslatorModuleDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public class DefaultReportElementTranslatorManager implements InitializingBean, DisposableBean, ReportElementTranslatorManager
{

    // -------------------------------------------------------------------------------------------------- Constants
    private static Logger log = Logger.getLogger(DefaultReportElementTranslatorManager.class);

    // ------------------------------------------------------------------------------------- Instance Properties
    private final EventPublisher eventPublisher;
    protected final PluginHelper pluginHelper;
    protected final PluginAccessor pluginAccessor;
    protected final CustomFieldManager customFieldManager;

    /**
     * Enabled descriptors found at the last rebuild; null until the first lookup.
     */
    private List<ReportElementTranslatorModuleDescriptor> reportElementModuleDescriptors;
    /**
     * Translators keyed by custom field type key, in descriptor order; this map is rebuilt
     * together with the per-field cache.
     */
    private Map<String, ReportElementTranslator> reportElementTranslators;

    // Cache indexed by Custom Field Id to avoid the getCustomFieldObject time
    private volatile Map<String, ReportElementTranslator> reportElementTranslatorsByCustomfield;

    public DefaultReportElementTranslatorManager(EventPublisher _eventPublisher, PluginAccessor _pluginAccessor, CustomFieldManager _customFieldManager, PluginHelper pluginHelper)
    {
        this.eventPublisher = _eventPublisher;
        this.pluginAccessor = _pluginAccessor;
        this.customFieldManager = _customFieldManager;
        this.pluginHelper = pluginHelper;

        // Field initializers, including pluginKey = null declared further down, run before this
        // body, so the key set here is not overwritten.
        pluginKey = PluginBundleHelper.getPluginKeyFromBundle(this);
    }

    // ---------------------------------------------------------------------------------------------------- Getters
    public ReportElementTranslator getReportElementByCustomfieldId(String _customFieldId)
    {
        ReportElementTranslator reportElementTranslator = getReportElementTranslatorsByCustomfield().get(_customFieldId);
        // On a miss the id goes through CustomFieldManager and then to the type-based lookup,
        // which fills the cache; the result is null when the id names no custom field or its type
        // has no translator.
        if (reportElementTranslator == null)
        {
            CustomField customField = customFieldManager.getCustomFieldObject(_customFieldId);
            if (customField != null)
            {
                reportElementTranslator = getReportElementTranslatorByCustomfield(customField);
            }
        }

        return reportElementTranslator;
    }

    @Override
    public ReportElementTranslator getReportElementTranslatorByCustomfield(final CustomField _customField)
    {
        // Calling the getter rather than reading the field makes sure a pending reload runs and
        // the map exists before use.
        ReportElementTranslator reportElementTranslator = getReportElementTranslatorsByCustomfield().get(_customField.getId());

        if (reportElementTranslator == null)
        {
            // A miss falls back to the translator registered for the field's type key; only a
            // found translator is cached, so fields without one are looked up again on each call.
            reportElementTranslator = getAllReportElementTranslators().get(_customField.getCustomFieldType().getKey());
            if (reportElementTranslator != null)
            {
                // This method is not synchronized, so the put relies on the synchronizedMap; if
                // the call above rebuilt the caches, the field now points to the new, empty map
                // and the entry lands there.
                reportElementTranslatorsByCustomfield.put(_customField.getId(), reportElementTranslator);
            }
        }

        return reportElementTranslator;
    }

    @Override
    public ReportElementTranslator getReportElementTranslatorByCustomfieldType(CustomFieldType _customFieldType)
    {
        // Reads the type-keyed map directly, bypassing the per-field cache; the result is null
        // when no enabled module handles this type.
        ReportElementTranslator reportElement = getAllReportElementTranslators().get(_customFieldType.getKey());

        return reportElement;
    }

    @Override
    public synchronized Map<String, ReportElementTranslator> getReportElementTranslatorsByCustomfield()
    {
        // The id map is created only inside getAllReportElementTranslators, so delegating there
        // both builds it on first use and empties it after a reload.
        if (reloadWorklogFieldsNeeded || reportElementTranslatorsByCustomfield == null)
        {
            getAllReportElementTranslators();
        }

        return reportElementTranslatorsByCustomfield;
    }

    @Override
    public synchronized Map<String, ReportElementTranslator> getAllReportElementTranslators()
    {
        // The flag is checked here, before the descriptor method below clears it. Both maps are
        // replaced with new instances rather than cleared, so a caller still holding an old map
        // sees no change.
        if (reloadWorklogFieldsNeeded || reportElementTranslators == null)
        {
            reportElementTranslators = new LinkedHashMap<String, ReportElementTranslator>();
            reportElementTranslatorsByCustomfield = Collections.synchronizedMap(new HashMap<String, ReportElementTranslator>());

            Collection<ReportElementTranslatorModuleDescriptor> allReportElementModuleDescriptors = getAllReportElementTranslatorModuleDescriptors();
            for (ReportElementTranslatorModuleDescriptor reportElementTranslatorModuleDescriptor : allReportElementModuleDescriptors)
            {
                ReportElementTranslator reportElementTranslator = reportElementTranslatorModuleDescriptor.getModule();
                // Keyed by the translator's own type key; if two modules report the same key, the
                // later one in descriptor order replaces the earlier, while the LinkedHashMap
                // keeps the key's first position.
                reportElementTranslators.put(reportElementTranslator.getCustomFieldTypeKey(), reportElementTranslator);
            }
        }

        return reportElementTranslators;
    }

    @Override
    public synchronized Collection<ReportElementTranslatorModuleDescriptor> getAllReportElementTranslatorModuleDescriptors()
    {
        if (reloadWorklogFieldsNeeded || reportElementModuleDescriptors == null)
        {
            reportElementModuleDescriptors = new ArrayList<ReportElementTranslatorModuleDescriptor>();
            // Gathers descriptors from every plugin that pass the class predicate; the second
            // class argument only fixes the generic type.
            Collection<ModuleDescriptor<ReportElementTranslator>> descriptors = pluginHelper.getModuleDescriptorsOfAllPlugins(
                    getModuleDescriptorPredicate(ReportElementTranslatorModuleDescriptor.class, ReportElementTranslator.class));
            for (ModuleDescriptor<ReportElementTranslator> moduleDescriptor : descriptors)
            {
                // Modules that are present but disabled are skipped; an enable event marks a
                // reload so that they are picked up later.
                if (pluginAccessor.isPluginModuleEnabled(moduleDescriptor.getCompleteKey()))
                {
                    // The cast holds because the predicate admitted only
                    // ReportElementTranslatorModuleDescriptor instances.
                    reportElementModuleDescriptors.add((ReportElementTranslatorModuleDescriptor) moduleDescriptor);
                }
            }
            // Clearing the flag here ends the reload for all three caches, because the other two
            // rebuilds test the flag before they reach this method.
            reloadWorklogFieldsNeeded = false;
        }

        return reportElementModuleDescriptors;

    }

    /**
     * Predicate matching the module descriptors that are instances of the given class.
     */
    private <T, M> ModuleDescriptorPredicate<M> getModuleDescriptorPredicate(final Class<T> _clazz, Class<M> _clazz2)
    {
        return new ModuleDescriptorPredicate<M>()
        {
            @Override
            public boolean matches(ModuleDescriptor<? extends M> moduleDescriptor)
            {
                // Only the descriptor's class is tested; the caller checks the enabled state.
                return _clazz.isInstance(moduleDescriptor);
            }
        };
    }

    /** Flags if reload of worklog fields needed */
    private volatile boolean reloadWorklogFieldsNeeded = false;

    /** Flags if reload of settings needed */
    private boolean reloadSettingsNeeded = false;

    /** Flags if the this plugin module is enabled */
    protected boolean moduleEnabled = false;

    /** Flags if plugin is enabled */
    protected boolean pluginEnabled = false;

    /** Flags if plugin framework is started */
    protected boolean pluginFrameworkStarted = false;

    /** Current plugin key */
    protected String pluginKey = null;

    public void refresh()
    {
        // Only marks the caches stale; nothing is rebuilt until the next lookup.
        reloadWorklogFieldsNeeded = true;
        reloadSettingsNeeded = true;
    }

    @Override
    public void afterPropertiesSet() throws Exception
    {
        log.warn("afterPropertiesSet");
        // Registration lets the @EventListener methods below receive plugin framework events
        // through the injected publisher.
        eventPublisher.register(this);
    }

    @Override
    public void destroy() throws Exception
    {
        log.warn("destroy");
        // Unregisters so that no event reaches the bean after Spring has disposed of it.
        eventPublisher.unregister(this);
    }

    // ---------------------------------------------------------------------------------------- Event Listeners

    @EventListener
    public void onPluginFrameworkWarmRestartedEvent(PluginFrameworkWarmRestartedEvent pluginFrameworkWarmRestartedEvent)
    {
        log.warn("onPluginFrameworkWarmRestartedEvent >>> reloadWorklogFieldsNeeded");
        pluginFrameworkStarted = true;
        // A warm restart can change which modules are enabled, so the next lookup rebuilds from
        // scratch.
        reloadWorklogFieldsNeeded = true;
    }

    @EventListener
    public void onPluginFrameworkStartedEvent(PluginFrameworkStartedEvent pluginFrameworkStartedEvent)
    {
        log.warn("onPluginFrameworkStartedEvent >>> reloadWorklogFieldsNeeded");
        pluginFrameworkStarted = true;
        // Modules enabled during startup become visible only through this reload.
        reloadWorklogFieldsNeeded = true;
    }

    @EventListener
    public void onPluginEnabled(PluginEnabledEvent pluginEnabledEvent)
    {
        String enabledPluginKey = pluginEnabledEvent.getPlugin().getKey();
        log.warn("onPluginEnabled " + enabledPluginKey);
        // Every plugin enable marks a reload, whatever the plugin, since any plugin may supply
        // translator descriptors.
        reloadWorklogFieldsNeeded = true;
    }
}
