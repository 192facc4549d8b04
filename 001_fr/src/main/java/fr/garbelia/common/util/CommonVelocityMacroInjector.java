/*
 * Gives the AbstractVelocityManagerMacroInjector base the resource path of a Velocity macro file.
 * The constructor hands the base the Velocity manager, the event publisher and the installation
 * manager unchanged.
 */
package fr.garbelia.common.util;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.velocity.VelocityManager;

import fr.garbelia.commons.installer.PluginItemInstallationManager;
import fr.garbelia.commons.velocity.AbstractVelocityManagerMacroInjector;
import fr.garbelia.logger.Logger;

public class CommonVelocityMacroInjector extends AbstractVelocityManagerMacroInjector
{
	private static final Logger log = Logger.getLogger(CommonVelocityMacroInjector.class);

	/**
	 * Value returned by getMacroLocation; changing it changes which macro file the base is given.
	 */
	private static final String MACRO_LOCATION="fr/garbelia/common/vm/macros.vm";
	public CommonVelocityMacroInjector( VelocityManager velocityManager, EventPublisher _eventPublisher, PluginItemInstallationManager _pluginItemInstallationManager) {
		super(velocityManager, _eventPublisher, _pluginItemInstallationManager);
	}

	@Override
	protected String getMacroLocation()
	{
		return MACRO_LOCATION;
	}

}
