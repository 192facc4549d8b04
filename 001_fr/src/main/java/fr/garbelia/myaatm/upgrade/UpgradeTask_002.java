/*
 * Plugin upgrade task at build number 2 that deletes the ListenerConfig OfBiz rows whose clazz
 * names a given timesheet worklog event listener class. doUpgrade calls removeObsoleteListeners,
 * which finds the matching rows, removes them in a single call and then refreshes the
 * ListenerManager so that the listeners Jira has loaded follow the stored configuration. When no
 * row matches, nothing is removed and no refresh takes place.
 */
package fr.garbelia.myaatm.upgrade;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.event.ListenerManager;
import com.atlassian.jira.ofbiz.FieldMap;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.service.ServiceManager;
import com.atlassian.sal.api.message.Message;
import com.atlassian.sal.api.upgrade.PluginUpgradeTask;

import fr.garbelia.jira.apm.api.product.Product;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.product.ProductImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.ofbiz.core.entity.GenericValue;

/**
 * Upgrade removing the obsolete Minyaa Time worklog listener configuration
 */
public class UpgradeTask_002 implements PluginUpgradeTask
{
    private Logger log = Logger.getLogger(UpgradeTask_002.class);

    /**
     * Jira's listener configuration entity, filtered below on its clazz field.
     */
    public static final String ENTITY_LISTENER_CONFIG = "ListenerConfig";

    private final ServiceManager serviceManager;
    private final ListenerManager listenerManager;

    private Product product;

    public UpgradeTask_002(final ServiceManager serviceManager, ListenerManager _listenerManager)
    {
        this.serviceManager = serviceManager;
        this.listenerManager = _listenerManager;
        this.product = ProductImpl.getInstance();
    }

    @Override
    public int getBuildNumber()
    {
        // Build 2 runs after build 1 for the same plugin key.
        return 2;
    }

    @Override
    public String getShortDescription()
    {
        return "Remove Obsolete Minyaa Time Listener";
    }

    @Override
    public Collection<Message> doUpgrade() throws Exception
    {
        // Any exception from the lookup or the removal reaches SAL and fails this upgrade.
        removeObsoleteListeners();

        return null;
    }

    @Override
    public String getPluginKey()
    {
        return product.getPluginKey();
    }

    private static OfBizDelegator getOfBizDelegator()
    {
        // The task keeps no delegator of its own; each call fetches one from ComponentAccessor.
        OfBizDelegator ofBizDelegator = ComponentAccessor.getComponent(OfBizDelegator.class);
        return ofBizDelegator;
    }

    protected void removeObsoleteListeners() throws Exception
    {
        // removing Minyaa Time Worklog listener
        List<GenericValue> listenerConfigs = getOfBizDelegator().findByAnd(ENTITY_LISTENER_CONFIG,
                FieldMap.build("clazz", "com.minyaa.timesheet.event.issue.TimesheetWorklogEventListener"));

        if (listenerConfigs.size() > 0)
        {
            getOfBizDelegator().removeAll(new ArrayList<GenericValue>(listenerConfigs));

            // Reloads the listeners so that the deleted configuration takes effect in the running
            // instance; it runs only after a removal.
            listenerManager.refresh();
        }
    }
}
