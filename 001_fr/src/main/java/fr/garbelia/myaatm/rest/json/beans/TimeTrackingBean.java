/*
 * Carries an issue's three time-tracking values twice, as raw seconds and as text from the
 * supplied formatter, for JAXB to write out.
 */
package fr.garbelia.myaatm.rest.json.beans;

import fr.garbelia.myaatm.rest.json.DefaultWorklogBeanFactory;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The time tracking of an issue: original estimate, remaining estimate and time spent, in seconds
 * and written by the given formatter (a null value stays null).
 */
@XmlRootElement(name = "timeTracking")
public class TimeTrackingBean {

    @XmlElement
    private String originalEstimate;

    @XmlElement
    private String remainingEstimate;

    @XmlElement
    private String timeSpent;

    @XmlElement
    private Long originalEstimateSeconds;

    @XmlElement
    private Long remainingEstimateSeconds;

    @XmlElement
    private Long timeSpentSeconds;

    /**
     * The no-argument constructor is for JAXB.
     */
    public TimeTrackingBean() {
    }

    public TimeTrackingBean(Long _originalEstimate, Long _remainingEstimate, Long _timeSpent,
                            DefaultWorklogBeanFactory.DurationFormatter _formatter) {
        // The seconds are kept exactly as passed, so a client can compute with them while the text
        // fields are for display; 7200 stays 7200 here, however the formatter writes it.
        originalEstimateSeconds = _originalEstimate;
        remainingEstimateSeconds = _remainingEstimate;
        timeSpentSeconds = _timeSpent;
        // The formatter is called even for a null value, so it has to accept null.
        originalEstimate = _formatter.format(_originalEstimate);
        remainingEstimate = _formatter.format(_remainingEstimate);
        timeSpent = _formatter.format(_timeSpent);
    }

    public String getOriginalEstimate() {
        return originalEstimate;
    }

    public String getRemainingEstimate() {
        return remainingEstimate;
    }

    public String getTimeSpent() {
        return timeSpent;
    }

    public Long getOriginalEstimateSeconds() {
        return originalEstimateSeconds;
    }

    public Long getRemainingEstimateSeconds() {
        return remainingEstimateSeconds;
    }

    public Long getTimeSpentSeconds() {
        return timeSpentSeconds;
    }
}
