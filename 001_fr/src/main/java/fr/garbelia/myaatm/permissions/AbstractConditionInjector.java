/*
 * Adds the condition and disables the tab once Spring has built the bean, and records per module
 * key whether each step succeeded. inject acts only on keys not yet recorded as done. A key
 * recorded as false is therefore tried again on a later call. Plugin lifecycle events are filtered
 * by this plugin's key before anything is undone. The reflective helpers reach into the composite
 * condition's superclass to add or remove entries. Subclasses decide how a module's composite
 * condition is found.
 */
package fr.garbelia.myaatm.permissions;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginController;
import com.atlassian.plugin.event.events.PluginDisablingEvent;
import com.atlassian.plugin.event.events.PluginUninstallingEvent;
import com.atlassian.plugin.web.Condition;

import fr.garbelia.jira.permission.PluginPermissionManager;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.product.ProductImpl;
import fr.garbelia.myaatm.webfragment.conditions.BrowseWorklogCondition;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Adds a worklog-browsing condition to the built-in time tracking panel and disables the built-in
 * worklog tab, then re-enables what it disabled and takes the condition out again when this plugin
 * is disabled or uninstalled.
 */
public abstract class AbstractConditionInjector implements InitializingBean, DisposableBean {
	private Logger log = Logger.getLogger(AbstractConditionInjector.class);

	/**
	 * Complete module keys, in the form "pluginKey:moduleKey", as required by the plugin accessor
	 * and controller.
	 */
	protected static String MODULE_KEY_ISSUEVIEW_TIMETRACKING = "com.atlassian.jira.jira-view-issue-plugin:timetrackingmodule";
	protected static String MODULE_KEY_ISSUEVIEW_WORKLOG_TAPBPANEL = "com.atlassian.jira.plugin.system.issuetabpanels:worklog-tabpanel";
	
	private final EventPublisher eventPublisher;
	protected PluginAccessor pluginAccessor;
	protected PluginController pluginController;
	/**
	 * true only after the condition was really added; false is stored when no composite was found,
	 * so the next inject retries.
	 */
	private Map<String, Boolean> modulesInjectedWithCondition = new HashMap<String, Boolean>();
	/**
	 * true only when the module existed and was disabled; these keys drive reenableModules.
	 */
	private Map<String, Boolean> modulesDisabled = new HashMap<String, Boolean>();
	private PluginPermissionManager pluginPermissionManager;
	private String pluginKey;
	
	public AbstractConditionInjector(EventPublisher _eventPublisher, PluginAccessor _pluginAccessor, PluginController _pluginController, PluginPermissionManager _pluginPermissionManager) {
		super();
		
		eventPublisher = _eventPublisher;
		
		pluginAccessor = _pluginAccessor;
		
		pluginController = _pluginController;
		
		pluginPermissionManager = _pluginPermissionManager;
		
		// Read once here and compared with the key of the plugin named in each lifecycle event.
		pluginKey = ProductImpl.getInstance().getPluginKey();
	}
	
	@Override
	public void afterPropertiesSet() throws Exception {
		log.warn("afterPropertiesSet");
		// The listener is registered before any module is changed, so a disabling event that
		// arrives after the change reaches reenableModules.
		eventPublisher.register(this);
		inject();
	}
	
	@Override
	public void destroy() throws Exception {
		log.warn("destroy");
		// Only stops listening; the modules are restored by the event handlers, not here.
		eventPublisher.unregister(this);
	}
	
	public  void inject() {
		if ( !isInjected(MODULE_KEY_ISSUEVIEW_TIMETRACKING ) ) {
			setInjected(MODULE_KEY_ISSUEVIEW_TIMETRACKING,  injectBrowseWorklogConditionToFragment(MODULE_KEY_ISSUEVIEW_TIMETRACKING));
		}
		
		if ( !isDisabled(MODULE_KEY_ISSUEVIEW_WORKLOG_TAPBPANEL) ) {
			setDisabled(MODULE_KEY_ISSUEVIEW_WORKLOG_TAPBPANEL, disableModule(MODULE_KEY_ISSUEVIEW_WORKLOG_TAPBPANEL));	
		}
	}
	
	// Re-enables the disabled modules when this plugin is being disabled
	@EventListener
	public void onPluginDisabling(PluginDisablingEvent _pluginDisablingEvent) {
		// Events arrive for every plugin, so only this plugin's own key triggers the restore.
		String disablingPluginKey = _pluginDisablingEvent.getPlugin().getKey(); 
		log.warn("onPluginDisabling "+disablingPluginKey);
		
		if ( pluginKey.equals(disablingPluginKey) ) {
			reenableModules();
		}
	}
	
	@EventListener
	public void onPluginUninstalling(PluginUninstallingEvent _pluginUninstallingEvent) {
		String uninstallingPluginKey = _pluginUninstallingEvent.getPlugin().getKey(); 
		log.warn("onPluginUninstalling "+uninstallingPluginKey);
		
		if ( pluginKey.equals(uninstallingPluginKey) ) {
			reenableModules();
		}
	}
	
	private void reenableModules() {
		// Every recorded key is enabled, including keys stored as false because the module was not
		// found.
		for ( String moduleKey : modulesDisabled.keySet()) {
			pluginController.enablePluginModule(moduleKey);
		}
		// The condition added to a module is taken out again, so that none stays behind and the
		// next injection adds it once.
		for ( String moduleKey : modulesInjectedWithCondition.keySet()) {
			if ( isInjected(moduleKey) ) {
				// A successful removal stores false, so isInjected turns false and a later inject
				// adds the condition again. If removal fails, the key stays marked as injected.
				setInjected(moduleKey, !reduceCondition(getAndCompositeCondition(moduleKey), getBrowseWorklogCondition()));
			}
		}
	}
	
