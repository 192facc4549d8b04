/*
 * Plugin upgrade task at build number 4 that hands its description, plugin key and doUpgrade to
 * the injected UpgradeTask_003, so the move from Active Objects to OfBiz runs once more. Because
 * that move skips ids already in OfBiz and deletes the rows it reads, a second run only handles
 * rows still left in Active Objects.
 */
package fr.garbelia.myaatm.upgrade;

import com.atlassian.sal.api.message.Message;
import com.atlassian.sal.api.upgrade.PluginUpgradeTask;

import fr.garbelia.logger.Logger;

import java.util.Collection;

/**
 * Runs the Worklog Type upgrade of {@link UpgradeTask_003} again under build number 4
 */
public class UpgradeTask_004 implements PluginUpgradeTask {

    private Logger log = Logger.getLogger(PluginUpgradeTask.class);
	private UpgradeTask_003 upgradeTask_003;

    public UpgradeTask_004(UpgradeTask_003 _upgradeTask_003)
	{
		this.upgradeTask_003 = _upgradeTask_003;
	}

    @Override
	public int getBuildNumber()
	{
        log.warn("Found Upgrade Task : " + this.getClass().getName());
		return 4;
	}

    @Override
	public String getShortDescription()
	{
		return upgradeTask_003.getShortDescription();
	}

    @Override
	public Collection<Message> doUpgrade() throws Exception
	{
        log.warn("Running Upgrade Task : " + this.getClass().getName());
		return upgradeTask_003.doUpgrade();
	}

    @Override
    public String getPluginKey() {
        return upgradeTask_003.getPluginKey();
    }
}
