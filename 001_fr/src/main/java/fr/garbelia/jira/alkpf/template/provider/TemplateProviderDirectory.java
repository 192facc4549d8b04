/*
 * Collects mail template providers as they register and hands out the live list.
 */
package fr.garbelia.jira.alkpf.template.provider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The mail template providers of the installed plug-ins.
 */
public class TemplateProviderDirectory {

	/**
	 * Copy-on-write list: registration may overlap iteration, and each iterator keeps the snapshot
	 * it started with.
	 */
	private final List<TemplateProvider> providers = new CopyOnWriteArrayList<TemplateProvider>();

	public void addTemplateProvider(TemplateProvider _provider) {
		providers.add(_provider);
	}

	public List<TemplateProvider> getTemplateProviders() {
		return providers;
	}
}
