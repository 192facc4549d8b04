package fr.garbelia.myaatm.issue.worklog;

import java.util.Comparator;

/**
 * Contains useful {@link java.util.Comparator}'s for comparing {@link IssueWorklog}'s
 */
public class WorklogComparators
{

    // Ascending sort by worklog's start date
    public static Comparator<IssueWorklog> AscendingWorklogStartDateComparator = getWorklogStartDateComparator(true);

    // Descending sort by worklog's start date
    public static Comparator<IssueWorklog> DescendingWorklogStartDateComparator = getWorklogStartDateComparator(false);


    /**
     * Compares by start date and flips the sign for descending order; a null start date on either
     * worklog throws NullPointerException. Equal dates give 0 either way.
     */
    protected static Comparator<IssueWorklog> getWorklogStartDateComparator(final boolean _ascending)
    {
        final Comparator<IssueWorklog> comparator = new Comparator<IssueWorklog>()
        {

            @Override
            public int compare(final IssueWorklog wl1, final IssueWorklog wl2)
            {
                // Multiplying by -1 is safe here because Date.compareTo returns only -1, 0 or 1.
                return wl1.getStartDate().compareTo(wl2.getStartDate()) * (_ascending ? 1 : -1);
            }
        };

        return comparator;
    }



}
