/*
 * Holds what a log-work form needs, gathered into maps keyed by id: project and issue contexts,
 * project roles and worklog types, plus a few display settings. Each map and the type-id list is
 * created by its getter on first access, and every add method goes through that getter, so an add
 * never meets a null field. Set methods replace a whole map by reference, and later adds write
 * into that supplied map. The scalar fields and groupLevels have no default and read as null until
 * set.
 */
package fr.garbelia.myaatm.rest.json.beans;

import fr.garbelia.myaatm.rest.projectrole.bean.ProjectRoleBean;
import fr.garbelia.myaatm.rest.worklogtype.bean.WorklogTypeBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "logWorkContext")
public class LogWorkContextsBean {

    @XmlElement
    private Map<Long, LogWorkProjectContextBean> logWorkProjectContextBeans;

    @XmlElement
    private Map<Long, LogWorkIssueContextBean> logWorkIssueContextBeans;

    @XmlElement
    private Map<Long, ProjectRoleBean> projectRoles;
    
    @XmlElement
    private String dateTimePickerFormat;

    @XmlElement
    private Boolean useISO8601WeekNumbers;
    
    @XmlElement
    private Integer defaultWorklogTypeId;
    
    @XmlElement
    private Collection<String> groupLevels;

    @XmlElement
    private Map<Integer, WorklogTypeBean> worklogTypes;

    @XmlElement
    private List<Integer> worklogTypeIds;

    /**
     * A bean built by the implicit constructor returns an empty map here rather than null; the
     * issue-context and project-role getters follow the same pattern.
     */
    public Map<Long, LogWorkProjectContextBean> getLogWorkProjectContexts() {
        if (logWorkProjectContextBeans == null) {
            logWorkProjectContextBeans = new HashMap<Long, LogWorkProjectContextBean>();
        }
        return logWorkProjectContextBeans;
    }

    public void setLogWorkIssueContexts(Map<Long, LogWorkIssueContextBean> _logWorkIssueContextBeans) {
        logWorkIssueContextBeans = _logWorkIssueContextBeans;
    }

    public void addLogWorkIssueContext(LogWorkIssueContextBean _logWorkIssueContextBean) {
        // Keyed by issue id, so a second context for the same issue replaces the first.
        getLogWorkIssueContexts().put(_logWorkIssueContextBean.getIssueId(), _logWorkIssueContextBean);
    }

    public void addLogWorkIssueContexts(Collection<LogWorkIssueContextBean> _logWorkIssueContextBeans) {
        // A null collection is a no-op; each element is stored as in addLogWorkIssueContext.
        if (_logWorkIssueContextBeans != null) {
            for (LogWorkIssueContextBean logWorkIssueContextBean: _logWorkIssueContextBeans) {
                getLogWorkIssueContexts().put(logWorkIssueContextBean.getIssueId(), logWorkIssueContextBean);
            }
        }
    }

    public Map<Long, LogWorkIssueContextBean> getLogWorkIssueContexts() {
        if (logWorkIssueContextBeans == null) {
            logWorkIssueContextBeans = new HashMap<Long, LogWorkIssueContextBean>();
        }
        return logWorkIssueContextBeans;
    }

    /**
     * Stores the given map itself, so it must accept put if addLogWorkProjectContext runs later;
     * passing null lets the getter create a fresh empty map.
     */
    public void setLogWorkProjectContexts(Map<Long, LogWorkProjectContextBean> _logWorkProjectContextBeans) {
        logWorkProjectContextBeans = _logWorkProjectContextBeans;
    }

    public void addLogWorkProjectContext(LogWorkProjectContextBean _logWorkProjectContextBean) {
        getLogWorkProjectContexts().put(_logWorkProjectContextBean.getProjectId(), _logWorkProjectContextBean);
    }

    public void addLogWorkProjectContexts(Collection<LogWorkProjectContextBean> _logWorkProjectContextBeans) {
        if (_logWorkProjectContextBeans != null) {
            for (LogWorkProjectContextBean logWorkProjectContextBean: _logWorkProjectContextBeans) {
                getLogWorkProjectContexts().put(logWorkProjectContextBean.getProjectId(), logWorkProjectContextBean);
            }
        }
    }

    public Map<Long, ProjectRoleBean> getProjectRoles() {
        if (projectRoles == null) {
            projectRoles = new HashMap<Long, ProjectRoleBean>();
        }
        return projectRoles;
    }

    public void setProjectRoles(Map<Long, ProjectRoleBean> _projectRoles) {
        projectRoles = _projectRoles;
    }

    public void addProjectRole(ProjectRoleBean _projectRole) {
        // Keyed by the role's public id field; a duplicate id overwrites the earlier role.
        getProjectRoles().put(_projectRole.id, _projectRole);
    }

    public Map<Integer, WorklogTypeBean> getWorklogTypes() {
        if (worklogTypes == null) {
            // LinkedHashMap keeps insertion order, so iteration follows the order of
            // addWorklogType calls; a re-added id keeps its first position.
            worklogTypes = new LinkedHashMap<Integer, WorklogTypeBean>();
        }
        return worklogTypes;
    }

    public List<Integer> getWorklogTypeIds() {
        if (worklogTypeIds == null) {
            worklogTypeIds = new ArrayList<Integer>();
        }
        return worklogTypeIds;
    }

    /**
     * Updates map and id list together. Adding ids 3, 1, 3 gives the list [3, 1, 3] but a map of
     * two entries, the second type 3 replacing the first.
     */
    public void addWorklogType(WorklogTypeBean _worklogType) {
        getWorklogTypes().put(_worklogType.getId(), _worklogType);
        getWorklogTypeIds().add(_worklogType.getId());
    }

    /**
     * Replaces only the map; worklogTypeIds is left as it was, so the two can hold different ids
     * afterwards.
     */
    public void setWorklogTypes(Map<Integer, WorklogTypeBean> _worklogTypes) {
        worklogTypes = _worklogTypes;
    }

    public Collection<String> getGroupLevels() {
        // No lazy default here: null until setGroupLevels is called.
        return groupLevels;
    }

    public void setGroupLevels(Collection<String> groupLevels) {
        this.groupLevels = groupLevels;
    }

    public String getDateTimePickerFormat() {
        return dateTimePickerFormat;
    }

    public void setDateTimePickerFormat(String _dateTimePickerFormat) {
        this.dateTimePickerFormat = _dateTimePickerFormat;
    }

    public Boolean getUseISO8601WeekNumbers() {
        return useISO8601WeekNumbers;
    }
    
    public void setUseISO8601WeekNumbers(Boolean useISO8601WeekNumbers) {
        this.useISO8601WeekNumbers = useISO8601WeekNumbers;
    }

    public Integer getDefaultWorklogTypeId() {
        return defaultWorklogTypeId;
    }

    public void setDefaultWorklogTypeId(Integer _defaultWorklogTypeId) {
        defaultWorklogTypeId = _defaultWorklogTypeId;
    }
}
