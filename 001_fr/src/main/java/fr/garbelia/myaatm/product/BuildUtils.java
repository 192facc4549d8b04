/*
 * Holds fixed build metadata as constants and exposes it: a version string, a build timestamp that
 * is parsed on first use and then cached, and a one-line summary built from the constants.
 */
package fr.garbelia.myaatm.product;

import fr.garbelia.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public final class BuildUtils{

    private static final Logger log = Logger.getLogger(BuildUtils.class);
    private static final Collection UNAVAILABLE_LOCALES = Collections.EMPTY_LIST;
    private static final String UNPARSED_DATE = "20250923-23:57:24";
    private static final String VERSION = "80000.1.58-SNAPSHOT";
    private static final String USER_NAME = "builder";
    private static final String OS_NAME = "Windows 10";
    private static final String OS_ARCH = "amd64";
    //used for caching the parsed date.
    private static Date parsedDate = null;

    public static String getVersion(){
        return VERSION;
    }

    /**
     * Parses the stored timestamp once and keeps it in parsedDate. Each call returns a new Date
     * built from the cached time, so callers cannot change the cached instance.
     */
    public static Date getCurrentBuildDate(){
        if (parsedDate == null){
            try{
                // The pattern and the US locale must match the stored string's layout, or parsing
                // goes to the catch below.
                parsedDate = new SimpleDateFormat("yyyyMMdd-HH:mm:ss", Locale.US).parse(UNPARSED_DATE);
            } catch (ParseException e){
                log.fatal("Cannot Parse date: "+UNPARSED_DATE+".  Returning null for date");
            }
        }

        return new Date(parsedDate.getTime());
    }

    /**
     * Chains appends onto one buffer, ending with the OS name and architecture joined by a hyphen,
     * for example "Windows 10-amd64".
     */
    public static String getBuildInformation(){
        StringBuffer sb = new StringBuffer();
        sb.append(" Minyaa Suite, Version: ").append(getVersion());
        sb.append(", built the ").append(getVersion());
        sb.append(", by ").append(USER_NAME).append(", on ").append(OS_NAME).append("-").append(OS_ARCH);
        return sb.toString();
    }

}
