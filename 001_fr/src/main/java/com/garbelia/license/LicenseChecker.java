package com.garbelia.license;

import com.atlassian.upm.api.license.entity.PluginLicense;

/**
 * Gives a plug-in's licence, as the licence manager holds it.
 */
public interface LicenseChecker {
	/**
	 * @return true when a licence, valid or not, is set up for the plug-in.
	 */
	boolean isLicenseSetup();

	/**
	 * Read here only after isLicenseSetup has returned true.
	 */
	PluginLicense getPluginLicense();
}
