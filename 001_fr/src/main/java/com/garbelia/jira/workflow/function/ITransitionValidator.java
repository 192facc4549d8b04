package com.garbelia.jira.workflow.function;

import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.WorkflowException;

import java.util.Map;

/**
 * A transition validator whose checks run once the issue of the transition is known.
 */
public interface ITransitionValidator {

	/**
	 * Checks the transition; the errors found are set on the validator (see {@link ATransitionValidator#setError(String, String)}).
	 * 
	 * @param _transientVars The transient variables of the transition
	 * @param _args The arguments of the validator in the workflow
	 * @param _ps The property set of the workflow entry
	 */
	public void doValidate(Map _transientVars, Map _args, PropertySet _ps) throws InvalidInputException, WorkflowException;

}
