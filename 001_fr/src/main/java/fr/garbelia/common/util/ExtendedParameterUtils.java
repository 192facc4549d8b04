package fr.garbelia.common.util;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.datetime.DateTimeStyle;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.ApplicationUsers;
import com.atlassian.jira.util.ParameterUtils;
import com.opensymphony.util.TextUtils;

import fr.garbelia.logger.Logger;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Adds date, user and group lookups to Jira's ParameterUtils, returning null when nothing matches.
 */
public class ExtendedParameterUtils extends ParameterUtils {

	private static final Logger log = Logger.getLogger(ExtendedParameterUtils.class);
	/**
	 * 
	 * @param _m
	 * @param _string
	 * @param _locale
	 * @return the user date/time param, parsed as a datetime or as a date, or null if parsing fails.
	 */
	@SuppressWarnings("unchecked")
	public static Date getDateTimeParam(Map _m, String _string, Locale _locale)
	{
		String paramValue = ParameterUtils.getStringParam(_m, _string);
		return parseDatetime(paramValue,_locale);
	}

	/**
	 * Parse a DateTime string or Date string
	 * @param _paramValue
	 * @param _locale
	 * @return a datetime or a date, or null if the string is not compliant to our datetime or date format for the logged in user
	 */
	public static Date parseDatetime( String _paramValue,Locale _locale ) {
		Date date = null;
		// An unset or blank value returns null without touching the formatter.
		if (TextUtils.stringSet(_paramValue)){

			DateTimeFormatterFactory dateTimeFormatterFactory=ComponentAccessor.getComponent(DateTimeFormatterFactory.class);
			// Try to parse as a datetime

			try{
				// Dates before the epoch are thrown away and the value is then parsed as a plain
				// date.
				date = dateTimeFormatterFactory.formatter().withStyle(DateTimeStyle.DATE_TIME_PICKER).forLoggedInUser().parse(_paramValue);
				if (date.getTime() < 0)
					throw new DateTooEarlyException();
				return date;
			}
			catch (Exception e){
				log.warn("Could not parse: " + _paramValue + " into a DateTime. Try to parse as Date");
				// Try to parse as a date.
				try{
					// A failure here is only logged, so date stays as it was: null, or the
					// pre-epoch datetime if the first parse succeeded before being rejected.
					date = dateTimeFormatterFactory.formatter().withStyle(DateTimeStyle.DATE_PICKER).forLoggedInUser().parse(_paramValue);
				}
				catch (Exception e2){
					log.warn("Could not parse: " + _paramValue + " into a Date.");
				}
			}
		}
		return date;
	}
	
	
	/**
     * Returns the ApplicationUser associated with the key <em>s</em> in <em>params</em>.
     */
    public static ApplicationUser getApplicationUserParam(final Map params, final String s) {
    	
        ApplicationUser applicationUser = null;
        Object user = ParameterUtils.getUserParam(params,s);
        // Accepts either user type from the map and always returns an ApplicationUser or null.
        if ( user instanceof ApplicationUser)
        	applicationUser = (ApplicationUser) user;
        else if (user instanceof User && user !=null)
        	applicationUser = ApplicationUsers.from((User)user);
                
        return applicationUser;
    }

	public static Object getGroupOrUserParam(Map _params, String _s) {
		Object  groupOrUser = null;
		String paramValue = ParameterUtils.getStringParam(_params, _s);
		if (TextUtils.stringSet(paramValue)){
			// A user match takes precedence; the value is looked up as a group name only when no
			// user is found.
			groupOrUser = getUserParam(_params, _s);
			if(groupOrUser == null){
				groupOrUser=ComponentAccessor.getGroupManager().getGroup(paramValue);			
			}
		}
		return groupOrUser;
	}
	public static Group getGroupParam(Map _params, String _s) {
		Group  group = null;
		String paramValue = ParameterUtils.getStringParam(_params, _s);
		if (TextUtils.stringSet(paramValue)){
			group=ComponentAccessor.getGroupManager().getGroup(paramValue);
		}
		return group;
	}
}
