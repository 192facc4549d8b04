// Stand-in for the host (Jira): the base of the action that deletes the scheme named by schemeId: doDefault shows the
// confirmation; execute deletes it once confirmed, then goes to the redirect URL.
package com.atlassian.jira.scheme;

public abstract class AbstractDeleteScheme extends AbstractSchemeAwareAction
{
    private boolean confirmed;

    @Override
    protected void doValidation()
    {
        if (getSchemeId() == null || getSchemeManager().getSchemeObject(getSchemeId()) == null)
        {
            addErrorMessage(getText("admin.errors.scheme.does.not.exist"));
        }
        else if (!confirmed)
        {
            addErrorMessage(getText("admin.errors.scheme.confirm.deletion"));
        }
    }

    @Override
    protected String doExecute() throws Exception
    {
        getSchemeManager().deleteScheme(getSchemeId());
        return getRedirect(getRedirectURL());
    }

    public void setConfirmed(boolean confirmed)
    {
        this.confirmed = confirmed;
    }
}
