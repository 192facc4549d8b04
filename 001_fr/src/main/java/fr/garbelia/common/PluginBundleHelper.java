package fr.garbelia.common;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.plugin.Plugin;

/**
 * Finds the plug-in that holds a component's class.
 */
public class PluginBundleHelper
{
	/**
	 * @return the key of the plug-in whose class loader gives the component's class, or null
	 */
	public static String getPluginKeyFromBundle(Object _component)
	{
		Class<?> componentClass = _component.getClass();
		for (Plugin plugin : ComponentAccessor.getPluginAccessor().getPlugins())
		{
			try
			{
				if (plugin.getClassLoader().loadClass(componentClass.getName()) == componentClass)
				{
					return plugin.getKey();
				}
			}
			catch (ClassNotFoundException e)
			{
				// Another plug-in's class.
			}
		}
		return null;
	}
}
