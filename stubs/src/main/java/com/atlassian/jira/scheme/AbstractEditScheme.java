// Stand-in for the host (Jira): the base of the action that renames a scheme: doDefault loads the scheme named by
// schemeId, execute stores the new name and description and goes to the redirect URL.
package com.atlassian.jira.scheme;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractEditScheme extends AbstractSchemeAwareAction
{
    private String name;
    private String description;

    @Override
    public String doDefault() throws Exception
    {
        Scheme scheme = getSchemeManager().getSchemeObject(getSchemeId());
        if (scheme == null)
        {
            addErrorMessage(getText("admin.errors.scheme.does.not.exist"));
            return ERROR;
        }
        name = scheme.getName();
        description = scheme.getDescription();
        return INPUT;
    }

    @Override
    protected void doValidation()
    {
        if (StringUtils.isBlank(name))
        {
            addError("name", getText("admin.errors.specify.a.name.for.this.scheme"));
        }
    }

    @Override
    protected String doExecute() throws Exception
    {
        Scheme scheme = getSchemeManager().getSchemeObject(getSchemeId());
        getSchemeManager().updateScheme(new Scheme(scheme.getId(), scheme.getType(), name, description));
        return getRedirect(getRedirectURL());
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
}
