/*
 * Keeps a map of report definition providers keyed by provider key and hands them out by key,
 * falling back to the "default" entry. As a Spring bean it registers with the event publisher once
 * its properties are set and unregisters on destroy, so it only receives events in between. When
 * the plugin whose key matches this bundle's key is enabled, it calls initReports on every
 * provider registered so far. A provider must call register before that event, or this class never
 * initializes it.
 */
package fr.garbelia.myaatm.report.workload.provider;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.event.events.PluginEnabledEvent;

import fr.garbelia.common.PluginBundleHelper;
import fr.garbelia.jira.report.core.provider.IReportDefinitionProvider;
import fr.garbelia.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public class WorkloadReportDefinitionProviderDirectory implements InitializingBean, DisposableBean {

	private static final Logger log = Logger.getLogger(WorkloadReportDefinitionProviderDirectory.class);
	private final EventPublisher eventPublisher;
	protected String pluginKey = null;
	/**
	 * A provider registered under a key already present replaces the earlier one.
	 */
	private Map<String, IReportDefinitionProvider> providers = new HashMap<String, IReportDefinitionProvider>();

	public WorkloadReportDefinitionProviderDirectory(EventPublisher _eventPublisher) {
		this.eventPublisher = _eventPublisher;
		// Resolved from the bundle that loaded this object; onPluginEnabled compares each enabled
		// plugin's key against it.
		this.pluginKey = PluginBundleHelper.getPluginKeyFromBundle(this);
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		log.warn("afterPropertiesSet");
		eventPublisher.register(this);
	}

	@Override
	public void destroy() throws Exception {
		log.warn("destroy");
		eventPublisher.unregister(this);
	}

	@EventListener
	public void onPluginEnabled(final PluginEnabledEvent _pluginEnabledEvent) {
		final String enabledPluginKey = _pluginEnabledEvent.getPlugin().getKey();
		log.warn("onPluginEnabled " + enabledPluginKey);
		// Enable events for any other plugin are ignored.
		if (pluginKey.equals(enabledPluginKey)){
			// init providers once this plugin is enabled
			initProviders();
		}
	}
	
	private void initProviders() {
		for(IReportDefinitionProvider provider : providers.values()) {
			provider.initReports();
		}
	}
	
	public void register(IReportDefinitionProvider _provider) {
		providers.put(_provider.getKey(), _provider);
	}

	/**
	 * An unknown key is logged and answered with the provider registered as "default"; if none was
	 * registered under "default", the result is null.
	 */
	public IReportDefinitionProvider getProviderByKey(String _key) {
		IReportDefinitionProvider reportDefinitionProvider = providers.get(_key);
		if (reportDefinitionProvider == null) {
			log.error("Report Definition Provider with key " + _key + " is unknown. Default is used");
			reportDefinitionProvider = providers.get("default");			
		}
		return reportDefinitionProvider;
	}	
}
