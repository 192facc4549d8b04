/*
 * Reports the location of a Velocity macro file to the shared macro-injector base class. The
 * constructor passes its Velocity manager, event publisher and plugin installation manager
 * unchanged to that base class. The only behaviour defined here is the macro location.
 */
package fr.garbelia.myaatm.report;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.velocity.VelocityManager;

import fr.garbelia.commons.installer.PluginItemInstallationManager;
import fr.garbelia.commons.velocity.AbstractVelocityManagerMacroInjector;
import fr.garbelia.logger.Logger;

public class ReportVelocityMacroInjector extends AbstractVelocityManagerMacroInjector {

	private static final Logger log = Logger.getLogger(ReportVelocityMacroInjector.class);
	/**
	 * Slash-separated resource path of the macro template, returned unchanged by getMacroLocation.
	 */
	private static final String MACRO_LOCATION = "fr/garbelia/myaatm/report/vm/reporterMacros.vm";

	public ReportVelocityMacroInjector(VelocityManager velocityManager, EventPublisher _eventPublisher, PluginItemInstallationManager _pluginItemInstallationManager) {
		super(velocityManager, _eventPublisher, _pluginItemInstallationManager);
	}

	@Override
	protected String getMacroLocation() {
		return MACRO_LOCATION;
	}



}
