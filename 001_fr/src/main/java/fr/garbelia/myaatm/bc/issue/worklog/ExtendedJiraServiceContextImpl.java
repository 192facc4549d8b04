package fr.garbelia.myaatm.bc.issue.worklog;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.I18nHelper;

import fr.garbelia.myaatm.bc.ExtendedJiraServiceContext;

/**
 * Wraps a normal and a delegated context; jiraServiceContext points at whichever is active, and
 * every getter reads from it.
 */
public class ExtendedJiraServiceContextImpl implements ExtendedJiraServiceContext
{
	private JiraServiceContextImpl	jiraServiceContext;
	private JiraServiceContextImpl	normalJiraServiceContext;
	private JiraServiceContextImpl	delegatedJiraServiceContext;
	
	/**
	 * Never assigned here.
	 */
	String							userName;
	
	/**
	 * ExtendedJiraServiceContext context used to check the permission of the normal user and create worklog for the delegated one
	 * 
	 * @param user
	 *            User that will perform the action (User used for the permission)
	 * @param errorCollection
	 *            ErrorCollection
	 * @param asUser
	 *            User used to create the worklog
	 * @throws IllegalArgumentException
	 */
	public ExtendedJiraServiceContextImpl(ApplicationUser user, ErrorCollection errorCollection, ApplicationUser asUser) throws IllegalArgumentException
	{
		this.normalJiraServiceContext = new JiraServiceContextImpl(user, errorCollection);
		this.delegatedJiraServiceContext = new JiraServiceContextImpl(asUser, errorCollection);
		// Starts in normal mode, so permission checks see the acting user until swithToDelegated
		// is called.
		this.jiraServiceContext = this.normalJiraServiceContext;
	}
	
	/**
	 * ExtendedJiraServiceContext context used to check the permission of the normal user and create worklog for the delegated one
	 * 
	 * @param user
	 *            User that will perform the action (User used for the permission)
	 * @param errorCollection
	 *            ErrorCollection
	 * @throws IllegalArgumentException
	 */
	public ExtendedJiraServiceContextImpl(ApplicationUser user, ErrorCollection errorCollection) throws IllegalArgumentException
	{
		this.normalJiraServiceContext = new JiraServiceContextImpl(user, errorCollection);
		// Without a second user both contexts share the same user, so switching changes nothing
		// and isSameUser is true.
		this.delegatedJiraServiceContext = new JiraServiceContextImpl(user, errorCollection);
		this.jiraServiceContext = this.normalJiraServiceContext;
	}
	
	/**
	 * ExtendedJiraServiceContext context used to check the permission of the normal user and create worklog for the delegated one
	 * 
	 * @param user
	 *            User that will perform the action (User used for the permission)
	 */
	public ExtendedJiraServiceContextImpl(ApplicationUser user)
	{
		this.normalJiraServiceContext = new JiraServiceContextImpl(user);
		// The delegated context reuses the normal one's error collection so errors raised in
		// either mode land in one place.
		this.delegatedJiraServiceContext = new JiraServiceContextImpl(user, this.normalJiraServiceContext.getErrorCollection());
		this.jiraServiceContext = this.normalJiraServiceContext;
	}
	
	public ExtendedJiraServiceContextImpl(ApplicationUser user, ApplicationUser asUser)
	{
		this.normalJiraServiceContext = new JiraServiceContextImpl(user);
		// Shares the error collection as above, so switching never loses errors already added.
		this.delegatedJiraServiceContext = new JiraServiceContextImpl(asUser, this.normalJiraServiceContext.getErrorCollection());
		this.jiraServiceContext = this.normalJiraServiceContext;
	}
	
	public JiraServiceContext getDelegateJiraServiceContext()
	{
		return this.delegatedJiraServiceContext;
	}
	
	public JiraServiceContext getNormalJiraServiceContext()
	{
		return this.normalJiraServiceContext;
	}
	
	/**
	 * Reads from the active context; the constructors give both contexts the same collection, so
	 * the result does not depend on the mode.
	 */
	public ErrorCollection getErrorCollection()
	{
		return this.jiraServiceContext.getErrorCollection();
	}
	
	@Override
	public I18nHelper getI18nBean()
	{
		return this.jiraServiceContext.getI18nBean();
	}
	
	@Override
	public void swithToNormal()
	{
		this.jiraServiceContext = this.normalJiraServiceContext;
	}
	
	@Override
	public void swithToDelegated()
	{
		this.jiraServiceContext = this.delegatedJiraServiceContext;
	}
	
	/**
	 * Compares by user name, not object identity. The right side is the active user, so in
	 * delegated mode this is always true; call it in normal mode to compare the two users.
	 */
	@Override
	public boolean isSameUser()
	{
		// Throws NullPointerException if either context has a null user.
		return this.delegatedJiraServiceContext.getLoggedInApplicationUser().getName().equals(this.getLoggedInUser().getName());
	}
	
	/**
	 * Same as getLoggedInApplicationUser; both follow the active mode.
	 */
	public ApplicationUser getLoggedInUser()
	{
		return this.jiraServiceContext.getLoggedInApplicationUser();
	}
	
	@Override
	public ApplicationUser getLoggedInApplicationUser()
	{
		return this.jiraServiceContext.getLoggedInApplicationUser();
	}
}
