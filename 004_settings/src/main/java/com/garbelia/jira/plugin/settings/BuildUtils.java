/*
 * Exposes fixed build metadata for the plugin: a version string, a build timestamp kept as text,
 * and the build user and OS. The timestamp is parsed on first request and cached in a static
 * field. Callers get a copy of it. getBuildInformation joins the constants into one summary line.
 */
package com.garbelia.jira.plugin.settings;

import fr.garbelia.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public final class BuildUtils {
    private final static Logger log = Logger.getLogger(BuildUtils.class);

    private final static Collection UNAVAILABLE_LOCALES = Collections.EMPTY_LIST;
    private static final String UNPARSED_DATE = "20250708-08:10:15";
    private final static String VERSION = "90800.1.25";
    
    
    private final static String USER_NAME = "builder";
    private final static String OS_NAME = "Windows 10";
    private final static String OS_ARCH = "amd64";
    
    

    /**
     * Return the version name of the plugin
     *
     * @return the plugin version
     */
    public static String getVersion() {
        return VERSION;
    }
    /**
     * Stays null until getCurrentBuildDate first parses UNPARSED_DATE.
     */
    private static Date parsedDate = null;

    public static Date getCurrentBuildDate() {
        if (parsedDate == null) {
            try {
                // Locale.US keeps parsing independent of the JVM default locale, while the default
                // time zone still applies.
                parsedDate = new SimpleDateFormat("yyyyMMdd-HH:mm:ss", Locale.US).parse(UNPARSED_DATE);
            } catch (ParseException e) {
                log.fatal("Cannot Parse date: " + UNPARSED_DATE + ".  Returning null for date");
            }
        }
        // A new Date is returned because Date is mutable, so callers cannot change the cached
        // value.
        return new Date(parsedDate.getTime());
    }

    /**
     * Joins the constants into one line, ending for example in ", by builder, on Windows
     * 10-amd64".
     */
    public static String getBuildInformation() {
        StringBuffer buildInformationBuffer = new StringBuffer();
        buildInformationBuffer.append(" Minyaa Suite, Version: ");
        buildInformationBuffer.append(getVersion());
        buildInformationBuffer.append(", built the ");
        buildInformationBuffer.append(getVersion());
        buildInformationBuffer.append(", by ");
        buildInformationBuffer.append(USER_NAME);
        buildInformationBuffer.append(", on ");
        buildInformationBuffer.append(OS_NAME);
        buildInformationBuffer.append("-");
        buildInformationBuffer.append(OS_ARCH);
        return buildInformationBuffer.toString();
    }
}
