// Stand-in for the host (Jira): one entry of a scheme (its type, the item it names, the scheme).
package com.atlassian.jira.scheme;

public class SchemeEntity
{
    private Long id;
    private final String type;
    private final Object parameter;
    private final Object entityTypeId;
    private final Object templateId;
    private Long schemeId;

    public SchemeEntity(Long id, String type, Object parameter, Object entityTypeId, Object templateId, Long schemeId)
    {
        this.id = id;
        this.type = type;
        this.parameter = parameter;
        this.entityTypeId = entityTypeId;
        this.templateId = templateId;
        this.schemeId = schemeId;
    }

    public SchemeEntity(String type, Object entityTypeId)
    {
        this(null, type, null, entityTypeId, null, null);
    }

    public Long getId()
    {
        return id;
    }

    public String getType()
    {
        return type;
    }

    public String getParameter()
    {
        return parameter == null ? null : parameter.toString();
    }

    public Object getEntityTypeId()
    {
        return entityTypeId;
    }

    public Long getSchemeId()
    {
        return schemeId;
    }
}
