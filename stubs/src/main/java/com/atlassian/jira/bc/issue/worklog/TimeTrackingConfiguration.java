// Stand-in for the host (Jira): the time tracking settings.
package com.atlassian.jira.bc.issue.worklog;

import com.atlassian.jira.config.properties.ApplicationProperties;

import java.math.BigDecimal;

public interface TimeTrackingConfiguration
{
    enum Mode
    {
        LEGACY, MODERN
    }

    boolean enabled();

    Mode getMode();

    BigDecimal getHoursPerDay();

    BigDecimal getDaysPerWeek();

    /**
     * The settings kept in the application properties under the host's keys; a setting left unset
     * has the host's default (enabled, modern, 8 hours a day, 5 days a week).
     */
    class PropertiesAdaptor implements TimeTrackingConfiguration
    {
        public static final String ENABLED = "jira.option.timetracking";
        public static final String LEGACY_MODE = "jira.timetracking.estimates.legacy.behaviour";
        public static final String HOURS_PER_DAY = "jira.timetracking.hours.per.day";
        public static final String DAYS_PER_WEEK = "jira.timetracking.days.per.week";

        private final ApplicationProperties applicationProperties;

        public PropertiesAdaptor(ApplicationProperties applicationProperties)
        {
            this.applicationProperties = applicationProperties;
        }

        public boolean enabled()
        {
            String value = applicationProperties.getString(ENABLED);
            return value == null || Boolean.parseBoolean(value);
        }

        public Mode getMode()
        {
            return Boolean.parseBoolean(applicationProperties.getString(LEGACY_MODE)) ? Mode.LEGACY : Mode.MODERN;
        }

        public BigDecimal getHoursPerDay()
        {
            String value = applicationProperties.getString(HOURS_PER_DAY);
            return new BigDecimal(value == null ? "8" : value);
        }

        public BigDecimal getDaysPerWeek()
        {
            String value = applicationProperties.getString(DAYS_PER_WEEK);
            return new BigDecimal(value == null ? "5" : value);
        }
    }
}
