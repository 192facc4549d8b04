package fr.garbelia.commons.date;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Relative dates, as written in the timesheet schemes, the gadgets, the reports and the closure
 * settings. A relative date is a sequence of terms applied from left to right to a base date (now
 * when none is given), without spaces, in upper or lower case. Each term is either:
 * <ul>
 * <li>a move to the begin (BO) or the end (EO) of the current day (D), week (W), month (M) or year
 * (Y), such as "BOW" or "EOM";</li>
 * <li>a signed shift by a number of days (D), weeks (W), months (M) or years (Y), such as "+1W" or
 * "-2D".</li>
 * </ul>
 * For example "BOM-1M" is the begin of the previous month, and "BOW+1W" the begin of the next week.
 * A begin is at 00:00:00.000, an end at 23:59:59.999, and a week begins on the first day of the
 * week of the calendar.
 */
public class RelativeDatetools
{
	/**
	 * Groups 1 and 2 hold a begin or end term, groups 3 and 4 a shift. The sign is required, so
	 * "1W" is not a term.
	 */
	protected static final String TERM = "(?:([BE])O([DWMY]))|(?:([+-]\\d+)([DWMY]))";
	/**
	 * Matches the whole text; it is checked before any term is applied, so find() never skips
	 * characters.
	 */
	protected static final Pattern RELATIVE_DATE = Pattern.compile("(?:" + TERM + ")+", Pattern.CASE_INSENSITIVE);
	protected static final Pattern RELATIVE_DATE_TERM = Pattern.compile(TERM, Pattern.CASE_INSENSITIVE);

	/**
	 * @return true when the text is a relative date, such as "BOW", "+1W" or "BOM-1M"
	 */
	public static boolean isValidRelativeDate(String _relativeDate)
	{
		return _relativeDate != null && RELATIVE_DATE.matcher(_relativeDate.trim()).matches();
	}

	/**
	 * Applies the relative date to now.
	 * @throws IllegalArgumentException when the text is not a relative date
	 */
	public static Calendar parseRelativeDate(String _relativeDate)
	{
		return parseRelativeDate(_relativeDate, Calendar.getInstance());
	}

	/**
	 * Applies the relative date to a copy of the base date, which is left unchanged.
	 * @param _relativeDate the relative date, such as "+1W"
	 * @param _baseDate the date it starts from
	 * @return a new calendar
	 * @throws IllegalArgumentException when the text is not a relative date
	 */
	public static Calendar parseRelativeDate(String _relativeDate, Calendar _baseDate)
	{
		if (!isValidRelativeDate(_relativeDate))
		{
			throw new IllegalArgumentException("Invalid relative date: " + _relativeDate);
		}
		// The clone keeps the base's time zone and first day of week without changing the caller's
		// calendar.
		Calendar date = (Calendar) _baseDate.clone();
		Matcher term = RELATIVE_DATE_TERM.matcher(_relativeDate.trim());
		while (term.find())
		{
			if (term.group(1) != null)
			{
				moveTo(date, term.group(1).equalsIgnoreCase("B"), term.group(2).toUpperCase().charAt(0));
			}
			else
			{
				// Integer.parseInt accepts the captured leading "+" as well as "-".
				date.add(getField(term.group(4).toUpperCase().charAt(0)), Integer.parseInt(term.group(3)));
			}
		}
		return date;
	}

	/**
	 * @return the day of the date at 00:00:00.000
	 */
	public static Calendar getBeginOfDay(Date _date)
	{
		Calendar date = Calendar.getInstance();
		date.setTime(_date);
		moveTo(date, true, 'D');
		return date;
	}

	/**
	 * @return the first day of the month of the date at 00:00:00.000
	 */
	public static Calendar getBeginOfMonth(Date _date)
	{
		Calendar date = Calendar.getInstance();
		date.setTime(_date);
		moveTo(date, true, 'M');
		return date;
	}

	/**
	 * @return the last day of the month of the date at 23:59:59.999
	 */
	public static Calendar getEndOfMonth(Date _date)
	{
		Calendar date = Calendar.getInstance();
		date.setTime(_date);
		moveTo(date, false, 'M');
		return date;
	}

	/**
	 * @return the current instant
	 */
	public static Date getNow()
	{
		return new Date();
	}

	/**
	 * @return the current day at 00:00:00.000
	 */
	public static Date getToday()
	{
		return getBeginOfDay(getNow()).getTime();
	}

	/**
	 * Moves the calendar to the begin or the end of its day, week, month or year.
	 */
	protected static void moveTo(Calendar _date, boolean _begin, char _unit)
	{
		if (_unit == 'W')
		{
			// The + 7 keeps the remainder positive: with Monday first, a Sunday gives (1 - 2 + 7)
			// % 7 = 6 days into the week.
			int daysSinceFirstDay = (_date.get(Calendar.DAY_OF_WEEK) - _date.getFirstDayOfWeek() + 7) % 7;
			// Adding days rather than setting a field lets the move cross month and year
			// boundaries.
			_date.add(Calendar.DAY_OF_MONTH, _begin ? -daysSinceFirstDay : 6 - daysSinceFirstDay);
		}
		else if (_unit == 'M')
		{
			// getActualMaximum gives 28 to 31 for the month, so the end of a February stays in
			// February.
			_date.set(Calendar.DAY_OF_MONTH, _begin ? 1 : _date.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
		else if (_unit == 'Y')
		{
			_date.set(Calendar.DAY_OF_YEAR, _begin ? 1 : _date.getActualMaximum(Calendar.DAY_OF_YEAR));
		}
		// Every unit, day included, ends by setting the time of day.
		_date.set(Calendar.HOUR_OF_DAY, _begin ? 0 : 23);
		_date.set(Calendar.MINUTE, _begin ? 0 : 59);
		_date.set(Calendar.SECOND, _begin ? 0 : 59);
		_date.set(Calendar.MILLISECOND, _begin ? 0 : 999);
	}

	protected static int getField(char _unit)
	{
		switch (_unit)
		{
			case 'W': return Calendar.WEEK_OF_YEAR;
			case 'M': return Calendar.MONTH;
			case 'Y': return Calendar.YEAR;
			// Only 'D' reaches the default, since the pattern admits only D, W, M and Y.
			default: return Calendar.DAY_OF_MONTH;
		}
	}
}
