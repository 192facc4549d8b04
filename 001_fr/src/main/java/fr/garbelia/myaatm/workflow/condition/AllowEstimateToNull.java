/*
 * Workflow condition that lets a transition pass only when the issue bound to the workflow entry
 * has no remaining estimate, read from the stored timeestimate value.
 */
package fr.garbelia.myaatm.workflow.condition;

import com.atlassian.jira.component.ComponentAccessor;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.Condition;
import com.opensymphony.workflow.spi.WorkflowEntry;

import fr.garbelia.myaatm.product.ProductImpl;

import java.util.Map;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

public class AllowEstimateToNull implements Condition{

	@Override
	public boolean passesCondition(Map transientVars, Map args,
			PropertySet ps) {
		// Without a valid product license the check is skipped and the transition is allowed.
		if (! ProductImpl.getInstance().isLicenseValid()){
			return true;
		}
		
		WorkflowEntry entry = (WorkflowEntry) transientVars.get("entry");
		GenericValue issue = null;
		try {
			issue = ComponentAccessor.getIssueManager().getIssueByWorkflow(new Long(entry.getId()));
			Long timeEstimate = issue.getLong("timeestimate");
			// Null and zero both count as empty, so an estimate of 0 passes while 3600 fails; a
			// lookup error fails the condition.
			return (timeEstimate == null || timeEstimate.longValue() == 0);
			
		} catch (GenericEntityException e) {
			return false;
		}
		
	}

}
