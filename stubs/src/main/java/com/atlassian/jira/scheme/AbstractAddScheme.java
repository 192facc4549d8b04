// Stand-in for the host (Jira): the base of the action that adds a scheme: the name is required;
// execute creates the scheme with the scheme manager and goes to the redirect URL with its id.
package com.atlassian.jira.scheme;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractAddScheme extends AbstractSchemeAwareAction
{
    private String name;
    private String description;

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
        Scheme scheme = getSchemeManager().createSchemeObject(name, description);
        return getRedirect(getRedirectURL() + scheme.getId());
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
