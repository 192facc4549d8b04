/*
 * Serves the time-tracking help popup by reusing the Jira base action unchanged. The only
 * differences are that it is given the extended worklog service and that it answers only GET
 * requests.
 */
package fr.garbelia.myaatm.web.action.popups;

import com.atlassian.annotations.security.LicensedOnly;
import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.web.action.popups.ShowTimeTrackingHelp;

import fr.garbelia.myaatm.bc.issue.worklog.ExtendedWorklogService;

@LicensedOnly
public class ShowExtendedTimeTrackingHelp extends ShowTimeTrackingHelp{
	
	private static final long serialVersionUID = 1L;

	public ShowExtendedTimeTrackingHelp(ApplicationProperties applicationProperties,
			ExtendedWorklogService extendedWorklogService, IssueService issueService) {
		super(applicationProperties, extendedWorklogService, issueService);
	}

	/**
	 * Overridden only to attach the GET-only restriction; the result comes entirely from the
	 * parent's doExecute.
	 */
	@Override
	@SupportedMethods({RequestMethod.GET})
    protected String doExecute() throws Exception
    {
        return super.doExecute();
    }
	
}
