/*
 * Checks the time-tracking duration helper and the relative-date tools without any host. helper()
 * builds the duration helper from application properties that hold the hours per day and days per
 * week. date() builds Monday-first calendars with exact milliseconds, so results can be compared
 * by getTime(). Duration strings are parsed to seconds from those two settings and formatted back.
 * Relative-date expressions are validated, then applied to a base calendar that must come back
 * unchanged.
 */
package fr.garbelia.commons.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import com.atlassian.jira.config.properties.ApplicationPropertiesImpl;

import org.junit.Test;

public class DateHelpersTest
{
	private static DateUtilsHelper helper(String _hoursPerDay, String _daysPerWeek)
	{
		ApplicationPropertiesImpl properties = new ApplicationPropertiesImpl();
		// With both values null the helper counts 24-hour days and 7-day weeks, as the check 1w =
		// 7 * 86400 shows.
		properties.setString("jira.timetracking.hours.per.day", _hoursPerDay);
		properties.setString("jira.timetracking.days.per.week", _daysPerWeek);
		return new DateUtilsHelper(properties);
	}

	private static Calendar date(int _year, int _month, int _day, int _hour, int _minute, int _second, int _millis)
	{
		Calendar date = new GregorianCalendar(_year, _month, _day, _hour, _minute, _second);
		// Setting the milliseconds lets expectations end at .999, the last instant of a day or a
		// month.
		date.set(Calendar.MILLISECOND, _millis);
		// With Monday-first weeks, BOW on the Wednesday fixture lands on the Monday two days
		// earlier.
		date.setFirstDayOfWeek(Calendar.MONDAY);
		return date;
	}

