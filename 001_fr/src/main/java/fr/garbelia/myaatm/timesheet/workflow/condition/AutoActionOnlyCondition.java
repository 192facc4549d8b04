/*
 * Workflow condition that defers to the inherited auto-action check, but lets the transition
 * through whenever the product licence is not valid.
 */
package fr.garbelia.myaatm.timesheet.workflow.condition;

import com.garbelia.jira.workflow.condition.AbstractAutoActionOnlyCondition;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.WorkflowException;

import fr.garbelia.myaatm.product.ProductImpl;

import java.util.Map;

public class AutoActionOnlyCondition extends AbstractAutoActionOnlyCondition {

	@Override
	public boolean passesCondition(Map formVariables, Map args, PropertySet ps) throws WorkflowException {
		// Check License to process condition
		if (!ProductImpl.getInstance().isLicenseValid()) {
			// An invalid licence makes the condition pass rather than block the transition.
			return true;
		}
		
		boolean allowsAutoAction = super.passesCondition(formVariables, args, ps);
		
		return allowsAutoAction;
	}
	
}
