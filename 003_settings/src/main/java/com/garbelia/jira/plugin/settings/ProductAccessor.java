package com.garbelia.jira.plugin.settings;

/**
 * Product plugin accessor
 * Use inside all JIRA components to get product Facade
 *
 */
public interface ProductAccessor
{	
	/**
	 * Get plugin product instance
	 * @return Product facade that contains plugin components and feature.
	 */
	Product getProduct();
}
