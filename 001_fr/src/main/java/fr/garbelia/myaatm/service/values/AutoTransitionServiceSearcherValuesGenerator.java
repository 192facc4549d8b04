/*
 * Supplies the choices for a configurable user field: getValues collects the logged-in user and
 * the default searcher user stored in plugin settings, and returns them as a map from user key to
 * display name. The helpers it uses are fetched from the component accessor once, when the class
 * loads, and are shared by all instances.
 */
package fr.garbelia.myaatm.service.values;

import com.garbelia.jira.plugin.settings.managers.SettingsAccessor;
import com.atlassian.configurable.ValuesGenerator;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;

import fr.garbelia.jira.common.users.UserCompatibilityHelper;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.settings.SettingsKeys;

import java.util.Map;
import java.util.TreeMap;

public class AutoTransitionServiceSearcherValuesGenerator implements ValuesGenerator
{
    @SuppressWarnings("unused")
    protected static final Logger log = Logger.getLogger(AutoTransitionServiceSearcherValuesGenerator.class);
    
    protected static ApplicationProperties applicationProperties = ComponentAccessor.getApplicationProperties();
    protected static SettingsAccessor settingsAccessor = ComponentAccessor.getOSGiComponentInstanceOfType(SettingsAccessor.class);  
    protected static UserManager userManager = ComponentAccessor.getUserManager();

    
    /**
     * The parameters are not read. The TreeMap keeps entries sorted by user key; if the logged-in
     * user is also the default searcher, the second put replaces the first with the same name,
     * leaving one entry, and when neither user exists the map is empty.
     */
    public Map getValues( Map _parameters )
    {
        Map<String, String> values = new TreeMap<String, String>();
        appendUser( values, getRemoteUser() );
        appendUser( values, getDefaultSearcher() );
        return values;
    }
    
    /**
     * A null user adds nothing, so an anonymous caller or an unset setting just shortens the list.
     */
    protected void appendUser( final Map<String, String> _values, final ApplicationUser _user )
    {
        if ( _user != null )
        {
            _values.put( _user.getKey(), _user.getDisplayName() );
        }
    }
    
    protected ApplicationUser getRemoteUser()
    {
        JiraAuthenticationContext authenticationContext = ComponentAccessor.getJiraAuthenticationContext();
        return UserCompatibilityHelper.toApplicationUser(authenticationContext.getLoggedInUser());
    }

    protected ApplicationUser getDefaultSearcher()
    {
        ApplicationUser defaultSearcherUser = settingsAccessor.getApplicationUser(SettingsKeys.DEFAULT_AUTO_TRANSITION_SERVICE_SEARCHER_USER);
        return defaultSearcherUser;
    }
}
