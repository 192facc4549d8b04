// Stand-in for the host (Jira): converts "from this time, every interval" into a cron expression: every n minutes
// (under an hour), every n hours at the minute of the start, or daily at the start's time; other
// intervals are rounded to these (hasLoss).
package com.atlassian.jira.scheduler.cron;

import java.util.Calendar;
import java.util.Date;

public class SimpleToCronTriggerConverter
{
    public ConversionResult convertToCronString(Date startTime, long intervalMillis)
    {
        Calendar start = Calendar.getInstance();
        start.setTime(startTime);
        int minute = start.get(Calendar.MINUTE);
        int hour = start.get(Calendar.HOUR_OF_DAY);
        long minutes = Math.max(1, intervalMillis / 60000);
        if (minutes < 60)
        {
            return new ConversionResult(60 % minutes != 0 || intervalMillis % 60000 != 0, "0 " + (minute % minutes) + "/" + minutes + " * * * ?");
        }
        long hours = minutes / 60;
        if (hours < 24)
        {
            return new ConversionResult(minutes % 60 != 0 || 24 % hours != 0, "0 " + minute + " " + (hour % hours) + "/" + hours + " * * ?");
        }
        return new ConversionResult(hours != 24 || minutes % 60 != 0, "0 " + minute + " " + hour + " * * ?");
    }
}
