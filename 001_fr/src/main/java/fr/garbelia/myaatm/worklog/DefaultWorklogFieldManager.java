/*
 * Supplies the descriptor lookup the abstract manager needs: it collects worklog field descriptors
 * from every plug-in, keeps those whose module is enabled, caches the list until a reload is
 * requested, and returns it sorted.
 */
package fr.garbelia.myaatm.worklog;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.PluginAccessor;

import fr.garbelia.common.util.PluginHelper;
import fr.garbelia.myaatm.descriptor.WorklogFieldModuleDescriptor;
import fr.garbelia.myaatm.worklog.fields.WorklogField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Implements {@link WorklogFieldManager} and store information about the {@link WorklogField} defined
 */
public class DefaultWorklogFieldManager extends AbstractWorklogFieldManager implements WorklogFieldManager, InitializingBean,
                                                                                       DisposableBean
{
    public DefaultWorklogFieldManager(EventPublisher _eventPublisher, PluginAccessor _pluginAccessor, PluginHelper pluginHelper)
    {
        super(_eventPublisher, _pluginAccessor, pluginHelper);
    }

    public static final WeightedDescriptorComparator WEIGHTED_DESCRIPTOR_COMPARATOR = new WeightedDescriptorComparator();

    /**
     * Get the descriptors of all the Worklog Fields.
     *
     * @return a collection of {@link WorklogField} {@link ModuleDescriptor}s
     */
    @Override
    public Collection<WorklogFieldModuleDescriptor> getAllWorklogFieldModuleDescriptors()
    {
        // The list is rebuilt whenever the reload flag is set; clearing the flag at the end of the
        // rebuild is also what stops the base class field maps from rebuilding on the next read.
        if (reloadWorklogFieldsNeeded || this.worklogFieldModuleDescriptors == null)
        {
            this.worklogFieldModuleDescriptors = new ArrayList<>();

            // The predicate keeps only WorklogFieldModuleDescriptor instances, which is what makes
            // the cast below hold.
            Collection<ModuleDescriptor<WorklogField>> descriptors = pluginHelper.getModuleDescriptorsOfAllPlugins(getModuleDescriptorPredicate(WorklogFieldModuleDescriptor.class, WorklogField.class));
            for (ModuleDescriptor<WorklogField> moduleDescriptor : descriptors)
            {
                // Disabled modules are left out, so their fields disappear after the next reload.
                if (pluginAccessor.isPluginModuleEnabled(moduleDescriptor.getCompleteKey()))
                {
                    worklogFieldModuleDescriptors.add((WorklogFieldModuleDescriptor) moduleDescriptor);
                }
            }

            reloadWorklogFieldsNeeded = false;
        }

        // Sorting runs on every call, cached or not, and reorders the shared list in place using
        // WEIGHTED_DESCRIPTOR_COMPARATOR.
        Collections.sort(worklogFieldModuleDescriptors, WEIGHTED_DESCRIPTOR_COMPARATOR);

        return worklogFieldModuleDescriptors;
    }
}
