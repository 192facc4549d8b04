/*
 * Supplies the base injector with a module's condition by looking the module up among enabled
 * plugin modules and reading its web-fragment condition.
 */
package fr.garbelia.myaatm.permissions;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginController;
import com.atlassian.plugin.web.Condition;
import com.atlassian.plugin.web.api.descriptors.WebFragmentModuleDescriptor;

import fr.garbelia.jira.permission.PluginPermissionManager;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public class ConditionInjector extends AbstractConditionInjector implements InitializingBean, DisposableBean  {
	
	public ConditionInjector(EventPublisher _eventPublisher, PluginAccessor _pluginAccessor, PluginController _pluginController, PluginPermissionManager _pluginPermissionManager) {
		super(_eventPublisher, _pluginAccessor, _pluginController, _pluginPermissionManager);
	}

	protected Condition getAndCompositeCondition(String _moduleKey){

		Condition andCompositeCondition = null;
		
		// Only enabled modules are returned, so a disabled module gives null and nothing is
		// injected into it. A module that is not a web fragment fails this cast with a
		// ClassCastException.
		WebFragmentModuleDescriptor<?> descriptor = (WebFragmentModuleDescriptor<?>) pluginAccessor.getEnabledPluginModule(_moduleKey);
        if ( descriptor != null ) { //should not be null, but just to be safe
        	andCompositeCondition = descriptor.getCondition();
        }
        
        return andCompositeCondition;
    }

}
