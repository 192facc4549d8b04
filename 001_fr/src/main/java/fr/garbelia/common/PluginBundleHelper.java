package fr.garbelia.common;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.plugin.Plugin;

/**
 * Finds the plug-in that holds a component's class.
 */
public class PluginBundleHelper
{
    /**
     * @return the key of the plug-in whose class loader gives the component's class, or null; when
     *         several do (a loader that hands on to another's), the one whose loader hands on
     */
    public static String getPluginKeyFromBundle(Object _component)
    {
        // _component must not be null.
        Class<?> componentClass = _component.getClass();
        Plugin found = null;
        for (Plugin plugin : ComponentAccessor.getPluginAccessor().getPlugins())
        {
            try
            {
                // Comparing the loaded Class by identity keeps only loaders that give this very
                // class, not merely one with the same name.
                if (plugin.getClassLoader().loadClass(componentClass.getName()) == componentClass
                        && (found == null || handsOnTo(plugin.getClassLoader(), found.getClassLoader())))
                {
                    found = plugin;
                }
            }
            catch (ClassNotFoundException e)
            {
                // Another plug-in's class.
            }
        }
        return found == null ? null : found.getKey();
    }

    private static boolean handsOnTo(ClassLoader _loader, ClassLoader _other)
    {
        for (ClassLoader parent = _loader.getParent(); parent != null; parent = parent.getParent())
        {
            if (parent == _other)
            {
                return true;
            }
        }
        return false;
    }
}
