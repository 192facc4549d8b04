package fr.garbelia.myaatm.rest.json.beans;

import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Per-project log-work context: the project and the project roles of the user in it (the roles a
 * worklog of that project may be restricted to).
 */
@XmlRootElement(name = "logWorkProjectContext")
public class LogWorkProjectContextBean {

    @XmlElement
    private Long projectId;

    @XmlElement
    private Collection<Long> projectRoleIds;

    /**
     * The no-argument constructor is needed by JAXB.
     */
    public LogWorkProjectContextBean() {
    }

    public LogWorkProjectContextBean(Project _project, Collection<Long> _projectRoleIds) {
        // Neither argument may be null; a null collection makes the copy below throw.
        projectId = _project.getId();
        // Copied: the given collection may be a live view.
        projectRoleIds = new ArrayList<Long>(_projectRoleIds);
    }

    public Long getProjectId() {
        return projectId;
    }

    /**
     * Gives the copy itself, so changes made through it change this bean.
     */
    public Collection<Long> getProjectRoleIds() {
        return projectRoleIds;
    }
}
