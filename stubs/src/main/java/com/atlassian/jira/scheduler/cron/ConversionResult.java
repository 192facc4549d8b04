// Stand-in for the host (Jira): the cron expression a simple schedule was converted to.
package com.atlassian.jira.scheduler.cron;

public class ConversionResult
{
    public final boolean hasLoss;
    public final String cronString;

    public ConversionResult(boolean hasLoss, String cronString)
    {
        this.hasLoss = hasLoss;
        this.cronString = cronString;
    }
}
