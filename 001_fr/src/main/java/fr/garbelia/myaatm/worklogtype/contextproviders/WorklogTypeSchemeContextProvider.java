/*
 * Supplies the context map for a Jira web fragment. Both overloads end in the same method, which
 * returns a new map holding one entry, an I18nBean under the key "i18n". Neither the user nor the
 * JiraHelper changes the map's contents, and subclasses can swap the bean by overriding
 * getI18nBean.
 */
package fr.garbelia.myaatm.worklogtype.contextproviders;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.plugin.webfragment.contextproviders.AbstractJiraContextProvider;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.ApplicationUsers;
import com.atlassian.jira.web.bean.I18nBean;

import java.util.HashMap;
import java.util.Map;

public class WorklogTypeSchemeContextProvider extends AbstractJiraContextProvider {
    protected I18nBean i18nBean;

    public Map getContextMap(User user, JiraHelper jiraHelper) {
        // Converts the Crowd user to an ApplicationUser so both overloads produce the same result.
        return getContextMap(ApplicationUsers.from(user), jiraHelper);
    }

    public Map getContextMap(ApplicationUser user, JiraHelper jiraHelper) {
        // A new map on each call, so callers can add entries without touching the map from any
        // other call.
        Map context = new HashMap();

        context.put("i18n", getI18nBean());
        return context;
    }

    /**
     * Created afresh on each call so it follows the locale of the current user.
     */
    protected I18nBean getI18nBean() {
        return new I18nBean();
    }
}
