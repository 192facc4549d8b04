/*
 * Plugin upgrade task at build number 5 that moves worklog types from the OfBiz-backed store into
 * the store behind the injected WorklogTypeService. doUpgrade runs convertWorklogTypes, which
 * lazily builds a WorklogTypeOfBizService from the application properties, a delegator looked up
 * through ComponentAccessor, the cache manager and the worklog service. It lists the OfBiz types,
 * and for each one creates a copy under the same id unless the target store already has one, then
 * deletes the OfBiz row. A delete that fails with GenericConstantException is printed and the loop
 * goes on. Target caches are cleared before each lookup and after the loop.
 */
package fr.garbelia.myaatm.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.cache.CacheManager;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.service.ServiceManager;
import com.atlassian.sal.api.message.Message;
import com.atlassian.sal.api.upgrade.PluginUpgradeTask;

import fr.garbelia.jira.apm.api.product.Product;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.ao.service.WorklogTypeService;
import fr.garbelia.myaatm.bc.issue.worklog.MinyaaWorklogService;
import fr.garbelia.myaatm.config.WorklogType;
import fr.garbelia.myaatm.config.service.GenericConstantException;
import fr.garbelia.myaatm.config.service.WorklogTypeOfBizService;
import fr.garbelia.myaatm.product.ProductImpl;

import java.util.Collection;

/**
 * Moves the Worklog Types from the OfBiz table to the Active Object table
 */
public class UpgradeTask_005 implements PluginUpgradeTask {

    private Logger log = Logger.getLogger(UpgradeTask_005.class);
	public static final String WORKLOGTYPE_CONSTANT_TYPE = "WorklogType";
	private final ServiceManager serviceManager;
	private final Product product;

    private final OfBizDelegator delegator;

    private final ActiveObjects activeObjects;
    private final ApplicationProperties applicationProperties;
    private final CacheManager cacheManager;
    private final MinyaaWorklogService minyaaWorklogService;
    /**
     * Filled from ComponentAccessor in the constructor; this one, not the injected delegator, is
     * the one handed to the OfBiz service.
     */
    private OfBizDelegator ofBizDelegator;

    /**
     * Typed with the OfBiz WorklogType, so getWorklogType below returns the same type as the
     * source list.
     */
    private final WorklogTypeService<WorklogType> worklogTypeService;

    // OfBiz service, created on first use
    private WorklogTypeOfBizService worklogTypeOfBizService;

	public UpgradeTask_005(final ServiceManager serviceManager,
                           final OfBizDelegator _delegator,
                           final WorklogTypeService _worklogTypeService,
                           final ActiveObjects _activeObjects,
                           final ApplicationProperties _applicationProperties,
                           CacheManager _cacheManager,
                           MinyaaWorklogService _minyaaWorklogService
    )
	{
		this.serviceManager = serviceManager;
		this.product = ProductImpl.getInstance();
		this.delegator = _delegator;
        this.worklogTypeService = _worklogTypeService;
        this.activeObjects = _activeObjects;
        this.applicationProperties = _applicationProperties;
        // Looked up while the task is built, so ComponentAccessor must already be able to supply
        // an OfBizDelegator at construction time.
        this.ofBizDelegator = getOfBizDelegator();
        this.cacheManager = _cacheManager;
        this.minyaaWorklogService = _minyaaWorklogService;
	}

    @Override
	public int getBuildNumber()
	{
		// At 5 this runs after builds 3 and 4 for the same plugin key, so types that those builds
		// moved into OfBiz are moved out again here.
		return 5;
	}

    @Override
	public String getShortDescription()
	{
		return "Upgrade : Moving Worklog Type from OfBiz table to ActiveObject Table...";
	}

    @Override
	public Collection<Message> doUpgrade() throws Exception
	{
        convertWorklogTypes();

        return null;
	}

    public WorklogTypeOfBizService getWorklogTypeOfBizService()
    {
        // Built on the first call and reused afterwards; there is no locking, and
        // convertWorklogTypes calls this once per run.
        if (this.worklogTypeOfBizService == null)
        {
            this.worklogTypeOfBizService = new WorklogTypeOfBizService(this.applicationProperties, this.ofBizDelegator, this.cacheManager, this.minyaaWorklogService);
        }
        return this.worklogTypeOfBizService;
    }

    /*
    * Moving from OfBiz to Active Object solution
    * */
    private void convertWorklogTypes(){

        WorklogTypeOfBizService worklogTypeOfBizService = getWorklogTypeOfBizService();
        Collection<WorklogType> worklogTypes = worklogTypeOfBizService.getWorklogTypes();
        // A null or empty list skips the loop and the final cache clear.
        if (worklogTypes != null && !worklogTypes.isEmpty())
        {
            for (WorklogType ofBizWorklogType : worklogTypes) {
                Integer id = ofBizWorklogType.getId();
                // Clearing before each lookup keeps getWorklogType from answering with cached data
                // that predates the creations made in earlier iterations.
                worklogTypeService.clearCaches();
                WorklogType worklogType = worklogTypeService.getWorklogType(id);

                // An existing target entry wins: if id 7 is already in the target store, its
                // fields stay and the OfBiz values are dropped.
                if (worklogType == null) {

                    String name = ofBizWorklogType.getName();
                    String description = ofBizWorklogType.getDescription();
                    String iconUrl = ofBizWorklogType.getIconUrl();
                    String color = ofBizWorklogType.getColor();
                    Long linkedRole = ofBizWorklogType.getLinkedRole();
                    Long sequence = ofBizWorklogType.getSequence();

                    worklogTypeService.createWorklogType(id, name, description, iconUrl, color, linkedRole, sequence);
                }else{
                    log.info("Worklog Type [" + worklogType.getName() + "] (" + id +") already exists in Table managed by Ofbiz. Its upgrade is skipped ...");
                }
                // Runs whether or not a copy was made, so each listed OfBiz row is removed once
                // the target holds that id.
                try {
                    worklogTypeOfBizService.deleteWorklogType(id);
                } catch (GenericConstantException e) {
                    // Only GenericConstantException is caught: its stack trace goes to standard
                    // error, that OfBiz row stays, and the next type is handled; other exceptions
                    // end the upgrade.
                    e.printStackTrace();
                }
            }
            // Final clear so later reads of the target store see every type created in the loop.
            worklogTypeService.clearCaches();
        }
    }

    @Override
    public String getPluginKey() {
        // SAL files the build number under this key, so it must be the plugin's own key.
        return product.getPluginKey();
    }

    private static OfBizDelegator getOfBizDelegator()
    {
        OfBizDelegator ofBizDelegator = ComponentAccessor.getComponent(OfBizDelegator.class);
        return ofBizDelegator;
    }
}
