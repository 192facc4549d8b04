package fr.garbelia.myaatm.workflow.validator;

import com.garbelia.jira.workflow.function.ATransitionValidator;
import com.atlassian.jira.issue.ModifiedValue;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Validator;
import com.opensymphony.workflow.WorkflowException;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.collections.map.LinkedMap;

/**
 * This transition validator checks that some standard estimate fields are correctly set.<br/>
 * It evaluates the fields "timeoriginalestimate" and "timeestimate" (JIRA field names).
 * 
 * Valid values are :
 * 	-{@link EstimateFieldsValidator#EVALUATION_NONE} ("None") : do not test 
 *  -{@link EstimateFieldsValidator#EVALUATION_NOT_NULL} ("NotNull") : test the field is not null
 *  -{@link EstimateFieldsValidator#EVALUATION_IS_NULL} ("IsNull") : test the field is null
 *  -{@link EstimateFieldsValidator#EVALUATION_IS_ZERO} ("IsZero") : test the field equals 0
 * 
 */
public class EstimateFieldsValidator extends ATransitionValidator implements Validator {
	
	public static final String EVALUATION_NONE = "None";
	public static final String EVALUATION_NOT_NULL = "NotNull";
	public static final String EVALUATION_IS_NULL = "IsNull";
	public static final String EVALUATION_IS_ZERO = "IsZero";

	@Override
	public void doValidate(Map transientVars, Map args, PropertySet ps) throws InvalidInputException, WorkflowException {

		// Iterates the two estimate fields in insertion order, so errors are reported original
		// estimate first, then remaining estimate.
		for (Iterator iterator = EstimateFieldsValidator.getEstimateFields().keySet().iterator();iterator.hasNext();) {
			String key = (String) iterator.next();
			// Every estimate field key must be present in the validator arguments; a missing key
			// gives null here and the equals call below throws.
			String evaluation = (String) args.get(key);
			if (!evaluation.equals(EVALUATION_NONE)) {
				evaluateField(key, evaluation);
			}
		}
	}
	
	/**
	 * Evaluate a given field based on the field key name and the evaluation to be done.
	 * @param _key The field key name
	 * @param _evaluation The evaluation to be done
	 */
	protected void evaluateField(String _key, String _evaluation) {

		Long timeEstimate = null;
		// A value changed during the transition takes precedence over the stored one, so the check
		// sees what the issue will hold afterwards.
		ModifiedValue mv = getModifiedField(_key);
		if (mv != null) {
			timeEstimate = (Long)mv.getNewValue();
		} else {
			// Falls back to the persisted value when the field was not modified in this
			// transition.
			timeEstimate = this.getIssue().getGenericValue().getLong(_key);
		}

		if (_evaluation.equals(EVALUATION_NOT_NULL) && timeEstimate == null) {
			this.setError(_key, this.getI18nBean().getText("myaatm.validator.message.field.required.and.not.null",_key));
		}
		if (_evaluation.equals(EVALUATION_IS_NULL) && timeEstimate != null) {
			this.setError(_key, "myaatm.validator.message.field.should.be.null");
		}
		// A null estimate fails the zero check too; only an explicit 0 passes.
		if (_evaluation.equals(EVALUATION_IS_ZERO) && (timeEstimate == null || (timeEstimate != null && timeEstimate.longValue() != 0))) {
			this.setError(_key, "myaatm.validator.message.field.should.be.zero");
		}
	}
	
	/**
	 * This method returns the 2 standard JIRA estimate field names and labels to be verified. 
	 * @return A map that contains the fields to be checked
	 */
	public static Map getEstimateFields() {
		
		// A linked map keeps the put order, which fixes the order fields are checked and shown.
		Map fields = new LinkedMap();
		fields.put("timeoriginalestimate", "issue.field.timeoriginalestimate");
		fields.put("timeestimate", "issue.field.timeestimate");
		return fields;
	}
	
	/**
	 * This method returns the 4 possible values for the evaluation of a time tracking field
	 * @return Return the 4 possible values for the evaluation of a time tracking field 
	 */
	public static Map getEstimateEvaluations() {
		
		// Keys are the values stored as validator arguments; values are message keys for labels.
		Map fields = new LinkedMap();
		fields.put(EVALUATION_NONE, "myaatm.check.estimate.field.None");
		fields.put(EVALUATION_NOT_NULL, "myaatm.check.estimate.field.NotNull");
		fields.put(EVALUATION_IS_NULL, "myaatm.check.estimate.field.IsNull");
		fields.put(EVALUATION_IS_ZERO, "myaatm.check.estimate.field.IsZero");
		return fields;
	}
}
