package fr.garbelia.commons.date;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.atlassian.core.util.DateUtils;
import com.atlassian.jira.config.properties.ApplicationProperties;

/**
 * Component converting Jira time-tracking durations, such as "1w 2d 3h 30m", to seconds and back.
 * A duration is a sequence of whole numbers, each followed by its unit: w (week), d (day),
 * h (hour) or m (minute), in upper or lower case, spaces between them being optional.
 */
public class DateUtilsHelper
{
	/** Application properties holding the time-tracking configuration (the same keys as Jira's). */
	protected static final String HOURS_PER_DAY = "jira.timetracking.hours.per.day";
	protected static final String DAYS_PER_WEEK = "jira.timetracking.days.per.week";

	/** Unit types accepted by getFormatedDuration: "1" in days, "3" in hours, any other value in the short form. */
	protected static final String UNIT_TYPE_DAYS = "1";
	protected static final String UNIT_TYPE_HOURS = "3";

	protected static final long MINUTE = 60;
	protected static final long HOUR = 60 * MINUTE;

	/**
	 * The whole text must be number-unit pairs; a bare number such as "30", with no unit, does not
	 * match.
	 */
	protected static final Pattern DURATION = Pattern.compile("(\\s*(\\d+)\\s*([wdhm]))+\\s*", Pattern.CASE_INSENSITIVE);
	/**
	 * Used only after DURATION has matched the whole text, so find() never skips stray characters.
	 */
	protected static final Pattern DURATION_PART = Pattern.compile("(\\d+)\\s*([wdhm])", Pattern.CASE_INSENSITIVE);

	protected final ApplicationProperties applicationProperties;

	public DateUtilsHelper(ApplicationProperties _applicationProperties)
	{
		this.applicationProperties = _applicationProperties;
	}

	/**
	 * Converts a time-tracking duration to seconds, a day and a week having the configured length
	 * (e.g. "1d 2h" gives 36000 seconds with 8 hours a day). A leading sign is ignored: the caller
	 * applies it, so "-3h" gives 10800.
	 * @param _duration the duration, such as "1w 2d 3h 30m" or "-3h"
	 * @return the duration in seconds
	 * @throws IllegalArgumentException when the text is not a duration
	 */
	public long getDuration(String _duration)
	{
		String duration = _duration.trim();
		// DURATION has no sign, so one leading sign is dropped before the check.
		if (duration.startsWith("-") || duration.startsWith("+"))
		{
			duration = duration.substring(1);
		}
		// The day length is read once and also feeds the week, so both come from the same reading.
		long secondsPerDay = getSecondsPerDay();
		Long seconds = parseDuration(duration, secondsPerDay, getSecondsPerWeek(secondsPerDay));
		if (seconds == null)
		{
			throw new IllegalArgumentException("Invalid duration: " + _duration);
		}
		return seconds.longValue();
	}

	/**
	 * Converts a period of calendar time to seconds: a day counts 24 hours and a week 7 days, so
	 * "1d" gives 86400.
	 * @param _duration the period, such as "1d" or "10d"
	 * @param _defaultDuration the seconds returned when the period is blank or not a duration
	 * @return the period in seconds
	 */
	public long getDurationInSecond(String _duration, long _defaultDuration)
	{
		// The time-tracking configuration plays no part here: "2w" is always 7 x 24 x 3600 x 2 =
		// 1209600 seconds.
		Long seconds = (_duration == null ? null : parseDuration(_duration, 24 * HOUR, 7 * 24 * HOUR));
		return (seconds == null ? _defaultDuration : seconds.longValue());
	}

