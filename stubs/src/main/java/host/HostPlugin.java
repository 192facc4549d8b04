// Stand-in for the host's plug-in framework: the one plug-in the launcher loads, its module
// descriptors, and the accessor and controller over them.
package host;

import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class HostPlugin implements Plugin, PluginAccessor, PluginController
{
    private final String key;
    private final String name;
    private final ClassLoader classLoader;
    private final Map<String, ModuleDescriptor<?>> descriptors = new LinkedHashMap<String, ModuleDescriptor<?>>();
    private final Set<String> disabled = new HashSet<String>();

    public HostPlugin(String key, String name, ClassLoader classLoader)
    {
        this.key = key;
        this.name = name;
        this.classLoader = classLoader;
    }

    void addModuleDescriptor(ModuleDescriptor<?> descriptor)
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
        return Collections.<Plugin>singletonList(this);
    }

    public Plugin getPlugin(String pluginKey)
    {
        return key.equals(pluginKey) ? this : null;
    }

    public ModuleDescriptor<?> getPluginModule(String completeKey)
    {
        String prefix = key + ":";
        return completeKey.startsWith(prefix) ? descriptors.get(completeKey.substring(prefix.length())) : null;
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

    public void disablePluginModule(String completeKey)
    {
        ModuleDescriptor<?> descriptor = getPluginModule(completeKey);
        if (descriptor != null && disabled.add(completeKey))
        {
            descriptor.disabled();
        }
    }
}
