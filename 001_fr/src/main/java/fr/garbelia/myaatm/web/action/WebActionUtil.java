package fr.garbelia.myaatm.web.action;

import com.atlassian.jira.web.ExecutingHttpRequest;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.seraph.util.RedirectUtils;

import javax.servlet.http.HttpServletRequest;

public class WebActionUtil {

    /**
     * Return correct login url from jira.WebActionSupport that can be injected
     * @param _webAction
     * @return
     */
    public static String getLoginUrl(JiraWebActionSupport _webAction) {
        String loginUrl = null;

        if (_webAction.getLoggedInUser() == null) {
            // No logged in user: use the currently executing request
            HttpServletRequest request = ExecutingHttpRequest.get();
            loginUrl = RedirectUtils.getLoginUrl(request);
        } else {
            loginUrl = RedirectUtils.getLoginUrl(_webAction.getHttpRequest());
        }

        return loginUrl;
    }

}
