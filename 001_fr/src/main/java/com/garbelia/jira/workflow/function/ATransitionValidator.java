package com.garbelia.jira.workflow.function;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Validator;
import com.opensymphony.workflow.WorkflowException;
import com.opensymphony.workflow.loader.DescriptorFactory;
import com.opensymphony.workflow.loader.ValidatorDescriptor;

import fr.garbelia.logger.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the transition validators. {@link #validate(Map, Map, PropertySet)} takes the issue of the
 * transition from the transient variables, runs {@link #doValidate(Map, Map, PropertySet)}, and turns
 * the errors it set into an {@link InvalidInputException}: an error on a field under the field id,
 * the others as generic errors. Messages are i18n keys (or texts already translated).
 */
public abstract class ATransitionValidator implements Validator, ITransitionValidator {

	/** The key of the issue being transitioned in the transient variables. */
	public static final String ISSUE_KEY = "issue";

	/**
	 * getClass() gives the concrete subclass, so each validator logs under its own name.
	 */
	protected final Logger log = Logger.getLogger(getClass());

	/** State of the current validation, set again by each call to validate */
	private MutableIssue issue;
	/**
	 * Field order is the order in which each field first got an error. A second error on a field
	 * replaces its message and keeps its place.
	 */
	private final Map<String, String> fieldErrors = new LinkedHashMap<String, String>();
	private final List<String> genericErrors = new ArrayList<String>();

	/** @{inheritDoc} */
	@Override
	public void validate(Map _transientVars, Map _args, PropertySet _ps) throws InvalidInputException, WorkflowException {

		// The errors and the issue live on the instance, so a previous call's errors would
		// otherwise be thrown again here.
		fieldErrors.clear();
		genericErrors.clear();
		// Set before doValidate so that getIssue() and getModifiedField see this transition's
		// issue.
		setIssue(getIssue(_transientVars));
		doValidate(_transientVars, _args, _ps);
		if (hasError()) {
			InvalidInputException invalidInputException = new InvalidInputException();
			for (Map.Entry<String, String> fieldError : fieldErrors.entrySet()) {
				invalidInputException.addError(fieldError.getKey(), fieldError.getValue());
			}
			for (String genericError : genericErrors) {
				invalidInputException.addError(genericError);
			}
			throw invalidInputException;
		}
	}

	/**
	 * The issue being transitioned, with the fields changed by the transition.
	 * 
	 * @param _transientVars The transient variables of the transition
	 * @return The issue of the transition
	 */
	public MutableIssue getIssue(Map _transientVars) {
		// Null when the transient variables hold no issue.
		return (MutableIssue) _transientVars.get(ISSUE_KEY);
	}

	public MutableIssue getIssue() {
		return this.issue;
	}

	public void setIssue(MutableIssue _issue) {
		this.issue = _issue;
	}

	/**
	 * @param _fieldId The id of a field
	 * @return The old and new values of the field if the transition changes it, else null
	 */
	public ModifiedValue getModifiedField(String _fieldId) {
		// Null both when no issue is set and when the transition leaves the field unchanged.
		return this.issue == null ? null : this.issue.getModifiedFields().get(_fieldId);
	}

	/**
	 * @return The user running the transition
	 */
	public ApplicationUser getRemoteApplicationUser() {
		return ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
	}

	public I18nHelper getI18nBean() {
		return ComponentAccessor.getJiraAuthenticationContext().getI18nHelper();
	}

	public boolean hasError() {
		return !fieldErrors.isEmpty() || !genericErrors.isEmpty();
	}

	/**
	 * Sets an error on a field; the last message set on a field is kept.
	 * 
	 * @param _field The field, or null for a generic error
	 * @param _message The i18n key or the text of the message
	 */
	public void setError(Field _field, String _message) {
		setError(_field == null ? null : _field.getId(), _message);
	}

	/**
	 * Sets an error on a field; the last message set on a field is kept.
	 * 
	 * @param _fieldId The id of the field, or null for a generic error
	 * @param _message The i18n key or the text of the message
	 */
	public void setError(String _fieldId, String _message) {
		// Translated here, in the language of the user running the transition, not when the
		// exception is thrown.
		String message = getI18nBean().getText(_message);
		if (_fieldId == null) {
			genericErrors.add(message);
		} else {
			// A field keeps only one message, while generic errors pile up.
			fieldErrors.put(_fieldId, message);
		}
	}

	/**
	 * Creates the descriptor of a validator to be put on a transition.
	 * 
	 * @param _permission The permission argument of the validator
	 * @param _className The class of the validator
	 * @return The validator descriptor
	 */
	public static ValidatorDescriptor makeDescriptor(String _permission, String _className) {

		ValidatorDescriptor descriptor = DescriptorFactory.getFactory().createValidatorDescriptor();
		// With the "class" type and the class.name argument, the workflow builds the validator
		// from that class name.
		descriptor.setType("class");
		descriptor.getArgs().put("class.name", _className);
		descriptor.getArgs().put("permission", _permission);
		return descriptor;
	}

}
