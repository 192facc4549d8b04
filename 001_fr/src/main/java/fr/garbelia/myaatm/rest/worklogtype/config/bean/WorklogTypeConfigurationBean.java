/*
 * A JAXB bean, serialized with the root element "worklogTypeConfiguration", that carries one
 * worklog type configuration in REST responses. The full constructor copies id, name and
 * description from a WorklogTypeConfiguration, takes the self URI from the caller, and then runs
 * the init hook. Schemes, operations, worklog types and worklog type ids stay null until their
 * setters are called, so an unfilled list is omitted or left empty in the output. The no-argument
 * constructor lets JAXB build an instance before filling its fields.
 */
package fr.garbelia.myaatm.rest.worklogtype.config.bean;

import fr.garbelia.common.rest.WebItemBean;
import fr.garbelia.myaatm.rest.worklogtype.bean.WorklogTypeBean;
import fr.garbelia.myaatm.rest.worklogtype.scheme.bean.WorklogTypeSchemeBean;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeConfiguration;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "worklogTypeConfiguration")
public class WorklogTypeConfigurationBean
{

    /**
     * JAXB writes this as an XML attribute of the root element, not as a child element like the
     * other fields.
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
    private List<WorklogTypeSchemeBean> schemes;

    /**
     * Declared as ArrayList and not List, so the getter and setter require an ArrayList.
     */
    @XmlElement
    private ArrayList<WebItemBean> operations;

    @XmlElement
    private List<WorklogTypeBean> worklogTypes;
    
    @XmlElement
    private List<Integer> worklogTypeIds;

    // ////////////////////////
    // Constructors
    // ////////////////////////
    public WorklogTypeConfigurationBean()
    {
    
    }

    /**
     * The argument must not be null, because its id, name and description are read at once.
     */
    public WorklogTypeConfigurationBean(final WorklogTypeConfiguration _worklogTypeConfigurationScheme, final URI _self)
    {
        this.id = _worklogTypeConfigurationScheme.getId();
        this.self = _self;
        this.name = _worklogTypeConfigurationScheme.getName();
        this.description = _worklogTypeConfigurationScheme.getDescription();
        // init runs after the id, self, name and description have been set, so an override can
        // read them. It runs before any of the lists are given a value.
        init();
    }

    // ////////////////////////
    // Initialization
    // ////////////////////////
    protected void init()
    {
    
    }

    // ////////////////////////
    // Getter/Setter
    // ////////////////////////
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

    public void setName(final String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(final String description)
    {
        this.description = description;
    }

    public ArrayList<WebItemBean> getOperations()
    {
        return operations;
    }

    public void setOperations(final ArrayList<WebItemBean> operations)
    {
        this.operations = operations;
    }

    public List<WorklogTypeBean> getWorklogTypes()
    {
        return worklogTypes;
    }

    public void setWorklogTypes(final List<WorklogTypeBean> worklogTypes)
    {
        this.worklogTypes = worklogTypes;
    }

    public List<Integer> getWorklogTypeIds()
    {
        return worklogTypeIds;
    }

    public void setWorklogTypeIds(final List<Integer> worklogTypeIds)
    {
        this.worklogTypeIds = worklogTypeIds;
    }

    public List<WorklogTypeSchemeBean> getSchemes()
    {
        return schemes;
    }

    public void setSchemes(final List<WorklogTypeSchemeBean> _schemes)
    {
        this.schemes = _schemes;
    }

}
