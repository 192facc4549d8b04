/*
 * Describes one issue for the log-work form: its id, its project id and the worklog types it
 * allows, built from a Jira Issue or filled through setters.
 */
package fr.garbelia.myaatm.rest.json.beans;

import com.atlassian.jira.issue.Issue;

import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "logWorkIssueContext")
public class LogWorkIssueContextBean {

    @XmlElement
    private Long issueId;
    
    @XmlElement
    private Long projectId;
    
    @XmlElement
    private Collection<Integer> allowedWorklogTypeIds;

    /**
     * No-arg constructor for binding frameworks that create the bean before setting its fields.
     */
    public LogWorkIssueContextBean() {
    }

    public LogWorkIssueContextBean(Issue _issue, Collection<Integer> _allowedWorklogTypeIds) {
        issueId = _issue.getId();
        projectId = _issue.getProjectId();
        // An empty collection is stored as null, the same as when none is given; the setter below
        // does not apply this rule.
        allowedWorklogTypeIds = (_allowedWorklogTypeIds != null && _allowedWorklogTypeIds.isEmpty()) ? null : _allowedWorklogTypeIds;
    }

    public Collection<Integer> getAllowedWorklogTypeIds() {
        return allowedWorklogTypeIds;
    }

    public void setAllowedWorklogTypeIds(Collection<Integer> allowedWorklogTypeIds) {
        this.allowedWorklogTypeIds = allowedWorklogTypeIds;
    }

    public Long getIssueId() {
        return issueId;
    }

    public void setIssueId(Long issueId) {
        this.issueId = issueId;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }
}
