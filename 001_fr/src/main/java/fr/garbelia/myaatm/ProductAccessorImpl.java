/*
 * Holds a Product together with accessors from four other modules, all supplied through the
 * constructor and kept as references. Only the Product is handed out, through getProduct.
 */
package fr.garbelia.myaatm;

import fr.garbelia.jira.apm.api.product.Product;
import fr.garbelia.myaatm.product.ProductAccessor;

public class ProductAccessorImpl
implements
	ProductAccessor {

	private final Product product;
	private final com.garbelia.jira.plugin.settings.ProductAccessor garbeliaSettingsManagementProduct;
	private fr.garbelia.myaa.ProductAccessor minyaaCoreProduct;
	private fr.garbelia.jira.alkpf.ProductAccessor garbeliaProjectFactoryProduct;
	private com.garbelia.commons.ProductAccessor garbeliaCommonsProduct;
	
	/**
	 * Each argument is stored as given with no null check, so getProduct returns whatever Product
	 * was passed in, including null.
	 */
	public ProductAccessorImpl(
			Product _product, 
			com.garbelia.jira.plugin.settings.ProductAccessor _garbeliaSettingsManagementProduct,
			fr.garbelia.myaa.ProductAccessor _minyaaCoreProduct,
			fr.garbelia.jira.alkpf.ProductAccessor _garbeliaProjectFactoryProduct,
			com.garbelia.commons.ProductAccessor _garbeliaCommonsProduct ) {
		product = _product;
		garbeliaSettingsManagementProduct = _garbeliaSettingsManagementProduct;
		minyaaCoreProduct = _minyaaCoreProduct;
		garbeliaProjectFactoryProduct = _garbeliaProjectFactoryProduct;
		garbeliaCommonsProduct = _garbeliaCommonsProduct;
	}
	@Override
   public Product getProduct() {
	   return product;
   }
	
}
