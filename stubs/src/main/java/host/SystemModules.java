// Stand-in for the host: the host's own modules that plug-ins act on: the issue view's time tracking
// panel (com.atlassian.jira.jira-view-issue-plugin:timetrackingmodule) and the worklog issue tab
// (com.atlassian.jira.plugin.system.issuetabpanels:worklog-tabpanel), each with its AND condition.
package host;

import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.web.Condition;
import com.atlassian.plugin.web.api.descriptors.WebFragmentModuleDescriptor;
import com.atlassian.plugin.web.conditions.AndCompositeCondition;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

final class SystemModules
{
    private SystemModules()
    {
    }

    static List<Plugin> plugins()
    {
        return List.of(plugin("com.atlassian.jira.jira-view-issue-plugin", "timetrackingmodule"),
                plugin("com.atlassian.jira.plugin.system.issuetabpanels", "worklog-tabpanel"));
    }

    private static Plugin plugin(String pluginKey, String moduleKey)
    {
        Condition condition = new AndCompositeCondition();
        Plugin[] plugin = new Plugin[1];
        ModuleDescriptor<?> module = new WebFragmentModuleDescriptor<Void>()
        {
            public Condition getCondition()
            {
                return condition;
            }

            // Fixed at 0, whereas a host module reads its weight attribute.
            public int getWeight()
            {
                return 0;
            }

            public String getKey()
            {
                return moduleKey;
            }

            public String getCompleteKey()
            {
                return pluginKey + ":" + moduleKey;
            }

            public String getName()
            {
                return moduleKey;
            }

            public Plugin getPlugin()
            {
                return plugin[0];
            }

            public Void getModule()
            {
                return null;
            }

            public void enabled()
            {
            }

            public void disabled()
            {
            }
        };
        plugin[0] = new Plugin()
        {
            public String getKey()
            {
                return pluginKey;
            }

            public String getName()
            {
                return pluginKey;
            }

            public ClassLoader getClassLoader()
            {
                return SystemModules.class.getClassLoader();
            }

            public Collection<ModuleDescriptor<?>> getModuleDescriptors()
            {
                return Collections.<ModuleDescriptor<?>>singletonList(module);
            }

            public ModuleDescriptor<?> getModuleDescriptor(String key)
            {
                return moduleKey.equals(key) ? module : null;
            }
        };
        return plugin[0];
    }
}
