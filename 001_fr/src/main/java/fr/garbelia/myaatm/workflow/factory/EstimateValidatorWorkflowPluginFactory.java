/*
 * Workflow plugin factory for the estimate-fields validator. It feeds the configuration templates
 * the estimate fields and the possible evaluations taken from EstimateFieldsValidator. It reads
 * each field's chosen evaluation back from the validator descriptor's arguments. It also turns
 * submitted form parameters into descriptor arguments keyed by field name.
 */
package fr.garbelia.myaatm.workflow.factory;

import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginValidatorFactory;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.ValidatorDescriptor;

import fr.garbelia.myaatm.workflow.validator.EstimateFieldsValidator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EstimateValidatorWorkflowPluginFactory extends AbstractWorkflowPluginFactory implements WorkflowPluginValidatorFactory {
	
	public static final String ESTIMATE_FIELDS_KEY = "estimateFields";
	public static final String EVALUATIONS_KEY = "evaluations";
	public static final String FIELD_EVALUATIONS_KEY = "fieldEvaluations";
	
	/**
	 * Lazily filled caches of the validator's field and evaluation maps; they stay null until
	 * their getters are first called.
	 */
	protected Map fields;
	protected Map evaluations;

	protected void getVelocityParamsForInput(Map velocityParams) {
		velocityParams.put(ESTIMATE_FIELDS_KEY, EstimateFieldsValidator.getEstimateFields());
		velocityParams.put(EVALUATIONS_KEY,getEstimateEvaluations());
	}
	
	protected void getVelocityParamsForEdit(Map velocityParams, AbstractDescriptor descriptor) {
		// Input parameters go in first, then the view adds fieldEvaluations, so the edit form gets
		// both the available choices and the stored selection.
		getVelocityParamsForInput(velocityParams);
        getVelocityParamsForView(velocityParams, descriptor);
    } 

    protected void getVelocityParamsForView(Map velocityParams, AbstractDescriptor descriptor) {
        Map fieldEvaluations = new HashMap();
		// Builds one entry per estimate field, mapping the field key to the evaluation stored for
		// it in the descriptor.
		for (Iterator iterator = getEstimateFields().keySet().iterator(); iterator.hasNext();){
			String key = (String) iterator.next();
			fieldEvaluations.put(key, getEstimateEvaluation(descriptor, key));
		}
		velocityParams.put(FIELD_EVALUATIONS_KEY, fieldEvaluations);
    }    

	/**
	 * Keeps only submitted parameters whose names are estimate field keys; these become the
	 * validator's arguments.
	 */
	public Map getDescriptorParams(Map _params){
    	return extractMultipleParams(_params, getEstimateFields().keySet());
    }
    
    protected String getEstimateEvaluation(AbstractDescriptor _descriptor, String _fieldName){
		if (!(_descriptor instanceof ValidatorDescriptor)) {
		    throw new IllegalArgumentException("Descriptor must be a ValidatorDescriptor.");
		}
        ValidatorDescriptor validatorDescriptor = (ValidatorDescriptor) _descriptor;
	
        Map args = validatorDescriptor.getArgs();
        // Falls back to None only when the descriptor has no arguments at all; a field missing
        // from existing arguments yields null.
        String evaluation = "None";
        if(args != null)
            evaluation = (String) args.get(_fieldName);

        return evaluation;
    }

	public Map getEstimateFields() {
		if (fields == null){
			fields = EstimateFieldsValidator.getEstimateFields();
		}
		return fields;
	}

	public Map getEstimateEvaluations() {
		if (evaluations == null){
			evaluations = EstimateFieldsValidator.getEstimateEvaluations();
		}
		return evaluations;
	}
	
	
	
}
