/*
 * Web action for editing a worklog type scheme, built on the platform's add-scheme action. execute
 * lets only system administrators reach the inherited flow and sends anyone else to the login
 * page. Text lookups that take an argument go through the I18nHelper from I18nBeanHelper, while
 * lookups by key alone use the inherited one.
 */
package fr.garbelia.myaatm.worklogtype.scheme.actions;

import com.atlassian.jira.scheme.AbstractAddScheme;
import com.atlassian.jira.scheme.SchemeManager;
import com.atlassian.jira.util.I18nHelper;

import fr.garbelia.common.util.I18nBeanHelper;
import fr.garbelia.myaatm.worklogtype.scheme.WorklogTypeSchemeManager;

import org.ofbiz.core.entity.GenericEntityException;

import webwork.action.ServletActionContext;

public class EditWorklogTypeScheme extends AbstractAddScheme
{
	private final WorklogTypeSchemeManager worklogTypeSchemeManager;
	private I18nHelper i18nBean = I18nBeanHelper.getI18nHelper();

	public EditWorklogTypeScheme(final WorklogTypeSchemeManager _worklogTypeSchemeManager)
    {
		worklogTypeSchemeManager = _worklogTypeSchemeManager;
    }

	public String getText(String key, Object o)
	{
	    return i18nBean.getText(key, o);
	}

	@Override
	public String getText(String key)
	{
	    return super.getText(key);
	}

	public SchemeManager getSchemeManager()
	{
		return null;
	}

	public String getRedirectURL() throws GenericEntityException
	{
		return "EditWorklogTypeSchemeEntities!default.jspa?schemeId=";
	}

	 @Override
	public String execute() throws Exception
	{
		if (!isSystemAdministrator()) {
			// The current request URI is passed as the login destination so the user comes back to
			// this page after signing in.
			return getRedirect("/login.jsp?os_destination=" + ServletActionContext.getRequest().getRequestURI(), true);
		}
		return super.execute();
	}
}
