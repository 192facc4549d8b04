/*
 * Adds no behaviour of its own to Product; its constructor only hands the event publisher and
 * license manager directory to the superclass.
 */
package com.garbelia.jira.plugin.settings;

import com.garbelia.license.directory.LicenseManagerDirectory;
import com.atlassian.event.api.EventPublisher;

/**
 * The settings part's product facade.
 */
public class ProductImpl extends Product
{
    public ProductImpl(EventPublisher _eventPublisher, LicenseManagerDirectory _licenseManagerDirectory)
    {
        super(_eventPublisher, _licenseManagerDirectory);
    }
}
