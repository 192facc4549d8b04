/*
 * Workflow condition that defers to the inherited date-reached check, but passes without
 * evaluating it while the product licence is not valid.
 */
package fr.garbelia.myaatm.timesheet.workflow.condition;

import com.garbelia.jira.workflow.condition.AbstractDateReachedCondition;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.WorkflowException;

import fr.garbelia.myaatm.product.ProductImpl;

import java.util.Map;

public class DateReachedCondition extends AbstractDateReachedCondition {

	@Override
	public boolean passesCondition(Map formVariables, Map args, PropertySet ps) throws WorkflowException {
		// Check License to process condition
		if (!ProductImpl.getInstance().isLicenseValid()) {
			// An invalid licence makes the condition pass rather than block the transition.
			return true;
		}
		
		boolean isReached = super.passesCondition(formVariables, args, ps);
		
		return isReached;
	}
	
}