	/**
	 * Formats a duration in seconds for the given unit type: "1" in days (e.g. "1.5d"), "3" in
	 * hours (e.g. "12h"), any other type, such as "2", in the short form of
	 * {@link #getShortPrettyDuration(long)}. A day has the configured length.
	 * @param _unitType the unit type
	 * @param _duration the duration in seconds
	 * @return the formatted duration
	 */
	public String getFormatedDuration(String _unitType, long _duration)
	{
		String formatedDuration;
		if (UNIT_TYPE_DAYS.equals(_unitType))
		{
			// The double cast keeps part days: 43200 seconds at 8 hours a day give 43200 / 28800 =
			// "1.5d".
			formatedDuration = formatDecimal((double) _duration / getSecondsPerDay()) + "d";
		}
		else if (UNIT_TYPE_HOURS.equals(_unitType))
		{
			formatedDuration = formatDecimal((double) _duration / HOUR) + "h";
		}
		else
		{
			formatedDuration = getShortPrettyDuration(_duration);
		}
		return formatedDuration;
	}

	/**
	 * Same as {@link #getFormatedDuration(String, long)}, for the views; a null duration gives "".
	 */
	public String getFormatedDuration(String _unitType, Long _duration)
	{
		return (_duration == null ? "" : getFormatedDuration(_unitType, _duration.longValue()));
	}

	/**
	 * Formats a duration in seconds in the short form that {@link #getDuration(String)} reads back,
	 * with the configured day and week lengths: 8 hours a day make 30600 seconds "1d 30m". Seconds
	 * under a minute are dropped, and a duration under a minute gives "0m".
	 * @param _duration the duration in seconds
	 * @return the short form, such as "1w 2d 3h 30m"
	 */
	public String getShortPrettyDuration(long _duration)
	{
		long secondsPerDay = getSecondsPerDay();
		return DateUtils.getDurationStringSeconds(_duration, secondsPerDay, getSecondsPerWeek(secondsPerDay));
	}

	/**
	 * Returns the seconds of the duration, or null when the text is not a duration.
	 */
	protected Long parseDuration(String _duration, long _secondsPerDay, long _secondsPerWeek)
	{
		if (!DURATION.matcher(_duration).matches())
		{
			return null;
		}
		long seconds = 0;
		Matcher part = DURATION_PART.matcher(_duration);
		while (part.find())
		{
			long count = Long.parseLong(part.group(1));
			// The patterns are case-insensitive, so the unit is lowered first; 'm' falls to the
			// default.
			switch (Character.toLowerCase(part.group(2).charAt(0)))
			{
				case 'w': seconds += count * _secondsPerWeek; break;
				case 'd': seconds += count * _secondsPerDay; break;
				case 'h': seconds += count * HOUR; break;
				default: seconds += count * MINUTE;
			}
		}
		return Long.valueOf(seconds);
	}

	/**
	 * Length of a day from the time-tracking configuration, 24 hours when it is not set.
	 */
	protected long getSecondsPerDay()
	{
		// BigDecimal keeps fractional settings: 7.5 hours a day give 7.5 x 3600 = 27000 seconds.
		return getConfigured(HOURS_PER_DAY, "24").multiply(BigDecimal.valueOf(HOUR)).longValue();
	}

	/**
	 * Length of a week from the time-tracking configuration, 7 days when it is not set.
	 */
	protected long getSecondsPerWeek(long _secondsPerDay)
	{
		return getConfigured(DAYS_PER_WEEK, "7").multiply(BigDecimal.valueOf(_secondsPerDay)).longValue();
	}

	protected BigDecimal getConfigured(String _key, String _defaultValue)
	{
		String value = applicationProperties.getDefaultBackedString(_key);
		// A blank or unset property takes the default; a value that is not a number makes
		// BigDecimal throw NumberFormatException.
		return new BigDecimal(value == null || value.trim().isEmpty() ? _defaultValue : value.trim());
	}

	/**
	 * At most two decimals, with a dot, and no trailing zeros: 1.5, 0.25, 12.
	 */
	protected String formatDecimal(double _value)
	{
		// English symbols give a dot whatever the server locale, so the text reads the same for
		// every user.
		return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(_value);
	}
}
