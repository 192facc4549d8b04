// Stand-in for the host (Atlassian core): durations written as "2w 3d 4h 30m".
package com.atlassian.core.util;

public class DateUtils
{
    public enum Duration
    {
        MINUTE(60), HOUR(60 * 60), DAY(24 * 60 * 60), WEEK(7 * 24 * 60 * 60);

        private final long seconds;

        Duration(long seconds)
        {
            this.seconds = seconds;
        }

        public long getSeconds()
        {
            return seconds;
        }
    }

    /** Whether the text is a duration: numbers, each followed by w, d, h or m, such as "1d 2h". */
    public static boolean validDuration(String duration)
    {
        return duration != null && duration.trim().matches("(\\d+\\s*[wdhm]\\s*)+");
    }

    /** The seconds as "1w 2d 3h 4m", with the given days and weeks; "0m" for none. */
    public static String getDurationStringSeconds(long seconds, long secondsPerDay, long secondsPerWeek)
    {
        StringBuilder text = new StringBuilder();
        long rest = Math.abs(seconds);
        long[] units = { secondsPerWeek, secondsPerDay, Duration.HOUR.getSeconds(), Duration.MINUTE.getSeconds() };
        String[] names = { "w", "d", "h", "m" };
        for (int i = 0; i < units.length; i++)
        {
            if (rest >= units[i])
            {
                text.append(text.length() == 0 ? "" : " ").append(rest / units[i]).append(names[i]);
                rest %= units[i];
            }
        }
        return text.length() == 0 ? "0m" : (seconds < 0 ? "-" : "") + text;
    }

    public static final long HOUR_MILLIS = 60 * 60 * 1000L;
}
