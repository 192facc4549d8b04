/*
 * The product facade of the time-tracking plug-in, built on the shared AbstractProduct, with its
 * plug-in key read from the host's plugin licence manager.
 */
package fr.garbelia.myaatm.product;

import com.garbelia.license.directory.LicenseManagerDirectory;
import com.garbelia.products.AbstractProduct;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.upm.api.license.PluginLicenseManager;

import fr.garbelia.jira.apm.api.product.Product;

/**
 * The time-tracking product facade; its licence answer comes from the licence manager directory.
 */
public class ProductImpl extends AbstractProduct implements Product {
    private final PluginLicenseManager pluginLicenseManager;

    public ProductImpl(EventPublisher _eventPublisher, LicenseManagerDirectory _licenseManagerDirectory, PluginLicenseManager _pluginLicenseManager) {
        super(_eventPublisher, _licenseManagerDirectory);
        pluginLicenseManager = _pluginLicenseManager;
    }

    public static ProductImpl getInstance() {
        // Fetched from OSGi as this package's ProductAccessor; the cast throws ClassCastException
        // if that accessor's product is another Product type.
        ProductAccessor productAccessor = ComponentAccessor.getOSGiComponentInstanceOfType(ProductAccessor.class);
        return (ProductImpl) productAccessor.getProduct();
    }

    @Override
    public String getPluginKey() {
        // Asked of the licence manager on each call rather than kept.
        return pluginLicenseManager.getPluginKey();
    }
}
