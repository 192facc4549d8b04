package fr.garbelia.myaatm.product;

import fr.garbelia.jira.apm.api.product.Product;

/**
 * Product plugin accessor
 * Use inside all JIRA components to get product Facade
 */
public interface ProductAccessor {
    /**
     * The product facade; ProductImpl.getInstance casts it to ProductImpl.
     */
    Product getProduct();
}
