package fr.garbelia.myaatm;

import fr.garbelia.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * This class holds build information for the project.
 * It provides access to the version, date and by who the code
 * was built.
 */
public final class BuildUtils {
	private static final Logger log = Logger.getLogger(BuildUtils.class);
	private static final Collection UNAVAILABLE_LOCALES = Collections.EMPTY_LIST;

	// Format: yyyyMMdd-HH:mm:ss
	private static final String UNPARSED_DATE = "20230508-17:51:15";
	private static final String VERSION = "80000.1.46";
	private static final String USER_NAME = "builder";
	private static final String OS_NAME = "Windows 10";
	private static final String OS_ARCH = "amd64";
	private static Date parsedDate = null;

	/**
	 * Getter for the version.
	 * @return the version.
	 */
	public static String getVersion() {
		return VERSION;
	}

	/**
	 * Obtain the build date, parsed once and cached.
	 * @return a copy of the build date.
	 */
	public static Date getCurrentBuildDate() {
		// The parsed value is cached in a static field, so the parse runs only until it first
		// succeeds.
		if (parsedDate == null) {
		    try {
		        // The pattern must stay in step with UNPARSED_DATE; Locale.US keeps parsing
		        // independent of the platform locale.
		        parsedDate = new SimpleDateFormat("yyyyMMdd-HH:mm:ss", Locale.US).parse(UNPARSED_DATE);
		    }
		    catch (ParseException e) {
		        log.fatal("Cannot Parse date: "+UNPARSED_DATE+".  Returning null for date");
		    }
		}
		// A new Date is returned each time so callers cannot change the cached instance.
		return new Date(parsedDate.getTime());
	}

	/**
	 * Obtain all the informations about this build.
	 * @return all the informations about this build.
	 */
	public static String getBuildInformation() {
		StringBuffer sb = new StringBuffer();

		sb.append(" Minyaa Suite, Version: "); //$NON-NLS-1$
		sb.append(getVersion());
		sb.append(", built the "); //$NON-NLS-1$
		// The raw build string is appended as it stands, for example "20230508-17:51:15", not the
		// parsed Date.
		sb.append(UNPARSED_DATE);
		sb.append(", by "); //$NON-NLS-1$
		sb.append(USER_NAME);
		sb.append(", on "); //$NON-NLS-1$
		sb.append(OS_NAME);
		sb.append("-"); //$NON-NLS-1$
		sb.append(OS_ARCH);

		return sb.toString();
	}
}
