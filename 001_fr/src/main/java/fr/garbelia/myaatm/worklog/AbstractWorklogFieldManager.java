/*
 * Keeps lazily built caches of the worklog fields that enabled plug-in modules expose, plus the
 * list of project keys allowed to show them, and marks those caches stale through flags.
 * getAllWorklogFields builds both the key-indexed map and the per-entity lists in one pass from
 * the descriptors a subclass supplies, and getWorklogFieldsByEntities reuses that build. Once
 * afterPropertiesSet registers the bean, plug-in framework events set the reload flags, as does
 * refresh, and the next read rebuilds. Clearing reloadWorklogFieldsNeeded is left to the subclass
 * descriptor lookup, which getAllWorklogFields calls in the middle of its rebuild.
 */
package fr.garbelia.myaatm.worklog;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.project.Project;
import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.plugin.event.events.PluginFrameworkStartedEvent;
import com.atlassian.plugin.event.events.PluginFrameworkWarmRestartedEvent;
import com.atlassian.plugin.predicate.ModuleDescriptorPredicate;

import fr.garbelia.common.JohnsonHelper;
import fr.garbelia.common.PluginBundleHelper;
import fr.garbelia.common.util.PluginHelper;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.descriptor.WorklogFieldModuleDescriptor;
import fr.garbelia.myaatm.worklog.fields.WorklogField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public abstract class AbstractWorklogFieldManager implements WorklogFieldManager, InitializingBean, DisposableBean
{
    private static Logger log = Logger.getLogger(AbstractWorklogFieldManager.class);

    private final EventPublisher eventPublisher;

    protected final PluginHelper pluginHelper;
    protected final PluginAccessor pluginAccessor;
    protected List<WorklogFieldModuleDescriptor> worklogFieldModuleDescriptors;
    /**
     * Insertion-ordered map from complete key (entity:field) to field, in the order of the
     * descriptors the subclass returns.
     */
    private Map<String, WorklogField> worklogFields;
    /**
     * Entity name to the fields of that entity, in descriptor order; it is rebuilt together with
     * worklogFields.
     */
    private Map<String, List<WorklogField>> worklogFieldsByEntities;

    public AbstractWorklogFieldManager(EventPublisher _eventPublisher, PluginAccessor _pluginAccessor, PluginHelper pluginHelper)
    {
        this.eventPublisher = _eventPublisher;
        this.pluginAccessor = _pluginAccessor;
        this.pluginHelper = pluginHelper;

        // Field initializers run before the constructor body, so the null initializer of pluginKey
        // further down does not overwrite this value.
        pluginKey = PluginBundleHelper.getPluginKeyFromBundle(this);
    }

    /**
     * @see WorklogFieldManager#getWorklogFieldsByEntities()
     */
    @Override
    public Map<String, List<WorklogField>> getWorklogFieldsByEntities()
    {
        // Delegates to getAllWorklogFields, which fills both maps in the same pass, so this map is
        // never built on its own.
        if (reloadWorklogFieldsNeeded || this.worklogFieldsByEntities == null)
            getAllWorklogFields();

        return worklogFieldsByEntities;
    }

    /**
     * @see WorklogFieldManager#getAllWorklogFields()
     */
    @Override
    public Map<String, WorklogField> getAllWorklogFields()
    {
        if (reloadWorklogFieldsNeeded || this.worklogFields == null)
        {
            // Both maps are replaced, not cleared, so a caller holding an earlier map keeps its
            // old contents.
            this.worklogFields = new LinkedHashMap<>();
            this.worklogFieldsByEntities = new HashMap<>();

            // In the default subclass this call also resets reloadWorklogFieldsNeeded, so the next
            // read uses the cache instead of rebuilding.
            Collection<WorklogFieldModuleDescriptor> allWorklogFieldModuleDescriptors = getAllWorklogFieldModuleDescriptors();

            for (WorklogFieldModuleDescriptor worklogFieldModuleDescriptor : allWorklogFieldModuleDescriptors)
            {
                WorklogField worklogField = worklogFieldModuleDescriptor.getModule();

                // Two descriptors with the same entity and field name share a complete key; the
                // later one replaces the earlier here, though both are added to the entity list.
                this.worklogFields.put(worklogField.getCompleteKey(), worklogField);

                List<WorklogField> worklogFieldsOfEntity = worklogFieldsByEntities.get(worklogField.getEntityName());
                if (worklogFieldsOfEntity == null)
                    worklogFieldsOfEntity = new ArrayList<WorklogField>();

                worklogFieldsOfEntity.add(worklogField);
                worklogFieldsByEntities.put(worklogField.getEntityName(), worklogFieldsOfEntity);
            }
        }

        return worklogFields;
    }

    public abstract Collection<WorklogFieldModuleDescriptor> getAllWorklogFieldModuleDescriptors();

    public final String PROJECT_WITH_WORKLOGFIELDS = "myaatm.projets.with.worklog.fields";

    private List<String> projectsDisplayingWorklogFields;

    /**
     * @see WorklogFieldManager#showWorklogFields(Project)
     */
    @Override
    public Boolean showWorklogFields(Project _project)
    {
        boolean showWorklogFields = true;

        // Rebuilt on first use and after refresh. The plain property is read first, then the
        // numbered ones .1, .2 and so on until the first missing number, so with .1 and .3 but no
        // .2 the read stops before .3. The result of the plain read is ignored, so the numbered
        // ones are read even when it is absent.
        if (projectsDisplayingWorklogFields == null || reloadSettingsNeeded)
        {
            projectsDisplayingWorklogFields = new ArrayList<String>();
            appendProjectsDisplayingWorklogFields(projectsDisplayingWorklogFields, null);

            int sequence = 1;
            while (appendProjectsDisplayingWorklogFields(projectsDisplayingWorklogFields, sequence++));
        }

        // The list is empty only when no property was found, and then every project shows the
        // fields; otherwise only listed keys do, e.g. AAA|BBB gives true for AAA and false for
        // CCC.
        if (!projectsDisplayingWorklogFields.isEmpty())
        {
            showWorklogFields = projectsDisplayingWorklogFields.contains(_project.getKey());
        }

        // Cleared on every call, after any rebuild, so one refresh causes one reload of the
        // project list.
        reloadSettingsNeeded = false;

        return showWorklogFields;
    }

    private boolean appendProjectsDisplayingWorklogFields(List<String> _projectsDisplayingWorklogFields, Integer _sequence)
    {
        // With no sequence the key is the bare property name; sequence 2 gives
        // myaatm.projets.with.worklog.fields.2. A null result means the property is absent and
        // ends the loop in showWorklogFields.
        String mappings = ComponentAccessor.getApplicationProperties().getDefaultBackedString(PROJECT_WITH_WORKLOGFIELDS + (_sequence == null?"":"."+_sequence));
        if (mappings != null)
        {
            // Entries are split on the pipe character and added untrimmed, so spaces around a key
            // stay part of it.
            _projectsDisplayingWorklogFields.addAll(Arrays.asList(mappings.split("\\|")));
            return true;
        }
        else
        {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    protected <T, M> ModuleDescriptorPredicate<M> getModuleDescriptorPredicate(final Class<T> _clazz, final Class<M> _clazz2)
    {
        // Only the first class is tested, by instanceof on the descriptor; the second class only
        // fixes the predicate's generic type.
        return new ModuleDescriptorPredicate<M>()
        {
            @Override
            public boolean matches(ModuleDescriptor<? extends M> moduleDescriptor)
            {
                return _clazz.isInstance(moduleDescriptor);
            }
        };
    }

    /**
     * Set by refresh and by the plug-in events; read by getAllWorklogFields and by the subclass,
     * which clears it after reloading the descriptors.
     */
    protected boolean reloadWorklogFieldsNeeded = false;
    protected boolean reloadSettingsNeeded = false; // includes Project

    protected boolean moduleEnabled = false;
    protected boolean pluginEnabled = false;
    protected boolean pluginFrameworkStarted = false;

    protected String pluginKey = null;

    @Override
    public void refresh()
    {
        this.reloadWorklogFieldsNeeded = true;
        this.reloadSettingsNeeded = true;
    }
    public void afterPropertiesSet() throws Exception
    {
        log.warn("afterPropertiesSet");
        // Registration lets the @EventListener methods below receive plug-in events; destroy
        // undoes it.
        eventPublisher.register(this);
    }

    public void destroy() throws Exception
    {
        log.warn("destroy");
        eventPublisher.unregister(this);
    }

    @EventListener
    public void onPluginFrameworkWarmRestartedEvent(PluginFrameworkWarmRestartedEvent pluginFrameworkWarmRestartedEvent)
    {
        log.warn("onPluginFrameworkWarmRestartedEvent >>> reloadWorklogFieldsNeeded");
        pluginFrameworkStarted = true;
        // Marks the field caches stale so the next read rebuilds them from the modules enabled at
        // that time.
        reloadWorklogFieldsNeeded = true;
    }

    @EventListener
    public void onPluginFrameworkStartedEvent(PluginFrameworkStartedEvent pluginFrameworkStartedEvent)
    {
        log.warn("onPluginFrameworkStartedEvent >>> reloadWorklogFieldsNeeded");
        pluginFrameworkStarted = true;
        reloadWorklogFieldsNeeded = true;
    }

    @EventListener
    public void onPluginEnabled(PluginEnabledEvent pluginEnabledEvent)
    {
        String enabledPluginKey = pluginEnabledEvent.getPlugin().getKey();

        log.warn("onPluginEnabled " + enabledPluginKey);
        // Only the enabling of the plug-in that holds this bean marks the field caches stale;
        // other plug-ins are only logged.
        if (pluginKey.equals(enabledPluginKey))
            reloadWorklogFieldsNeeded = true;

        // This check only adds a second log line and changes no state.
        if (pluginFrameworkStarted || JohnsonHelper.isSetup())
            log.warn("onPluginEnabled " + enabledPluginKey + ">>> reloadWorklogFieldsNeeded ");
    }
}
