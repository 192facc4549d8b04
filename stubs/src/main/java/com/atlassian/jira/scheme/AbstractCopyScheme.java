// Stand-in for the host (Jira): the base of the action that copies the scheme named by schemeId, then goes to the
// redirect URL.
package com.atlassian.jira.scheme;

public abstract class AbstractCopyScheme extends AbstractSchemeAwareAction
{
    @Override
    protected String doExecute() throws Exception
    {
        Scheme scheme = getSchemeManager().getSchemeObject(getSchemeId());
        if (scheme == null)
        {
            addErrorMessage(getText("admin.errors.scheme.does.not.exist"));
            return ERROR;
        }
        getSchemeManager().copyScheme(scheme);
        return getRedirect(getRedirectURL());
    }
}
