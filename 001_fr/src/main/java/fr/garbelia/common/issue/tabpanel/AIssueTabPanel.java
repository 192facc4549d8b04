/*
 * Abstract base for an issue tab panel that gives one action per issue and is shown for every
 * issue. The panel works only after init has stored the module descriptor. getActions passes that
 * descriptor into a single GenericAction, together with the Velocity parameter map built from the
 * issue. The GenericValue variant of getVelocityParameters first turns the value into an Issue
 * through the IssueFactory, then builds the same map.
 */
package fr.garbelia.common.issue.tabpanel;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.plugin.issuetabpanel.IssueAction;
import com.atlassian.jira.plugin.issuetabpanel.IssueTabPanel;
import com.atlassian.jira.plugin.issuetabpanel.IssueTabPanelModuleDescriptor;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.google.common.collect.Lists;

import fr.garbelia.common.issue.action.GenericAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.GenericValue;

public abstract class AIssueTabPanel implements IssueTabPanel{
	
	protected final IssueFactory issueFactory;
	protected final JiraAuthenticationContext authenticationContext;
	/**
	 * Not final because it is set by init after construction, so it stays null until init runs.
	 */
	protected IssueTabPanelModuleDescriptor descriptor;
	
	public AIssueTabPanel(IssueFactory _issueFactory, JiraAuthenticationContext _authenticationContext) {
		this.issueFactory        = _issueFactory;
		this.authenticationContext = _authenticationContext;
	}
	
	/**
	 * Init method
	 */
	public void init(IssueTabPanelModuleDescriptor descriptor) {
		this.descriptor = descriptor;
		
	}
	public List<IssueAction> getActions( Issue _issue,  ApplicationUser _user) 
	{		
		// The action gets the directory user of the viewer, not the ApplicationUser; an anonymous
		// viewer (null _user) gives a null directory user.
		GenericAction action = 
			new GenericAction(_user == null ? null : _user.getDirectoryUser(), getDescriptor(),getVelocityParameters(_issue));
		return Lists.newArrayList((IssueAction)action);
	}
	
	/**
	 * Both showPanel overloads return true, so the panel is offered for every issue and every
	 * user, anonymous included.
	 */
	public boolean showPanel(GenericValue _gvIssue) 
	{
		return true;
	}

	public boolean showPanel(Issue _issue, ApplicationUser _user) 
	{
		return true;
	}

	/**
	 * Puts the panel itself under "portlet", the project's GenericValue, the issue and the
	 * descriptor's i18n bean. If any step throws, for example when init has not run yet and
	 * descriptor is null, the stack trace is printed and the map is returned without the keys not
	 * yet put.
	 */
	public Map getVelocityParameters( Issue _issue) {
		Map<String,Object> params = new HashMap<String,Object>();
		try {
			params.put("portlet", this);
			params.put("project", _issue.getProjectObject().getGenericValue());
			params.put("issue", _issue);
			params.put("i18n",this.descriptor.getI18nBean());
		}catch( Exception e ) {e.printStackTrace();}
		
		return params;
	}
	public Map getVelocityParameters(GenericValue _issueGV) {
		Issue issue = issueFactory.getIssue(_issueGV);
		return getVelocityParameters(issue);
	}
	
	public IssueTabPanelModuleDescriptor getDescriptor() {
		return this.descriptor;
	}
	
	
	/**
	 * Reads the user from the authentication context at call time, which is separate from the user
	 * passed to getActions.
	 */
	public ApplicationUser getRemoteUser() {
		return this.authenticationContext.getUser();
	}
	

}
