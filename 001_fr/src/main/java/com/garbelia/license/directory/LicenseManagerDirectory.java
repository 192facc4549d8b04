package com.garbelia.license.directory;

import com.garbelia.license.LicenseChecker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Directory of the licence checkers of the plug-in; the products ask it whether their licence is
 * valid.
 */
public class LicenseManagerDirectory
{
    /**
     * Copy-on-write, so checkers can register while isLicenseValid iterates, with no lock and no
     * ConcurrentModificationException.
     */
    private final List<LicenseChecker> licenseCheckers = new CopyOnWriteArrayList<LicenseChecker>();

    public void register(LicenseChecker _licenseChecker)
    {
        licenseCheckers.add(_licenseChecker);
    }

    /**
     * @return true only when a registered checker holds a licence that is set up and valid.
     */
    public boolean isLicenseValid()
    {
        for (LicenseChecker licenseChecker : licenseCheckers)
        {
            // Setup is checked first so getPluginLicense is read only when a licence exists. One
            // valid checker is enough; with none registered the answer is false.
            if (licenseChecker.isLicenseSetup() && licenseChecker.getPluginLicense().isValid())
            {
                return true;
            }
        }
        return false;
    }
}
