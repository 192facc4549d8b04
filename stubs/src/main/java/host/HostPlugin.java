// Stand-in for the host's plug-in framework: the plug-in the launcher loads, its module
// descriptors, and the accessor and controller over them and over the host's own modules.
package host;

import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HostPlugin implements Plugin, PluginAccessor, PluginController
{
    private final String key;
    private final String name;
    private final ClassLoader classLoader;
    private final Map<String, ModuleDescriptor<?>> descriptors = new LinkedHashMap<String, ModuleDescriptor<?>>();
    private final Set<String> disabled = new HashSet<String>();
    /** The plug-ins of the host itself, beside this one. */
    private final List<Plugin> systemPlugins = SystemModules.plugins();

    public HostPlugin(String key, String name, ClassLoader classLoader)
    {
        this.key = key;
        this.name = name;
        this.classLoader = classLoader;
    }

    public void addModuleDescriptor(ModuleDescriptor<?> descriptor)
    {
        descriptors.put(descriptor.getKey(), descriptor);
    }

    public String getKey()
    {
        return key;
    }

    public String getName()
    {
        return name;
    }

    public ClassLoader getClassLoader()
    {
        return classLoader;
    }

    public Collection<ModuleDescriptor<?>> getModuleDescriptors()
    {
        return new ArrayList<ModuleDescriptor<?>>(descriptors.values());
    }

    public ModuleDescriptor<?> getModuleDescriptor(String moduleKey)
    {
        return descriptors.get(moduleKey);
    }

    public Collection<Plugin> getPlugins()
    {
        List<Plugin> plugins = new ArrayList<Plugin>(systemPlugins);
        plugins.add(this);
        return plugins;
    }

    public Plugin getPlugin(String pluginKey)
    {
        for (Plugin plugin : getPlugins())
        {
            if (plugin.getKey().equals(pluginKey))
            {
                return plugin;
            }
        }
        return null;
    }

    public ModuleDescriptor<?> getPluginModule(String completeKey)
    {
        int colon = completeKey.indexOf(':');
        Plugin plugin = colon < 0 ? null : getPlugin(completeKey.substring(0, colon));
        return plugin == null ? null : plugin.getModuleDescriptor(completeKey.substring(colon + 1));
    }

    public ModuleDescriptor<?> getEnabledPluginModule(String completeKey)
    {
        return isPluginModuleEnabled(completeKey) ? getPluginModule(completeKey) : null;
    }

    public boolean isPluginModuleEnabled(String completeKey)
    {
        return getPluginModule(completeKey) != null && !disabled.contains(completeKey);
    }

    public void enablePluginModule(String completeKey)
    {
        ModuleDescriptor<?> descriptor = getPluginModule(completeKey);
        if (descriptor != null && disabled.remove(completeKey))
        {
            descriptor.enabled();
        }
    }

    /**
     * Only the descriptor's disabled() is called; the host's controller also stores the module's
     * state and publishes a module-disabled event, and neither happens here.
     */
    public void disablePluginModule(String completeKey)
    {
        ModuleDescriptor<?> descriptor = getPluginModule(completeKey);
        if (descriptor != null && disabled.add(completeKey))
        {
            descriptor.disabled();
        }
    }
}
