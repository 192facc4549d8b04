// Stand-in for the host (Jira): the base of the actions on one of the host's schemes.
package com.atlassian.jira.scheme;

import com.atlassian.jira.web.action.JiraWebActionSupport;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

public abstract class AbstractSchemeAwareAction extends JiraWebActionSupport
{
    private Long schemeId;

    public abstract SchemeManager getSchemeManager();

    public abstract String getRedirectURL() throws GenericEntityException;

    public Long getSchemeId()
    {
        return schemeId;
    }

    public void setSchemeId(Long schemeId)
    {
        this.schemeId = schemeId;
    }

    public GenericValue getScheme() throws GenericEntityException
    {
        for (GenericValue scheme : getSchemeManager().getSchemes())
        {
            if (scheme.getLong("id").equals(schemeId))
            {
                return scheme;
            }
        }
        return null;
    }
}