	  /********************************************************************************************************
	  
	                                           Méthodes génériques
	  
	   ********************************************************************************************************/

	protected boolean isDisabled(String _completeKey) {
		Boolean isDisabled = modulesDisabled.get(_completeKey);
		// A missing key and an explicit false both read as not disabled.
		return isDisabled != null && isDisabled;
	}
	protected void setDisabled(String _completeKey, Boolean _isDisabled) {
		modulesDisabled.put(_completeKey, _isDisabled);
	}

	private Boolean disableModule(String _moduleKey) {
		Boolean done = false;
		
		ModuleDescriptor<?> pluginModule = pluginAccessor.getPluginModule(_moduleKey);
		// An absent module is left alone and reported as false.
		if ( pluginModule != null ) {
			pluginController.disablePluginModule(_moduleKey);
			done = true;
		}
		
		return done;
	}

	protected boolean isInjected(String _completeKey) {
		Boolean isInjected = modulesInjectedWithCondition.get(_completeKey);
		return isInjected != null && isInjected;
	}
	protected void setInjected(String _completeKey, Boolean _isInjected) {
		modulesInjectedWithCondition.put(_completeKey, _isInjected);
	}

	/**
	 * Returns the module's top-level condition, or null when it cannot be found.
	 */
	protected abstract Condition getAndCompositeCondition(String _moduleKey);
	
	protected Boolean injectBrowseWorklogConditionToFragment(String _moduleKey){
		Boolean done = false;
		
		Condition andCompositeCondition = getAndCompositeCondition(_moduleKey);
		// With no composite, nothing is added and false is returned. Otherwise true is returned,
		// whatever extendsCondition reports.
		if ( andCompositeCondition != null ) {
			BrowseWorklogCondition condition = getBrowseWorklogCondition();
			extendsCondition(andCompositeCondition, condition);
			done = true;
		}
		
		return done;
	}
	
	/********************************************************************************************************
	  
		                                 Méthodes Réflexives
	  
	********************************************************************************************************/
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected boolean extendsCondition(Condition _conditionToExtend, Condition _conditionToAdd) {
		boolean conditionExtended = false;
		
		// Matched by exact class name, so any other condition type, subclasses included, is left
		// untouched and false is returned.
		if ( _conditionToExtend.getClass().getName().equals("com.atlassian.plugin.web.conditions.AndCompositeCondition") ) {
			// The superclass is where the search for addCondition stops.
			Class<?> superclass = _conditionToExtend.getClass().getSuperclass();		
			
			Method mthdAddCondition = getMethod(superclass, _conditionToExtend.getClass(), "addCondition", new Class[]{Condition.class});
			
			try {
				// Appends to the composite's list, so the new condition is combined with AND
				// against the existing ones for every later render.
				mthdAddCondition.invoke(_conditionToExtend, _conditionToAdd);
				conditionExtended = true;
			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		
		return conditionExtended;
	}
	
	/**
	 * Takes the condition out of the conditions of the composite that it was added to.
	 */
	@SuppressWarnings("rawtypes")
	protected boolean reduceCondition(Condition _conditionToReduce, Condition _conditionToRemove) {
		boolean conditionReduced = false;
		
		if ( _conditionToReduce != null ) {
			try {
				// The list is a private field on the composite's superclass, so it is read through
				// reflection with access forced.
				Field fldConditions = _conditionToReduce.getClass().getSuperclass().getDeclaredField("conditions");
				fldConditions.setAccessible(true);
				// List.remove(Object) drops the first element equal to the given condition and
				// returns true only if one was found.
				conditionReduced = ((List) fldConditions.get(_conditionToReduce)).remove(_conditionToRemove);
			} catch (NoSuchFieldException | IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		
		return conditionReduced;
	}
	
	private Method getMethod(Class _superClass, Class _class, String _methodName, Class<?> ... parameterTypes) {
		Method method = null;
		
		// Returns null at once when _class is not a subtype of _superClass.
		if ( _superClass.isAssignableFrom(_class) ) {
			try {
				try {
					method = _class.getDeclaredMethod(_methodName, parameterTypes);
				} catch (NoSuchMethodException e) {
					// Walk up the hierarchy until the given super class is reached
					if ( _class != _superClass ) {
						// For example, if AndCompositeCondition does not declare addCondition, its
						// superclass is searched next. The search ends with null once the
						// superclass itself lacks the method.
						method = getMethod(_superClass, _class.getSuperclass(), _methodName, parameterTypes);
					}
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		
		return method;
	}
	
	private Method getAccessibleMethod(Class _superClass, Class _class, String _methodName, Class<?> ... parameterTypes) {
		Method method = getMethod(_superClass, _class, _methodName, parameterTypes);
		if ( method != null ) {
			method.setAccessible(true);
		}
		
		return method;
	}
	
	private Method getMethod(Class _class, String _methodName, Class<?> ... parameterTypes) {
		Method method = null;
		
		try {
			// Looks only at methods declared on that exact class and yields null instead of
			// throwing when none matches.
			method = _class.getDeclaredMethod(_methodName, parameterTypes);
		} catch (NoSuchMethodException e) {
		}
		
		return method;
	}

	/********************************************************************************************************
	  
		                                 Récupération des Conditions
	  
	********************************************************************************************************/
	private BrowseWorklogCondition getBrowseWorklogCondition() {
		// Looked up from OSGi rather than injected
		BrowseWorklogCondition browseWorklogCondition = ComponentAccessor.getOSGiComponentInstanceOfType(BrowseWorklogCondition.class);
		
		// reduceCondition matches by equals against this result, so the added condition is removed
		// only if this lookup returns an equal object.
		return browseWorklogCondition;
	}
	
}
