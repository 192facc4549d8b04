/*
 * Checks whether the plugin's license, as reported by the plugin license manager, is valid, and
 * logs the outcome. License events from the registry and direct calls to validateLicense both go
 * through the same two checks: checkLicense logs a disabling message when the license is not
 * valid, and isValidLicense decides validity. The plugin key is read once and used only in log
 * text. Each call reads the license state afresh, with no result cached.
 */
package fr.garbelia.myaatm;

import com.garbelia.license.directory.LicenseManagerDirectory;
import com.atlassian.event.api.EventListener;
import com.atlassian.plugin.PluginController;
import com.atlassian.upm.api.license.PluginLicenseEventRegistry;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.license.event.PluginLicenseChangeEvent;
import com.atlassian.upm.api.license.event.PluginLicenseCheckEvent;
import com.atlassian.upm.api.license.event.PluginLicenseRemovedEvent;
import com.atlassian.upm.api.util.Option;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseChecker implements com.garbelia.license.LicenseChecker {

	private static final Logger log = LoggerFactory.getLogger(LicenseChecker.class);
	private final PluginController pluginController;

    private final PluginLicenseManager pluginLicenseManager;

    private final String pluginKey;

    
    /**
     * Registering with both the event registry and the license manager directory here lets the
     * instance receive license events from the moment it is built. The plugin key is fixed from
     * the manager at this point.
     */
    public LicenseChecker(PluginController _pluginController, 
    		PluginLicenseManager _pluginLicenseManager,
    		PluginLicenseEventRegistry _pluginLicenseEventRegistry,
    		final LicenseManagerDirectory _licenseManagerDirectory) {
        this.pluginController = _pluginController;
        pluginLicenseManager = _pluginLicenseManager;
        pluginKey = pluginLicenseManager.getPluginKey();

        _pluginLicenseEventRegistry.register(this);
        _licenseManagerDirectory.register(this);
    }
      
    ///CLOVER:OFF

    @EventListener
    public void handleEvent(final PluginLicenseCheckEvent event) {
        System.out.println("HANDING CHECK EVENT: " + event);
        checkLicense(event.getLicense());
    }

    @EventListener
    public void handleEvent(final PluginLicenseChangeEvent event) {
        System.out.println("HANDING CHANGE EVENT: " + event);
        // A change event carries a bare license, so it is wrapped with Option.some to match the
        // Option form a check event already gives.
        checkLicense(Option.some(event.getLicense()));
    }

    @EventListener
    public void handleEvent(final PluginLicenseRemovedEvent event) {
        System.out.println("HANDING REMOVE EVENT: " + event);
        // Removal is checked as an empty Option, which leads to the no-license log line and then
        // the disabling message.
        checkLicense(Option.<PluginLicense> none(PluginLicense.class));
    }

    private final void checkLicense(final Option<PluginLicense> maybeLicense) {
    	checkLicense(maybeLicense, true);
    	
    }
    private final void checkLicense(final Option<PluginLicense> maybeLicense, boolean _verbose) {
        if (!isValidLicense(maybeLicense)) {
            if(_verbose)
               log.info("Disabling plugin '"+ pluginKey + "'");
        }
    }

    private final boolean isValidLicense(final Option<PluginLicense> maybeLicense) {
    	return isValidLicense(maybeLicense, true);
    }
    
    private final boolean isValidLicense(final Option<PluginLicense> maybeLicense, boolean _verbose) {
    	// The Option is iterated: the body runs once when a license is present and not at all when
    	// it is empty, and it returns on that first license. For example, a present but invalid
    	// license logs its error and gives false, while an empty Option falls through to the final
    	// false.
    	for (PluginLicense license : maybeLicense) {
            if (license.isValid()) {
            	if(_verbose)
            	   log.info("Validated license for plugin '"+pluginKey+"'");
                return true;
            }
            if(_verbose)
                log.info("Invalid license for plugin \""+ pluginKey + "\" (" + license.getError().getOrElse((LicenseError) null) + ")");
            return false;
        }
    	if(_verbose)
    	   log.info("No license available for plugin '"+pluginKey+"'");
    	return false;
    }
	public boolean validateLicense() {
		return validateLicense(true);
	}
	/**
	 * A single license read serves both calls. checkLicense goes through the one-argument
	 * isValidLicense, so its validity messages are logged even when _verbose is false.
	 */
	public boolean validateLicense(boolean _verbose) {
		Option<PluginLicense> mayBeLicense = pluginLicenseManager.getLicense();
		this.checkLicense(mayBeLicense, _verbose);
		return isValidLicense(mayBeLicense, _verbose);
	}
	@Override
	public boolean isLicenseSetup() {
		Option<PluginLicense> mayBeLicense = pluginLicenseManager.getLicense();
        return mayBeLicense.isDefined();
	}
    ///CLOVER:ON

    public String getPluginKey() {
        return pluginKey;
    }

	@Override
	public PluginLicense getPluginLicense() {
		// get() is taken without checking the Option, so this relies on a license being installed,
		// which isLicenseSetup reports.
		Option<PluginLicense> mayBeLicense = pluginLicenseManager.getLicense();

        PluginLicense license = mayBeLicense.get();
        return license;
	}
	
}
