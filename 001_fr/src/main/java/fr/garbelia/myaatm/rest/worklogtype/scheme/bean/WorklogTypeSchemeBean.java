/*
 * Carries one worklog type scheme to and from the REST resources as a JAXB-mapped bean: the
 * resource methods return it as the JSON entity and use its self URI as the response location,
 * while create and update append its expand attribute to the expand query parameter. The mapping
 * constructor fills id, self, name, description, entities and issue types, then calls init;
 * projects and operations stay null until their setters are used. The no-argument constructor
 * leaves every field null, which lets a request body be bound to it.
 */
package fr.garbelia.myaatm.rest.worklogtype.scheme.bean;

import com.atlassian.jira.issue.fields.rest.json.beans.IssueTypeJsonBean;

import fr.garbelia.common.rest.WebItemBean;
import fr.garbelia.myaatm.rest.schemes.bean.AssociatedProjectBean;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeScheme;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Rest bean used to map a {@link WorklogTypeScheme} and all entities linked to it.
 *
 */
@XmlRootElement(name = "worklogTypeScheme")
public class WorklogTypeSchemeBean
{

    /**
     * Serialized as an attribute, not an element; create and update add it after the query expand
     * value, treating null as empty, so a query value "a" with a bean value "b" gives "ab".
     */
    @XmlAttribute
    private String expand;

    @XmlElement
    private URI self;

    @XmlElement
    private Long id;

    @XmlElement
    private String name;

    @XmlElement
    private String description;

    @XmlElement
    private Map<String, IssueTypeJsonBean> issueTypes;

    @XmlElement
    private List<AssociatedProjectBean> projects;

    @XmlElement
    private List<WorklogTypeSchemeEntityBean> entities;

    @XmlElement
    private ArrayList<WebItemBean> operations;

    public WorklogTypeSchemeBean()
    {
    }

    /**
     * Stores the entity list and the issue type map by reference, so later changes to those
     * collections show in this bean; id, name and description are read once from the scheme.
     */
    public WorklogTypeSchemeBean(final WorklogTypeScheme _worklogTypeScheme,
                                 final List<WorklogTypeSchemeEntityBean> _entityBeans,
                                 final Map<String, IssueTypeJsonBean> _issueTypeByIsJsonBeans,
                                 final URI _self)
    {
        super();
        id = _worklogTypeScheme.getId();
        self = _self;
        name = _worklogTypeScheme.getName();
        description = _worklogTypeScheme.getDescription();
        entities = _entityBeans;
        issueTypes = _issueTypeByIsJsonBeans;
        init();
    }

    /**
     * Empty hook run last by the mapping constructor, after all its fields are assigned, so an
     * overriding subclass can read them.
     */
    protected void init()
    {
    }

    public String getExpand()
    {
        return expand;
    }

    public void setExpand(final String expand)
    {
        this.expand = expand;
    }

    public URI getSelf()
    {
        return self;
    }

    public void setSelf(final URI self)
    {
        this.self = self;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(final Long id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(final String _name)
    {
        this.name = _name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(final String _description)
    {
        this.description = _description;
    }

    public ArrayList<WebItemBean> getOperations()
    {
        return operations;
    }

    public void setOperations(final ArrayList<WebItemBean> _operations)
    {
        this.operations = _operations;
    }

    public List<AssociatedProjectBean> getProjects()
    {
        return projects;
    }

    public void setProjects(final List<AssociatedProjectBean> _projects)
    {
        this.projects = _projects;
    }

    public List<WorklogTypeSchemeEntityBean> getEntities()
    {
        return entities;
    }

    public void setEntities(final List<WorklogTypeSchemeEntityBean> _entities)
    {
        this.entities = _entities;
    }

    public Map<String, IssueTypeJsonBean> getIssueTypes()
    {
        return issueTypes;
    }

    public void setIssueTypes(final Map<String, IssueTypeJsonBean> _issueTypes)
    {
        this.issueTypes = _issueTypes;
    }

}
