package com.garbelia.jira.plugin.settings;

/**
 * Product plugin accessor
 * Use inside all JIRA components to get product Facade
 *
 */
public class ProductAccessorImpl implements ProductAccessor
{	
	/**
	 * Supplied once at construction and never replaced, so getProduct always returns the same
	 * object.
	 */
	private final Product product;
	
	
	// -------------------------------------------------------------------------------
	// Constructor
	public ProductAccessorImpl(Product _product)
	{
		product = _product;
	}
	
	// -------------------------------------------------------------------------------
	// Getters and Setters
	@Override
	public Product getProduct()
	{
		return product;
	}
}
