/*
 * Represents one scheme entry that pairs an issue type with a worklog configuration and a required
 * flag, serialized by JAXB; the resources accept it as the body when adding or updating an entry
 * and return it afterwards. The mapping constructor copies the id, issue type id, configuration id
 * and required flag from the stored entity, then calls init. Both display names and operations are
 * filled only through setters, so they stay null after that constructor.
 */
package fr.garbelia.myaatm.rest.worklogtype.scheme.bean;

import fr.garbelia.common.rest.WebItemBean;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeSchemeEntity;

import java.net.URI;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "worklogTypeSchemeEntity")
public class WorklogTypeSchemeEntityBean
{

    @XmlAttribute
    private String expand;

    @XmlElement
    private URI self;

    @XmlElement
    private Long id;

    /**
     * Held as a string although the stored entity's value is converted with toString, so JSON
     * carries it as text.
     */
    @XmlElement
    private String issueTypeId;

    @XmlElement
    private String issueTypeName;

    @XmlElement
    private Long configurationId;

    /**
     * Boxed, so it can be null when unset, unlike a primitive that would default to false.
     */
    @XmlElement
    private Boolean worklogTypeRequired;

    @XmlElement
    private String configurationName;

    @XmlElement
    private ArrayList<WebItemBean> operations;

    public WorklogTypeSchemeEntityBean()
    {
    }

    /**
     * Requires a non-null issue type id on the entity, since toString is called on it directly and
     * a null would throw NullPointerException.
     */
    public WorklogTypeSchemeEntityBean(final WorklogTypeSchemeEntity _worklogTypeSchemeEntity)
    {
        id = _worklogTypeSchemeEntity.getId();
        issueTypeId = _worklogTypeSchemeEntity.getIssueTypeId().toString();
        configurationId = _worklogTypeSchemeEntity.getWorklogConfigurationId();
        worklogTypeRequired = _worklogTypeSchemeEntity.getWorklogConfigurationRequired();
        init();
    }

    /**
     * Empty hook invoked after the constructor's assignments, so an overriding subclass sees them.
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

    public Long getId()
    {
        return id;
    }

    public void setId(final Long id)
    {
        this.id = id;
    }

    public String getIssueTypeId()
    {
        return issueTypeId;
    }

    public void setIssueTypeId(final String _issueTypeId)
    {
        this.issueTypeId = _issueTypeId;
    }

    public Long getConfigurationId()
    {
        return configurationId;
    }

    public void setConfigurationId(final Long configurationId)
    {
        this.configurationId = configurationId;
    }

    public ArrayList<WebItemBean> getOperations()
    {
        return operations;
    }

    public void setOperations(final ArrayList<WebItemBean> operations)
    {
        this.operations = operations;
    }

    public String getIssueTypeName()
    {
        return issueTypeName;
    }

    public void setIssueTypeName(final String issueTypeName)
    {
        this.issueTypeName = issueTypeName;
    }

    public String getConfigurationName()
    {
        return configurationName;
    }

    public void setConfigurationName(final String configurationName)
    {
        this.configurationName = configurationName;
    }

    public Boolean getWorklogTypeRequired()
    {
        return worklogTypeRequired;
    }

    public void setWorklogTypeRequired(final Boolean worklogTypeRequired)
    {
        this.worklogTypeRequired = worklogTypeRequired;
    }

}
