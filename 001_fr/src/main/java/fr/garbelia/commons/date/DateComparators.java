package fr.garbelia.commons.date;

import java.util.Comparator;
import java.util.Date;

/**
 * Contains useful {@link java.util.Comparator}'s for comparing {@link Date}'s
 */
public class DateComparators
{
	// Ascending sort of dates, the oldest first
	public static Comparator<Date> AscendingDateComparator = new Comparator<Date>()
	{
		@Override
		public int compare(final Date _date1, final Date _date2)
		{
			// Neither date may be null: compareTo on a null first date throws
			// NullPointerException.
			return _date1.compareTo(_date2);
		}
	};
}
