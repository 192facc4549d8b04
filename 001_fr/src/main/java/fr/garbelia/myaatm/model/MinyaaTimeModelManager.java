/*
 * Supplies the plugin's entity model and entity group definition files to the base model manager.
 * It reads the product once from the accessor at construction.
 */
package fr.garbelia.myaatm.model;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.ofbiz.OfBizDelegator;

import fr.garbelia.commons.model.AbstractPluginModelManager;
import fr.garbelia.jira.apm.api.product.Product;
import fr.garbelia.myaatm.product.ProductAccessor;

public class MinyaaTimeModelManager extends AbstractPluginModelManager {

	private static String entityModelFileName = "fr/garbelia/myaatm/entitydefs/entitymodel.myaatm.xml";
	private static String entityGroupModelFileName = "fr/garbelia/myaatm/entitydefs/entitygroup.myaatm.xml";

	private Product product;
	
	public MinyaaTimeModelManager( OfBizDelegator _ofBizDelegator, EventPublisher _eventPublisher, ProductAccessor _productAccessor )
	{
		super( _ofBizDelegator, _eventPublisher );
		// Called once, so a later change in the accessor's product is not seen.
		this.product = _productAccessor.getProduct();
	}

	@Override
	protected boolean isLicenseValid() {
		// The check always passes here, whatever the product's license state.
		boolean isLicenseValid = true;
		return isLicenseValid;
	}

	@Override
	public String getEntityModelFileName() {
		return entityModelFileName;
	}

	@Override
	public String getEntityGroupModelFileName() {
		return entityGroupModelFileName;
	}
}
