package fr.garbelia.common.util;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.security.xsrf.XsrfTokenGenerator;

import fr.garbelia.myaatm.web.action.HttpVariablesProxy;

/**
 * The XSRF token of the request, for the forms and actions that a response offers.
 */
public class XsrfTokenHelper {
	/**
	 * Looks the generator up on each call, so this helper holds no state and needs no injection.
	 */
	public static String generateToken(HttpVariablesProxy _httpVariablesProxy) {
		return ComponentAccessor.getComponent(XsrfTokenGenerator.class).generateToken(_httpVariablesProxy.request);
	}
}
