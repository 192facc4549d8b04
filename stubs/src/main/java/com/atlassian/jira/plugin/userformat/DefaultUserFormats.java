// Stand-in for the host (Jira): every type shows the user's display name, escaped (the key of an
// unknown user, and nothing for none).
package com.atlassian.jira.plugin.userformat;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

import org.apache.commons.lang3.StringEscapeUtils;

public class DefaultUserFormats implements UserFormats
{
    private final UserManager userManager;

    public DefaultUserFormats(UserManager userManager)
    {
        this.userManager = userManager;
    }

    public UserFormat forType(String type)
    {
        return (userKey, id) -> {
            if (userKey == null)
            {
                return "";
            }
            ApplicationUser user = userManager.getUserByKey(userKey);
            String name = user == null ? userKey : user.getDisplayName();
            return "<span id=\"" + StringEscapeUtils.escapeHtml4(id) + "\">" + StringEscapeUtils.escapeHtml4(name) + "</span>";
        };
    }
}
