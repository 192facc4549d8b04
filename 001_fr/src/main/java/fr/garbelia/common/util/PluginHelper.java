package fr.garbelia.common.util;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.util.collect.CollectionBuilder;
import com.atlassian.jira.util.collect.CollectionUtil;
import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.predicate.ModuleDescriptorPredicate;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.Collection;

/**
 * Lazy singleton without synchronisation, so concurrent first calls may build more than one
 * instance.
 */
public class PluginHelper {

	private static PluginHelper instance = null;

	protected PluginAccessor pluginAccessor;


	/**
	 * Returns the unique instance of the PluginHelper
	 * @return
	 */
	public static PluginHelper getInstance(){
		if (instance == null)
			instance = new PluginHelper();

		return instance;
	}

	/**
	 * Protected constructor (since this is a singleton)
	 */
	protected PluginHelper(){
        // Captures the accessor once, so the singleton keeps it for its lifetime.
        pluginAccessor = ComponentAccessor.getPluginAccessor();
	}
	
	/**
	 * @param pluginAccessor
	 */
	public PluginHelper(PluginAccessor pluginAccessor) { 
		this.pluginAccessor = pluginAccessor;
	}
	/**
	 * Returns the module descriptors of all plugins, from the specified class.
	 *
	 * @param _clazzT The class of the plugin descriptors to find
	 * @return
	 */
	public <T, M> Collection<ModuleDescriptor<M>> getModuleDescriptorsOfAllPlugins( final Class<T> _clazzT,final Class<M> _clazzM){
		// Only _clazzT is tested; _clazzM just types the result.
		return getModuleDescriptorsOfAllPlugins(  getModuleDescriptorPredicate(_clazzT, _clazzM));
	}

	/**
	 * Returns the module descriptors of all plugins, provided a module descriptor predicate.
	 * @param moduleDescriptorPredicate
	 * @return
	 */
	public <M> Collection<ModuleDescriptor<M>> getModuleDescriptorsOfAllPlugins(ModuleDescriptorPredicate<M> moduleDescriptorPredicate){
		// Copies the lazy view into a list so later plugin changes do not alter the result.
		return CollectionUtil.toList(getModuleDescriptors(pluginAccessor.getPlugins(), moduleDescriptorPredicate));
	}
     
	public <M> Collection<ModuleDescriptor<M>> getModuleDescriptorsOfPlugin(Plugin _plugin,  ModuleDescriptorPredicate<M> moduleDescriptorPredicate){
		return CollectionUtil.toList(getModuleDescriptors(CollectionBuilder.list(_plugin), moduleDescriptorPredicate));
	}
	public <T, M> Collection<ModuleDescriptor<M>> getModuleDescriptorsOfPlugin(Plugin _plugin, Class<T> _clazz, Class<M> _clazz2){
		return getModuleDescriptorsOfPlugin(_plugin, getModuleDescriptorPredicate(_clazz, _clazz2));
	}



	/**
	 * Method that gets all module descriptors of the specified type for the given plugins.
	 *
	 * @param <M> The ModuleDescriptor type
	 * @param plugins the plugins
	 * @param predicate the predicate, used to filter out non interesting module descriptors.
	 * @return A list of matching ModuleDescriptors of all plugins in a lazy list.
	 */
	@SuppressWarnings("unchecked")
	public <M> Iterable<ModuleDescriptor<M>> getModuleDescriptors( final Collection<Plugin> plugins, final ModuleDescriptorPredicate<M> predicate)
	{
		// Unchecked cast, so any descriptor is treated as ModuleDescriptor<M>; only the predicate
		// guarantees the type.
		Function<ModuleDescriptor<?>, ModuleDescriptor<M>> coercer = new Function<ModuleDescriptor<?>, ModuleDescriptor<M>>()
		{
			public ModuleDescriptor<M> apply(final ModuleDescriptor<?> input)
			{
				return (ModuleDescriptor<M>) input;
			}
		};

		Predicate<ModuleDescriptor<M>> adapter = new Predicate<ModuleDescriptor<M>>()
		{
			public boolean apply(final ModuleDescriptor<M> input)
			{
				return predicate.matches(input);
			}
		};

		Function<Plugin, Iterable<ModuleDescriptor<M>>> descriptorExtractor = new Function<Plugin, Iterable<ModuleDescriptor<M>>>()
		{
			public Iterable<ModuleDescriptor<M>> apply(final Plugin plugin)
			{
				return Iterables.filter(Iterables.transform(plugin.getModuleDescriptors(), coercer), adapter);
			}
		};
		// Lazy: plugins and their descriptors are read only when the result is iterated.
		return Iterables.concat(Iterables.transform(plugins, descriptorExtractor));
	}


	private <T, M> ModuleDescriptorPredicate<M> getModuleDescriptorPredicate( final Class<T> _clazzT,final Class<M> _clazzM) {
		return new ModuleDescriptorPredicate<M>(){
			public boolean matches( final ModuleDescriptor<? extends M> moduleDescriptor) {
				// Matches on the descriptor class itself, not on its module class.
				return _clazzT.isInstance(moduleDescriptor);							
			}
		};
	}
}
