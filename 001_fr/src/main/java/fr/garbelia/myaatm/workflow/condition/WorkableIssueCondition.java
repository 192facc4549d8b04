/*
 * Workflow condition that resolves the issue of the current workflow entry and the calling user.
 * It then lets the worklog service decide whether that user may work on that issue.
 */
package fr.garbelia.myaatm.workflow.condition;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.workflow.condition.AbstractJiraCondition;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.spi.WorkflowEntry;

import fr.garbelia.myaatm.bc.issue.worklog.MinyaaWorklogService;
import fr.garbelia.myaatm.product.ProductImpl;

import java.util.Map;

import org.ofbiz.core.entity.GenericValue;

public class WorkableIssueCondition extends AbstractJiraCondition{

	protected final MinyaaWorklogService minyaaWorklogService;
	
	
	public WorkableIssueCondition(MinyaaWorklogService minyaaWorklogService) {
		super();
		this.minyaaWorklogService = minyaaWorklogService;
	}

	@Override
	public boolean passesCondition(Map transientVars, Map args,
			PropertySet ps) {

		// When the license is not valid, the permission check is bypassed and the transition
		// passes.
		if(!ProductImpl.getInstance().isLicenseValid()){
			return true;
		}
		WorkflowEntry entry = (WorkflowEntry) transientVars.get("entry");
		ApplicationUser user = this.getCallerUser(transientVars, args);
		GenericValue issue = null;
		try {
			issue = ComponentAccessor.getIssueManager().getIssueByWorkflow(new Long(entry.getId()));
			return minyaaWorklogService.isHasWorkPermission(issue, user);
		} catch (Exception e) {
			return false;
		}
	}
}
