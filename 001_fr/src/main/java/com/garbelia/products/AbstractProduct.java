package com.garbelia.products;

import com.garbelia.license.directory.LicenseManagerDirectory;
import com.atlassian.event.api.EventPublisher;

/**
 * Base of the product facades: the licence answer comes from the licence manager directory.
 */
public abstract class AbstractProduct
{
    protected final EventPublisher eventPublisher;
    protected final LicenseManagerDirectory licenseManagerDirectory;

    public AbstractProduct(EventPublisher _eventPublisher, LicenseManagerDirectory _licenseManagerDirectory)
    {
        eventPublisher = _eventPublisher;
        licenseManagerDirectory = _licenseManagerDirectory;
    }

    /**
     * True when any checker in the directory holds a valid licence, and false until one registers.
     */
    public boolean isLicenseValid()
    {
        return licenseManagerDirectory.isLicenseValid();
    }
}
