package fr.garbelia.common.issue.action;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.plugin.issuetabpanel.AbstractIssueAction;
import com.atlassian.jira.plugin.issuetabpanel.IssueTabPanelModuleDescriptor;

import java.util.Date;
import java.util.Map;

/**
 * The single entry of an issue tab that renders its whole content at once: the tab's "view"
 * resource gets the parameters the tab built, and the viewer as "remoteUser".
 */
public class GenericAction extends AbstractIssueAction {
	private final User remoteUser;
	/**
	 * Kept as given, not copied, so later changes to the caller's map show in the view.
	 */
	private final Map velocityParams;

	public GenericAction(User _remoteUser, IssueTabPanelModuleDescriptor _descriptor, Map _velocityParams) {
		super(_descriptor);
		this.remoteUser = _remoteUser;
		this.velocityParams = _velocityParams;
	}

	/**
	 * The entry stands for the tab's whole view, which took place at no time of its own.
	 */
	public Date getTimePerformed() {
		// Any caller that asks this entry for a time, for example to sort entries, gets this
		// exception.
		throw new UnsupportedOperationException("A tab's whole view has no time");
	}

	/**
	 * Not repeated in the "All" tab, since it holds a whole tab.
	 */
	public boolean isDisplayActionAllTab() {
		return false;
	}

	protected void populateVelocityParams(Map _params) {
		// The tab's own parameters come first, so a tab cannot hide the viewer under the same name.
		_params.putAll(velocityParams);
		_params.put("remoteUser", remoteUser);
	}
}
