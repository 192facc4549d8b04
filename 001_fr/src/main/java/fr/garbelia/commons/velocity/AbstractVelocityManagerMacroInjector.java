package fr.garbelia.commons.velocity;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.velocity.VelocityManager;

import fr.garbelia.commons.installer.PluginItemInstallationManager;

import java.util.HashMap;

/**
 * Injects the macros of a Velocity file into the host's Velocity once the plug-in is enabled:
 * rendering the file once defines its macros for every later template.
 */
public abstract class AbstractVelocityManagerMacroInjector {
	protected final VelocityManager velocityManager;
	protected final PluginItemInstallationManager pluginItemInstallationManager;

	public AbstractVelocityManagerMacroInjector(VelocityManager _velocityManager, EventPublisher _eventPublisher,
			PluginItemInstallationManager _pluginItemInstallationManager) {
		velocityManager = _velocityManager;
		pluginItemInstallationManager = _pluginItemInstallationManager;
		// Registering in the constructor means onPluginEnabled receives events as soon as the
		// object is built.
		_eventPublisher.register(this);
	}

	/**
	 * @return the class path location of the Velocity file holding the macros.
	 */
	protected abstract String getMacroLocation();

	/**
	 * There is no check on which plug-in was enabled, so every enable event renders the file
	 * again.
	 */
	@EventListener
	public void onPluginEnabled(PluginEnabledEvent _event) {
		injectMacros();
	}

	public void injectMacros() {
		// The rendered text is dropped; only the macro definitions it leaves behind count.
		velocityManager.getBody("", getMacroLocation(), null, new HashMap<String, Object>());
	}
}
