/*
 * Acts as the plugin facade, passing its event publisher and license directory up to
 * AbstractProduct. Code that has no injected reference gets the shared instance statically through
 * the ProductAccessor service.
 */
package com.garbelia.jira.plugin.settings;

import com.garbelia.license.directory.LicenseManagerDirectory;
import com.garbelia.products.AbstractProduct;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.component.ComponentAccessor;

/**
 * Product super class that acts like a facade for all components and common
 * methods.
 * 
 *
 */
public class Product extends AbstractProduct
{
    // -----------------------------------------------------------------------------------------------
    // Constructor
    public Product(EventPublisher _eventPublisher, LicenseManagerDirectory _licenseManagerDirectory)
    {
        // Both dependencies go straight to the superclass; this class keeps no fields of its own.
        super(_eventPublisher, _licenseManagerDirectory);
    }
    // -----------------------------------------------------------------------------------------------
    
    
    // -----------------------------------------------------------------------------------------------
    // Get Instance
    public static Product getInstance()
    {
        // The accessor is looked up again on every call; nothing is cached here.
        ProductAccessor productAccessor = ComponentAccessor.getOSGiComponentInstanceOfType(ProductAccessor.class);
        // Returns the Product the accessor was constructed with.
        return productAccessor.getProduct();
    }
    // -----------------------------------------------------------------------------------------------
    
}
