package fr.garbelia.myaatm.gadgets.values;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.I18nBean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attributes that the log-work gadget can sort the worked issues by: label (in the language
 * of the user given under "User") to attribute.
 */
public class SortingPortletValuesGenerator {
    /**
     * The order here is the order of the options, kept by the linked map.
     */
    private static final String[] ATTRIBUTES = { "issueKey", "issuePriority", "issueStatus", "issueType" };

    public Map<String, String> getOptions(Map _params) {
        I18nBean i18nBean = new I18nBean((ApplicationUser) _params.get("User"));
        Map<String, String> options = new LinkedHashMap<String, String>();
        for (String attribute : ATTRIBUTES) {
            // The label is the key, so two attributes with the same translated label would keep
            // only the last.
            options.put(i18nBean.getText("gadget.worklog.sortBy." + attribute), attribute);
        }
        return options;
    }
}
