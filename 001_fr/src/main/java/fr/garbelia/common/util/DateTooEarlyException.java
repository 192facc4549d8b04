package fr.garbelia.common.util;

/**
 * A date before the epoch (1970-01-01), which the plug-in refuses.
 */
public class DateTooEarlyException extends Exception {
	/**
	 * Carries no message; the type alone says the date came before the epoch.
	 */
	private static final long serialVersionUID = 1L;
}
