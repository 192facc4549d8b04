/*
 * Workflow plugin factory for the workable-issue validator, which handles two flags: whether a
 * worklog is mandatory and whether a worklog comment is mandatory. New validators start with both
 * flags false. Existing ones have the flags read back as booleans from the descriptor arguments,
 * and form input is reduced to those two keys.
 */
package fr.garbelia.myaatm.workflow.factory;

import com.atlassian.core.util.collection.EasyList;
import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginValidatorFactory;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.ValidatorDescriptor;

import java.util.Map;

public class WorkflowWorkablePluginValidatorFactory extends
		AbstractWorkflowPluginFactory implements WorkflowPluginValidatorFactory {

	
	/**
	 * Guards the cast in the view method; any other descriptor type raises
	 * IllegalArgumentException.
	 */
	protected void assertValidatorDescriptor(AbstractDescriptor _descriptor) {
		if (!(_descriptor instanceof ValidatorDescriptor)) {
		    throw new IllegalArgumentException("Descriptor must be a ValidatorDescriptor.");
		}
	}
	
	
	@Override
	@SuppressWarnings("unused")
	protected void getVelocityParamsForEdit(Map _velocityParams,
			AbstractDescriptor _descriptor) {
		// Editing shows the stored values, the same as viewing.
		getVelocityParamsForView(_velocityParams, _descriptor);
	}

	@Override
	protected void getVelocityParamsForInput(Map _velocityParams) {
		_velocityParams.put("worklogMandatory", Boolean.FALSE);
		_velocityParams.put("worklogCommentMandatory", Boolean.FALSE);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void getVelocityParamsForView(Map _velocityParams,
			AbstractDescriptor _descriptor) {
		assertValidatorDescriptor(_descriptor);
		ValidatorDescriptor validatorDescriptor = (ValidatorDescriptor) _descriptor;
        Map args = validatorDescriptor.getArgs();
        // Boolean.valueOf treats a missing argument as false and accepts true in any letter case,
        // so "TRUE" gives true.
        _velocityParams.put("worklogMandatory", Boolean.valueOf((String) args.get("worklogMandatory")));
        _velocityParams.put("worklogCommentMandatory", Boolean.valueOf((String) args.get("worklogCommentMandatory")));
	}


	@SuppressWarnings("rawtypes")
	public 	Map getDescriptorParams(Map conditionParams) {
		// Only these two parameter names are copied into the descriptor arguments.
		return extractMultipleParams(conditionParams, EasyList.build("worklogMandatory", "worklogCommentMandatory"));
	}
	
}
