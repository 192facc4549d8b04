/*
 * Describes one issue with its worklogs for the REST output. The constructor copies id, key,
 * summary, issue type id and status id from a Jira Issue and takes the self URI from the caller.
 * The full type and status beans, both time-tracking beans, worklogs, allowed types and the
 * workable flag keep their defaults until their setters run.
 */
package fr.garbelia.myaatm.rest.json.beans;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.rest.json.beans.IssueTypeJsonBean;
import com.atlassian.jira.issue.fields.rest.json.beans.StatusJsonBean;

import java.net.URI;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnore;

@XmlRootElement(name = "workledIssue")
public class WorkedIssueBean {

    @XmlElement
    private Long id;

    @XmlElement
    private URI self;

    @XmlElement
    private String key;

    @XmlElement
    private String summary;

    /**
     * Copied in the constructor as an id string; the matching issueType bean is set only through
     * setIssueType.
     */
    @XmlElement
    private String issueTypeId;

    @XmlElement
    private IssueTypeJsonBean issueType;

    @XmlElement
    private String statusId;

    @XmlElement
    private StatusJsonBean status;
    
    /**
     * Primitive, so it reads false unless setWorkable(true) is called.
     */
    @XmlElement
    private boolean isWorkable;

    @XmlElement
    private TimeTrackingBean timeTracking;

    @XmlElement
    private TimeTrackingBean partialTimeTracking;
    
    /**
     * The setter stores the Iterable passed in as is; no copy is made.
     */
    @XmlElement
    private Iterable<WorklogJsonBean> worklogs;

    @XmlElement
    private Collection<Integer> allowedWorklogTypeIds;

    /**
     * The only constructor, so every instance is built from an Issue.
     */
    public WorkedIssueBean(Issue _issue, URI selfUri) {
        id = _issue.getId();
        key = _issue.getKey();
        summary = _issue.getSummary();
        issueTypeId = _issue.getIssueTypeId();
        statusId = _issue.getStatusId();
        self = selfUri;
    }

    public Iterable<WorklogJsonBean> getWorklogs() {
        return worklogs;
    }

    public void setWorklogs(Iterable<WorklogJsonBean> worklogs) {
        this.worklogs = worklogs;
    }

    public IssueTypeJsonBean getIssueType() {
        return issueType;
    }

    public void setIssueType(IssueTypeJsonBean issueType) {
        this.issueType = issueType;
    }

    public TimeTrackingBean getTimeTracking() {
        return timeTracking;
    }

    public void setTimeTracking(TimeTrackingBean timeTracking) {
        this.timeTracking = timeTracking;
    }

    public TimeTrackingBean getPartialTimeTracking() {
        return partialTimeTracking;
    }

    public void setPartialTimeTracking(TimeTrackingBean partialTimeTracking) {
        this.partialTimeTracking = partialTimeTracking;
    }

    public String getIssueTypeId() {
        return issueTypeId;
    }

    public void setIssueTypeId(String issueTypeId) {
        this.issueTypeId = issueTypeId;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public StatusJsonBean getStatus() {
        return status;
    }

    public void setStatus(StatusJsonBean status) {
        this.status = status;
    }

    @JsonIgnore
    public boolean isWorkable() {
        return isWorkable;
    }

    public void setWorkable(boolean isWorkable) {
        this.isWorkable = isWorkable;
    }

    public Collection<Integer> getAllowedWorklogTypeIds() {
        return allowedWorklogTypeIds;
    }

    public void setAllowedWorklogTypeIds(Collection<Integer> allowedWorklogTypeIds) {
        // Normalizes an empty collection to null, as LogWorkIssueContextBean's constructor does:
        // an empty list and null both end up as null, while [2, 5] is kept as given.
        this.allowedWorklogTypeIds = (allowedWorklogTypeIds != null && allowedWorklogTypeIds.isEmpty()) ? null : allowedWorklogTypeIds;
    }

}
