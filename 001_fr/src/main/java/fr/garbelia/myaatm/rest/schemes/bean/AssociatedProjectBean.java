/*
 * Snapshot of a project's id, key and name, written by JAXB in REST answers about a scheme's
 * projects.
 */
package fr.garbelia.myaatm.rest.schemes.bean;

import com.atlassian.jira.project.Project;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A project associated with a scheme, as REST shows it.
 */
@XmlRootElement(name = "project")
public class AssociatedProjectBean
{
    @XmlElement
    private Long id;
    @XmlElement
    private String key;
    @XmlElement
    private String name;

    /**
     * Needed by JAXB.
     */
    public AssociatedProjectBean()
    {
    }

    public AssociatedProjectBean(Project _project)
    {
        // The values are read once here; later changes to the project do not reach the bean.
        id = _project.getId();
        key = _project.getKey();
        name = _project.getName();
    }

    public Long getId()
    {
        return id;
    }

    public String getKey()
    {
        return key;
    }

    public String getName()
    {
        return name;
    }
}
