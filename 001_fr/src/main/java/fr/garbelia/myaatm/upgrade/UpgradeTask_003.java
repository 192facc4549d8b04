/*
 * Plugin upgrade task at build number 3 that moves worklog types out of the Active Objects store
 * into the OfBiz-backed store. doUpgrade runs convertWorklogTypes, which builds a
 * DefaultWorklogTypeService over the injected ActiveObjects and lists its types. For each type it
 * creates an OfBiz copy under the same id unless one already exists, then deletes the Active
 * Objects row either way. The injected service is declared as WorklogTypeService but is received
 * as a WorklogTypeOfBizService, so lookups and creations go to OfBiz. Its caches are cleared
 * before each lookup and once at the end.
 */
package fr.garbelia.myaatm.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.service.ServiceManager;
import com.atlassian.sal.api.message.Message;
import com.atlassian.sal.api.upgrade.PluginUpgradeTask;

import fr.garbelia.jira.apm.api.product.Product;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.ao.WorklogType;
import fr.garbelia.myaatm.ao.service.DefaultWorklogTypeService;
import fr.garbelia.myaatm.ao.service.WorklogTypeService;
import fr.garbelia.myaatm.config.service.WorklogTypeOfBizService;
import fr.garbelia.myaatm.product.ProductImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.ofbiz.core.entity.GenericValue;

/**
 * Moves the Worklog Types from the Active Object table back to the OfBiz table
 */
public class UpgradeTask_003 implements PluginUpgradeTask {

    private Logger log = Logger.getLogger(UpgradeTask_003.class);
	public static final String WORKLOGTYPE_CONSTANT_TYPE = "WorklogType";
	private final ServiceManager serviceManager;
	private final Product product;

    private final OfBizDelegator delegator;

    private final ActiveObjects activeObjects;

    private final WorklogTypeService worklogTypeService;

	public UpgradeTask_003(final ServiceManager serviceManager,
                           OfBizDelegator _delegator,
                           WorklogTypeOfBizService _worklogTypeService,
                           ActiveObjects _activeObjects)
	{
		this.serviceManager = serviceManager;
		this.product = ProductImpl.getInstance();
		this.delegator = _delegator;
        // Stored under the general WorklogTypeService type, so the get and create calls below read
        // and write OfBiz rows.
        this.worklogTypeService = _worklogTypeService;
        this.activeObjects = _activeObjects;
	}

    @Override
	public int getBuildNumber()
	{
		// Build 3 runs after builds 1 and 2 for the same plugin key.
		return 3;
	}

    @Override
	public String getShortDescription()
	{
		return "Upgrade : Moving back to OfBiz table, all Worklog Type managed in Active Object ...";
	}

    @Override
	public Collection<Message> doUpgrade() throws Exception
	{
        convertWorklogTypes();

        return null;
	}

    /*
    * Moving from AO back to OfBiz solution
    * */
    private void convertWorklogTypes(){

        // Built here instead of injected, so that reads and deletes hit the Active Objects table
        // while worklogTypeService writes to OfBiz.
        DefaultWorklogTypeService aoWorklogTypeService = new DefaultWorklogTypeService(this.activeObjects);
        Collection<? extends WorklogType> worklogTypes = aoWorklogTypeService.getWorklogTypes();

        // A null or empty list skips both the loop and the final cache clear.
        if (worklogTypes != null && !worklogTypes.isEmpty())
        {
            for (WorklogType worklogType : worklogTypes) {
                Integer id = worklogType.getId();
                // Clearing before each lookup keeps getWorklogType from answering with cached data
                // that predates the types created in earlier iterations.
                worklogTypeService.clearCaches();
                // Fully qualified because the imported WorklogType is the Active Objects entity,
                // not the OfBiz type.
                fr.garbelia.myaatm.config.WorklogType ofBizWorklogType = worklogTypeService.getWorklogType(id);

                // An existing OfBiz entry wins: if id 7 exists in both stores, the OfBiz name and
                // fields are kept and the Active Objects values are dropped.
                if (ofBizWorklogType == null) {

                    String name = worklogType.getName();
                    String description = worklogType.getDescription();
                    String iconUrl = worklogType.getIconUrl();
                    String color = worklogType.getColor();
                    Long linkedRole = worklogType.getLinkedRole();
                    Long sequence = worklogType.getSequence();

                    worklogTypeService.createWorklogType(id, name, description, iconUrl, color, linkedRole, sequence);
                }else{
                    log.info("Worklog Type [" + ofBizWorklogType.getName() + "] (" + id +") already exists in Table managed by Ofbiz. Its upgrade is skipped ...");
                }
                // Deleted whether or not a copy was made, so no listed type stays in Active
                // Objects; if createWorklogType throws, the loop stops before this line and that
                // row stays in place for a later run.
                aoWorklogTypeService.deleteWorklogType(id);
            }
            // Final clear so later reads see every type created in the loop.
            worklogTypeService.clearCaches();
        }
    }

    protected List<GenericValue> getEntities(String type, List<String> sortList) {
        try
        {
            final List<GenericValue> gvs = delegator.findAll(type, sortList);

            // Read-only view over the delegator's list, with locking added by the synchronized
            // wrapper.
            return Collections.unmodifiableList(Collections.synchronizedList(gvs));
        }
        catch (Exception e)
        {
            this.log.error("Error getting constants of type: " + type + " : " + e, e);
            // Null marks a failed read, and callers must test for it.
            return null;
        }
    }

    @Override
    public String getPluginKey() {
        return product.getPluginKey();
    }

    private static OfBizDelegator getOfBizDelegator()
    {
        OfBizDelegator ofBizDelegator = ComponentAccessor.getComponent(OfBizDelegator.class);
        return ofBizDelegator;
    }
}
