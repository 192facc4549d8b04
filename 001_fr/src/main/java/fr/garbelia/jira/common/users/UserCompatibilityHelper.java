package fr.garbelia.jira.common.users;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.ApplicationUsers;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Converts between the user types of the host's versions (application user, directory user, user
 * name).
 */
public class UserCompatibilityHelper
{
    public static ApplicationUser getLoggedInApplicationUser()
    {
        // The authentication context comes from the component accessor here.
        return getLoggedInApplicationUser(ComponentAccessor.getJiraAuthenticationContext());
    }

    public static ApplicationUser getLoggedInApplicationUser(JiraAuthenticationContext _authenticationContext)
    {
        return _authenticationContext.getLoggedInUser();
    }

    /**
     * @param _user an application user, a directory user or a user name
     * @return the application user, or null for null or an unknown name
     */
    public static ApplicationUser toApplicationUser(Object _user)
    {
        if (_user instanceof ApplicationUser)
        {
            return (ApplicationUser) _user;
        }
        if (_user instanceof User)
        {
            // Directory users are converted to application users.
            return ApplicationUsers.from((User) _user);
        }
        // Any other type, null included, falls through to null.
        if (_user instanceof String)
        {
            // A name is looked up in the user manager; an unknown name gives null.
            return ComponentAccessor.getUserManager().getUserByName((String) _user);
        }
        return null;
    }

    public static Collection<ApplicationUser> toApplicationUsers(Collection<?> _users)
    {
        Collection<ApplicationUser> applicationUsers = new ArrayList<ApplicationUser>();
        for (Object user : _users)
        {
            // Null entries are kept, so the result has the input's size and order even when some
            // elements are unknown or of other types.
            applicationUsers.add(toApplicationUser(user));
        }
        return applicationUsers;
    }

    public static User toUser(ApplicationUser _user)
    {
        // Null in gives null out.
        return _user == null ? null : _user.getDirectoryUser();
    }
}
