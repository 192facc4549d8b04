/*
 * Plugin upgrade task at build number 1 whose doUpgrade does no work and returns null, so running
 * it only records build 1 under the plugin key from the ProductImpl instance. The class also holds
 * a helper that reads every WorklogType OfBiz row sorted by sequence through getEntities and
 * passes each row's fields to the worklog type service so that a matching entry is created.
 * getEntities turns any read failure into a logged error and a null result, which the helper
 * treats the same as an empty table.
 */
package fr.garbelia.myaatm.upgrade;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.service.ServiceManager;
import com.atlassian.sal.api.message.Message;
import com.atlassian.sal.api.upgrade.PluginUpgradeTask;
import com.google.common.collect.Lists;

import fr.garbelia.jira.apm.api.product.Product;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.ao.service.WorklogTypeService;
import fr.garbelia.myaatm.product.ProductImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.ofbiz.core.entity.GenericValue;

/**
 * Upgrade of the Worklog Types, now skipped: the upgrade does nothing.
 */
public class UpgradeTask_001 implements PluginUpgradeTask {

    private Logger log = Logger.getLogger(UpgradeTask_001.class);
	/**
	 * OfBiz entity name that the conversion helper passes to getEntities.
	 */
	public static final String WORKLOGTYPE_CONSTANT_TYPE = "WorklogType";
	private final ServiceManager serviceManager;
	private final Product product;

    private final OfBizDelegator delegator;

    private final WorklogTypeService worklogTypeService;

	public UpgradeTask_001(final ServiceManager serviceManager, OfBizDelegator _delegator, WorklogTypeService _worklogTypeService)
	{
		this.serviceManager = serviceManager;
		// Taken from the ProductImpl instance rather than injected; only getPluginKey uses it.
		this.product = ProductImpl.getInstance();
		this.delegator = _delegator;
        this.worklogTypeService = _worklogTypeService;
	}

    @Override
	public int getBuildNumber()
	{
		// SAL compares this number with the build stored for the plugin key to decide whether the
		// task still has to run.
		return 1;
	}

    @Override
	public String getShortDescription()
	{
		return "Upgrade skipped since a Worklog Type are now back to OfBiz ...";
	}

    @Override
	public Collection<Message> doUpgrade() throws Exception
	{
        // No messages and no work, so nothing is reported back to SAL.
        return null;
	}

    /*
    * Creates through the worklog type service each Worklog Type read from the OfBiz entity
    * */
    private void convertWorklogTypes(){
        // Sorting by sequence ascending creates types in display order, e.g. rows with sequence 2
        // then 1 are created as 1 then 2.
        List<GenericValue> worklogTypes = getEntities(WORKLOGTYPE_CONSTANT_TYPE, Lists.newArrayList("sequence ASC"));

        // getEntities returns null after a failed read, so this test skips both a failure and an
        // empty table.
        if (worklogTypes != null && !worklogTypes.isEmpty())
        {
            for (GenericValue gvWorklogType : worklogTypes) {
                // The id is read as a string and parsed, so a non-numeric value throws
                // NumberFormatException and ends the loop with the earlier types already created.
                Integer id = Integer.valueOf(gvWorklogType.getString("id"));
                String name = gvWorklogType.getString("name");
                String description = gvWorklogType.getString("description");
                String iconUrl = gvWorklogType.getString("iconurl");
                String color = gvWorklogType.getString("statusColor");
                Long linkedRole = gvWorklogType.getLong("linkedRole");
                Long sequence = gvWorklogType.getLong("sequence");

                // The OfBiz id is reused, so the new entry keeps the identifier of its source row.
                worklogTypeService.createWorklogType(id, name, description, iconUrl, color,linkedRole,sequence);
            }
        }
    }

    protected List<GenericValue> getEntities(String type, List<String> sortList) {
        try
        {
            final List<GenericValue> gvs = delegator.findAll(type, sortList);

            // Callers get a read-only view over the delegator's list, with the synchronized
            // wrapper adding locking on each read.
            return Collections.unmodifiableList(Collections.synchronizedList(gvs));
        }
        catch (Exception e)
        {
            this.log.error("Error getting constants of type: " + type + " : " + e, e);
            // Null rather than an empty list marks a failure, and callers must test for it.
            return null;
        }
    }

    @Override
    public String getPluginKey() {
        return product.getPluginKey();
    }

    private static OfBizDelegator getOfBizDelegator()
    {
        // Looks the delegator up through ComponentAccessor on each call, apart from the injected
        // one.
        OfBizDelegator ofBizDelegator = ComponentAccessor.getComponent(OfBizDelegator.class);
        return ofBizDelegator;
    }
}
