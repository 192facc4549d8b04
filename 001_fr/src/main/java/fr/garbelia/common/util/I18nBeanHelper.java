/*
 * Builds a new I18nBean for the currently logged-in user on every call, returned as an I18nHelper.
 */
package fr.garbelia.common.util;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.web.bean.I18nBean;

public class I18nBeanHelper
{

	
	public static I18nHelper getI18nHelper() {		
			I18nBean i18nBean =  new I18nBean(ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser());
			return  i18nBean;
	}
}