	@Test
	public void durationsFollowTheTimeTrackingConfiguration()
	{
		DateUtilsHelper workDays = helper("8", "5");
		// With 8-hour days, 1d 2h is 8 * 3600 + 2 * 3600 = 36000 seconds. -3h gives 10800,
		// dropping the sign, and units are case-insensitive: 1H30M is 5400.
		assertEquals(36000L, workDays.getDuration("1d 2h"));
		assertEquals(5 * 28800L + 2 * 28800L + 3 * 3600L + 1800L, workDays.getDuration("1w 2d 3h 30m"));
		assertEquals(10800L, workDays.getDuration("-3h"));
		assertEquals(5400L, workDays.getDuration("1H30M"));
		// Formatting uses the same day length: 30600 = 28800 + 1800 gives 1d 30m, and zero prints
		// as 0m.
		assertEquals("1d 30m", workDays.getShortPrettyDuration(30600L));
		assertEquals("1w 2d 3h 30m", workDays.getShortPrettyDuration(workDays.getDuration("1w 2d 3h 30m")));
		assertEquals("0m", workDays.getShortPrettyDuration(0L));
		assertEquals(7 * 86400L, helper(null, null).getDuration("1w"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void anInvalidDurationIsRefused()
	{
		helper("8", "5").getDuration("3 hours");
	}

	@Test
	public void durationInSecondCountsCalendarDaysOrFallsBack()
	{
		DateUtilsHelper workDays = helper("8", "5");
		// Unlike getDuration, this counts calendar days of 86400 seconds whatever the
		// hours-per-day setting, so 10d is 864000. Unparseable or null input returns the given
		// default.
		assertEquals(86400L, workDays.getDurationInSecond("1d", 5L));
		assertEquals(864000L, workDays.getDurationInSecond("10d", 5L));
		assertEquals(5L, workDays.getDurationInSecond("yesterday", 5L));
		assertEquals(86400L, workDays.getDurationInSecond(null, 86400L));
	}

	@Test
	public void durationsAreFormattedByUnitType()
	{
		DateUtilsHelper workDays = helper("7.5", "5");
		// With 7.5-hour days (27000 s), type 1 gives decimal days: 40500 / 27000 = 1.5d. Type 2
		// gives the short form: 28800 = 27000 + 1800 gives 1d 30m. Type 3 gives decimal hours:
		// 40500 / 3600 = 11.25h. A null duration gives an empty string.
		assertEquals("1.5d", workDays.getFormatedDuration("1", 40500L));
		assertEquals("1d 30m", workDays.getFormatedDuration("2", Long.valueOf(28800L)));
		assertEquals("11.25h", workDays.getFormatedDuration("3", 40500L));
		assertEquals("", workDays.getFormatedDuration("2", (Long) null));
	}

	@Test
	public void relativeDatesAreValidatedAndApplied()
	{
		// An offset needs a sign, a count and a unit, and may stand before or after an anchor such
		// as BOM or EOM with no space between them. D, W and M are accepted as units and H is not;
		// lowercase is accepted.
		for (String valid : Arrays.asList("BOW", "+1W", "-1W", "BOM-1M", "-1MEOM", "eod", "+10D"))
		{
			assertTrue(valid, RelativeDatetools.isValidRelativeDate(valid));
		}
		for (String invalid : Arrays.asList("1W", "", "BOX", "+W", "+1H", "BOW +1W", "today"))
		{
			assertFalse(invalid, RelativeDatetools.isValidRelativeDate(invalid));
		}
		assertFalse(RelativeDatetools.isValidRelativeDate(null));

		Calendar wednesday = date(2024, Calendar.MAY, 15, 10, 30, 0, 0);
		Calendar beginOfWeek = RelativeDatetools.parseRelativeDate("BOW", wednesday);
		assertEquals(date(2024, Calendar.MAY, 13, 0, 0, 0, 0).getTime(), beginOfWeek.getTime());
		// Week offsets keep the time of day of their base, so a week after or before the Monday
		// midnight is again a Monday midnight.
		assertEquals(date(2024, Calendar.MAY, 20, 0, 0, 0, 0).getTime(), RelativeDatetools.parseRelativeDate("+1W", beginOfWeek).getTime());
		assertEquals(date(2024, Calendar.MAY, 6, 0, 0, 0, 0).getTime(), RelativeDatetools.parseRelativeDate("-1W", beginOfWeek).getTime());
		// From a mid-month Wednesday, BOM-1M is the first instant of the previous month and -1MEOM
		// is that month's last millisecond. The last assertion shows that parsing leaves the base
		// calendar as it was.
		assertEquals(date(2024, Calendar.APRIL, 1, 0, 0, 0, 0).getTime(), RelativeDatetools.parseRelativeDate("BOM-1M", wednesday).getTime());
		assertEquals(date(2024, Calendar.APRIL, 30, 23, 59, 59, 999).getTime(), RelativeDatetools.parseRelativeDate("-1MEOM", wednesday).getTime());
		assertEquals(date(2024, Calendar.MAY, 15, 10, 30, 0, 0).getTime(), wednesday.getTime());
	}

	@Test(expected = IllegalArgumentException.class)
	public void anInvalidRelativeDateIsRefused()
	{
		// The one-argument form also throws for an expression that fails validation.
		RelativeDatetools.parseRelativeDate("next week");
	}

	@Test
	public void daysAndMonthsHaveABeginAndAnEnd()
	{
		// In a leap year February ends on the 29th, so the end of the month is that day at
		// 23:59:59.999.
		Date leapDay = date(2024, Calendar.FEBRUARY, 29, 14, 5, 0, 0).getTime();
		assertEquals(date(2024, Calendar.FEBRUARY, 29, 0, 0, 0, 0).getTime(), RelativeDatetools.getBeginOfDay(leapDay).getTime());
		assertEquals(date(2024, Calendar.FEBRUARY, 1, 0, 0, 0, 0).getTime(), RelativeDatetools.getBeginOfMonth(leapDay).getTime());
		assertEquals(date(2024, Calendar.FEBRUARY, 29, 23, 59, 59, 999).getTime(), RelativeDatetools.getEndOfMonth(leapDay).getTime());
		assertEquals(RelativeDatetools.getBeginOfDay(new Date()).getTime(), RelativeDatetools.getToday());

		Date now = RelativeDatetools.getNow();
		List<Date> dates = new ArrayList<Date>(Arrays.asList(now, leapDay, new Date(0L)));
		// The ascending comparator puts the epoch first and the current time last.
		Collections.sort(dates, DateComparators.AscendingDateComparator);
		assertEquals(Arrays.asList(new Date(0L), leapDay, now), dates);
	}
}
