/*
 * Wraps the worked issues together with lookup tables their ids resolve against: issue types and
 * statuses keyed by id string, worklog types by integer id, worklog statuses by name, actors by
 * string key and project roles by id. Each table is a HashMap created lazily by its getter, then
 * filled through the add methods or replaced by its setter. workedIssues and both format strings
 * have no default and stay null until set.
 */
package fr.garbelia.myaatm.rest.json.beans;

import com.atlassian.jira.issue.fields.rest.json.beans.IssueTypeJsonBean;
import com.atlassian.jira.issue.fields.rest.json.beans.StatusJsonBean;
import com.atlassian.jira.issue.fields.rest.json.beans.UserJsonBean;

import fr.garbelia.myaatm.rest.projectrole.bean.ProjectRoleBean;
import fr.garbelia.myaatm.rest.worklogtype.bean.WorklogStatusBean;
import fr.garbelia.myaatm.rest.worklogtype.bean.WorklogTypeBean;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "workledIssues")
public class WorkedIssuesBean {

	@XmlElement
	private String dateFormat;

	@XmlElement
	private String dateTimeFormat;

	@XmlElement
	private Iterable<WorkedIssueBean> workedIssues;

	@XmlElement
	private Map<String, IssueTypeJsonBean> issueTypes;

	@XmlElement
	private Map<String, StatusJsonBean> statuses;

	@XmlElement
	private Map<Integer, WorklogTypeBean> worklogTypes;

	@XmlElement
	private Map<String, WorklogStatusBean> worklogStatuses;

	@XmlElement
	private Map<String, UserJsonBean> actors;

	@XmlElement
	private Map<Long, ProjectRoleBean> projectRoles;

	/**
	 * Leaves every field null; the getters create the maps on demand.
	 */
	public WorkedIssuesBean() {
	}

	/**
	 * Routes through setWorkedIssues, which stores the Iterable as given.
	 */
	public WorkedIssuesBean(Iterable<WorkedIssueBean> _workedIssues) {
		this.setWorkedIssues(_workedIssues);
	}

	public Map<Integer, WorklogTypeBean> getWorklogTypes() {
		if (worklogTypes == null) {
			// Plain HashMap, unlike LogWorkContextsBean's LinkedHashMap, so worklog type order
			// does not follow insertion order.
			worklogTypes = new HashMap<Integer, WorklogTypeBean>();
		}
		return worklogTypes;
	}

	public void addWorklogType(WorklogTypeBean _worklogType) {
		getWorklogTypes().put(_worklogType.getId(), _worklogType);
	}

	public void setWorklogTypes(Map<Integer, WorklogTypeBean> _worklogTypes) {
		worklogTypes = _worklogTypes;
	}

	public Map<String, WorklogStatusBean> getWorklogStatuses() {
		if (worklogStatuses == null) {
			worklogStatuses = new HashMap<String, WorklogStatusBean>();
		}
		return worklogStatuses;
	}

	public void addWorklogStatus(WorklogStatusBean _worklogStatus) {
		// Keyed by the status name, not an id; two statuses with the same name leave only the last
		// one added.
		getWorklogStatuses().put(_worklogStatus.getName(), _worklogStatus);
	}

	public void setWorklogStatuses(Map<String, WorklogStatusBean> _worklogStatuses) {
		worklogStatuses = _worklogStatuses;
	}

	public Map<String, IssueTypeJsonBean> getIssueTypes() {
		if (issueTypes == null) {
			issueTypes = new HashMap<String, IssueTypeJsonBean>();
		}
		return issueTypes;
	}

	public void addIssueType(IssueTypeJsonBean _issueType) {
		// Keyed by the type bean's id, so adding the same type once per issue leaves a single
		// entry.
		getIssueTypes().put(_issueType.getId(), _issueType);
	}

	public void setIssueTypes(Map<String, IssueTypeJsonBean> _issueTypes) {
		issueTypes = _issueTypes;
	}

	public Map<String, StatusJsonBean> getStatuses() {
		if (statuses == null) {
			statuses = new HashMap<String, StatusJsonBean>();
		}
		return statuses;
	}

	/**
	 * Despite the plural name it adds one status, keyed by its id(); a repeated id replaces the
	 * earlier entry.
	 */
	public void addStatuses(StatusJsonBean _status) {
		getStatuses().put(_status.id(), _status);
	}

	public void setStatuses(Map<String, StatusJsonBean> _statuses) {
		statuses = _statuses;
	}

	public Iterable<WorkedIssueBean> getWorkedIssues() {
		// Returns null unless the one-argument constructor or setWorkedIssues supplied a value.
		return workedIssues;
	}

	public void setWorkedIssues(Iterable<WorkedIssueBean> workedIssues) {
		this.workedIssues = workedIssues;
	}

	public Map<String, UserJsonBean> getActors() {
		if (actors == null) {
			// Actors have no add method; entries go in through the map this getter returns or
			// through setActors.
			actors = new HashMap<String, UserJsonBean>();
		}
		return actors;
	}

	public void setActors(Map<String, UserJsonBean> actors) {
		this.actors = actors;
	}

	public Map<Long, ProjectRoleBean> getProjectRoles() {
		if (projectRoles == null) {
			projectRoles = new HashMap<Long, ProjectRoleBean>();
		}
		return projectRoles;
	}

	public void setProjectRoles(Map<Long, ProjectRoleBean> projectRoles) {
		this.projectRoles = projectRoles;
	}

	public void addProjectRole(ProjectRoleBean _projectRole) {
		// Keyed by the role's public id field, as in LogWorkContextsBean.
		getProjectRoles().put(_projectRole.id, _projectRole);
	}

	public String getDateTimeFormat() {
		return dateTimeFormat;
	}

	public void setDateTimeFormat(String dateTimeFormat) {
		this.dateTimeFormat = dateTimeFormat;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

}
