/*
 * Workflow condition that passes exactly when the remaining-estimate condition it extends fails,
 * so it inverts every result, including the license and error cases.
 */
package fr.garbelia.myaatm.workflow.condition;

import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.Condition;

import java.util.Map;

public class AllowEstimateNotNull extends AllowEstimateToNull implements Condition{
	
	@Override
	public boolean passesCondition(Map transientVars, Map args, PropertySet ps) {
		return ! super.passesCondition(transientVars, args, ps);
	}

}
