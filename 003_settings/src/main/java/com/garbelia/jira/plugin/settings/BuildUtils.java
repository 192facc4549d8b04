/*
 * Exposes fixed build metadata for the plugin: a version string, a build timestamp parsed on first
 * request and then cached, and a one-line summary of version, build user and operating system.
 * Every value is a constant except the cached date, which is the only mutable static state.
 */
package com.garbelia.jira.plugin.settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Build information of the plugin.
 */
public final class BuildUtils
{
    private static final Logger log = Logger.getLogger(BuildUtils.class);
    private static final Collection UNAVAILABLE_LOCALES = Collections.EMPTY_LIST;
    private static final String UNPARSED_DATE = "20220814-11:54:18";
    private static final String VERSION = "80000.1.16";
    private static final String USER_NAME = "builduser";
    private static final String OS_NAME = "Windows 10";
    private static final String OS_ARCH = "amd64";
    
    /**
     * Filled lazily by getCurrentBuildDate; concurrent first calls may each parse, but each stores
     * an equal value.
     */
    private static Date parsedDate = null;

    public static String getVersion()
    {
        return VERSION;
    }

    public static Date getCurrentBuildDate()
    {
        if (parsedDate == null)
        {
            try
            {
                // Locale.US fixes the parsing symbols, while the time is read in the JVM default
                // time zone.
                parsedDate = new SimpleDateFormat ( "yyyyMMdd-HH:mm:ss", Locale.US ).parse ( UNPARSED_DATE );
            }
            catch (ParseException e)
            {
                log.fatal("Cannot Parse date: " + UNPARSED_DATE
                                    + ".  Returning null for date");
            }
        }

        // A fresh copy is returned so a caller changing it cannot alter the cached date.
        return new Date(parsedDate.getTime());
    }

    public static String getBuildInformation()
    {
        StringBuffer sb = new StringBuffer ();
        // The summary starts with a space and joins the operating system name and architecture
        // with a hyphen.
        sb.append(" Minyaa Suite, Version: ");
        sb.append(getVersion());
        sb.append(", built the ");
        sb.append(getVersion());
        sb.append(", by ");
        sb.append(USER_NAME);
        sb.append(", on ");
        sb.append(OS_NAME);
        sb.append("-");
        sb.append(OS_ARCH);
        return sb.toString();
    }

}
