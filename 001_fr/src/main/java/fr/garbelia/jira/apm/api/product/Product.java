package fr.garbelia.jira.apm.api.product;

/**
 * A product of the plug-in: its key, and whether its licence is valid.
 */
public interface Product {

    String getPluginKey();

    /**
     * Whether the product's licence is valid.
     */
    boolean isLicenseValid();
}
