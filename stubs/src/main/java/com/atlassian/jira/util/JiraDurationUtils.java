// Stand-in for the host (Jira): reads and writes durations such as "1w 2d 3h 30m", with the days
// and weeks of the time tracking settings; a bare number is minutes (the host's default unit).
package com.atlassian.jira.util;

import com.atlassian.core.util.DateUtils;
import com.atlassian.jira.bc.issue.worklog.TimeTrackingConfiguration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JiraDurationUtils
{
    private static final Pattern PART = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*([wdhm]?)");

    private final TimeTrackingConfiguration timeTrackingConfiguration;

    public JiraDurationUtils(TimeTrackingConfiguration timeTrackingConfiguration)
    {
        this.timeTrackingConfiguration = timeTrackingConfiguration;
    }

    /** The duration's seconds. */
    public Long parseDuration(String duration, Locale locale) throws InvalidDurationException
    {
        String text = duration == null ? "" : duration.trim().toLowerCase(Locale.ENGLISH);
        if (text.isEmpty())
        {
            throw new InvalidDurationException("No duration");
        }
        Matcher matcher = PART.matcher(text);
        BigDecimal seconds = BigDecimal.ZERO;
        int end = 0;
        while (matcher.find())
        {
            if (!text.substring(end, matcher.start()).trim().isEmpty())
            {
                throw new InvalidDurationException("Invalid duration: " + duration);
            }
            seconds = seconds.add(new BigDecimal(matcher.group(1)).multiply(BigDecimal.valueOf(unitSeconds(matcher.group(2)))));
            end = matcher.end();
        }
        if (end == 0 || !text.substring(end).trim().isEmpty())
        {
            throw new InvalidDurationException("Invalid duration: " + duration);
        }
        return seconds.longValue();
    }

    /** As "2 days, 3 hours, 30 minutes". */
    public String getFormattedDuration(Long seconds)
    {
        return getFormattedDuration(seconds, Locale.ENGLISH);
    }

    /**
     * The locale is ignored here and the text is always English, where Jira translates the unit
     * names.
     */
    public String getFormattedDuration(Long seconds, Locale locale)
    {
        if (seconds == null)
        {
            return "";
        }
        String[] units = { " week", " day", " hour", " minute" };
        long[] sizes = { unitSeconds("w"), unitSeconds("d"), unitSeconds("h"), unitSeconds("m") };
        long rest = seconds;
        List<String> parts = new ArrayList<String>();
        for (int i = 0; i < sizes.length; i++)
        {
            long count = rest / sizes[i];
            rest = rest % sizes[i];
            if (count > 0)
            {
                parts.add(count + units[i] + (count > 1 ? "s" : ""));
            }
        }
        return parts.isEmpty() ? "0 minutes" : String.join(", ", parts);
    }

    /** As "2d 3h 30m". */
    public String getShortFormattedDuration(Long seconds)
    {
        return seconds == null ? "" : DateUtils.getDurationStringSeconds(seconds, unitSeconds("d"), unitSeconds("w"));
    }

    private long unitSeconds(String unit)
    {
        long hour = 3600;
        long day = timeTrackingConfiguration.getHoursPerDay().multiply(BigDecimal.valueOf(hour)).longValue();
        switch (unit)
        {
            case "w":
                return timeTrackingConfiguration.getDaysPerWeek().multiply(BigDecimal.valueOf(day)).longValue();
            case "d":
                return day;
            case "h":
                return hour;
            default:
                return 60;
        }
    }
}
