/*
 * Resolves one named request parameter to either a Jira user or a group, once, in the constructor,
 * and then answers queries about that result. The constructor stores the group manager, parameter
 * map and field name, then evaluates the parameter at once, so the result stays fixed for the
 * object's life. A user match wins, because the group is looked up only when no user is found, so
 * at most one of the two is set. Group members can be listed by name or by key, and a static
 * helper turns a key, user name or group name into display text.
 */
package fr.garbelia.jira.report.core.util;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.ParameterUtils;
import com.opensymphony.util.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GroupOrUser
{
	private GroupManager groupManager = null;

	private Map reqParams = null;

	private String field = null;

	private ApplicationUser userParam = null;

	private Group groupParam = null;


	public GroupOrUser(final GroupManager _groupManager, final Map _reqParams,
			final String _field)
	{
		groupManager = _groupManager;

		reqParams = _reqParams;

		field = _field;

		evaluateParam();
	}

	private void evaluateParam()
	{
		userParam = ParameterUtils.getUserParam(reqParams, field);

		// The group lookup reads the same parameter value, used this time as a group name.
		if (userParam == null)
		{
			groupParam = getGroupParam(reqParams, field);
		}
	}

	private Group getGroupParam(final Map _params,
			final String _s)
	{
		Group group = null;
		final String paramValue = ParameterUtils.getStringParam(_params, _s);
		// A missing or blank value skips the lookup, so the group stays null.
		if (TextUtils.stringSet(paramValue))
		{
			group = groupManager.getGroup(paramValue);
		}

		return group;
	}

	public String getUserKey()
	{
		String key = null;
		if (userParam != null)
		{
			key = userParam.getKey();
		}

		return key;
	}

	public List getUserNameList()
	{
		final List userNameList = new ArrayList();
		// With no group, including when the parameter resolved to a user, the result is an empty
		// list; null members are skipped.
		if (groupParam != null)
		{
			final Iterator<ApplicationUser> iterator = groupManager.getUsersInGroup(groupParam).iterator();
			while (iterator.hasNext())
			{
			    final ApplicationUser applicationUser = iterator.next();
				if (applicationUser != null)
				{
					userNameList.add(applicationUser.getName());
				}
			}
		}
		return userNameList;
	}

	public List getUserKeyList()
	{
		final List userKeyList = new ArrayList();
		if (groupParam != null)
		{
			final Iterator<ApplicationUser> iterator = groupManager.getUsersInGroup(groupParam).iterator();
			while (iterator.hasNext())
			{
			    final ApplicationUser applicationUser = iterator.next();
				if (applicationUser != null)
				{
					userKeyList.add(applicationUser.getKey());
				}
			}
		}
		return userKeyList;
	}

	public static String getDisplayName(final UserManager _userManager,
			final String _name)
	{
		String displayName = "";
		// Null or empty input returns an empty string; "".endsWith(_name) is true only when _name
		// is empty.
		if ((_name == null) || ("".endsWith(_name)))
		{
			return displayName;
		}

		// Tries the value as a user key, then as a user name, then as a group name; an exception
		// from either user step moves to the next one, and an exception from the group step
		// reaches the caller.
		try
		{
			displayName = _userManager.getUserByKey(_name).getDisplayName();
		}
		catch (final Exception e1)
		{
			try
			{
				displayName = _userManager.getUserByName(_name)
						.getDisplayName();
			}
			catch (final Exception e2)
			{
				displayName = _userManager.getGroup(_name).getName();
			}
		}

		return displayName;
	}

	public boolean isUser()
	{
		return userParam != null;
	}

	public ApplicationUser getUserParam()
	{
		return userParam;
	}

	public Group getGroupParam()
	{
		return groupParam;
	}
}
