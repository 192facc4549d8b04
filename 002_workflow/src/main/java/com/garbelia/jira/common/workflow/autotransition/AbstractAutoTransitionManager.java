/*
 * Picks and runs automatic workflow transitions on Jira issues. getAutoTransitionActions keeps the
 * issue's available actions whose "allow.auto.transition" meta attribute reads as true, and
 * performAutoTransition acts only when exactly one such action exists. tryAutoTransition builds
 * transition parameters and hands them to tryTransition. The parameters are an optional comment
 * built from a MessageFormat template, plus field defaults taken from "auto.transition." meta
 * attributes. tryTransition loads a fresh WorkflowTransitionUtilAddOnImpl, validates the action
 * and then progresses it with issue indexing switched on. The flag-based methods apply the same
 * meta-attribute test, but under a key the caller chooses.
 */
package com.garbelia.jira.common.workflow.autotransition;

import com.garbelia.jira.common.workflow.WorkflowTransitionUtilAddOnImpl;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.component.pico.ComponentManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.ImportUtils;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.jira.workflow.IssueWorkflowManager;
import com.opensymphony.workflow.loader.ActionDescriptor;

import fr.garbelia.logger.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AbstractAutoTransitionManager implements AutoTransitionManager{
	
	protected static final Logger log = Logger.getLogger(AbstractAutoTransitionManager.class);
	
	/**
	 * Resolved once, when the instance is created. issueManager, by contrast, stays null until
	 * getIssueManager fills it, so that field should be read through the getter.
	 */
	protected IssueWorkflowManager issueWorkflowManager = ComponentAccessor.getOSGiComponentInstanceOfType(IssueWorkflowManager.class) ;
	protected IssueManager issueManager ;
	
	@Override
	public boolean performAutoTransition(Issue _issue) {
		boolean transitionPerformed = false ;
		
		List<ActionDescriptor> autoTransitionActions = getAutoTransitionActions(_issue) ;
		
		// Zero candidates and several candidates both leave the result false. With several, none
		// is applied rather than one being picked.
		if( autoTransitionActions.size() == 0 ){
			log.debug("No validated Auto Transition Action for the Issue ["+_issue.getKey()+"]") ; 
		}else if( autoTransitionActions.size() > 1 ){
			log.warn("More than one validated Auto Transition Action found for Issue ["+_issue.getKey()+"]. None of them will be applied !") ;
		}else{
			log.info("One Auto Transition Action is validated for ["+_issue.getKey()+"]. Trying to apply it.") ;
			ActionDescriptor actionDescriptor = autoTransitionActions.get(0) ;

			transitionPerformed = tryAutoTransition( _issue, actionDescriptor) ;
		}
		
		return transitionPerformed ;
	}
	
	@Override
	public boolean hasApplicableAutoTransition(Issue _issue) {
		// Uses the same exactly-one rule as performAutoTransition, but only reports the outcome
		// and never runs the transition.
		boolean applicableAutoTransition = false ;
		List<ActionDescriptor> autoTransitionActions = getAutoTransitionActions(_issue) ;
		
		if( autoTransitionActions.size() == 0 ){
			log.debug("No validated Auto Transition Action for the Issue ["+_issue.getKey()+"]") ; 
		}else if( autoTransitionActions.size() > 1 ){
			log.warn("More than one validated Auto Transition Action found for Issue ["+_issue.getKey()+"]. None of them will be applied !") ;
		}else{
			log.info("One Auto Transition Action is validated for ["+_issue.getKey()+"]. Trying to apply it.") ;
			applicableAutoTransition = true ;
		}
		
		return applicableAutoTransition ;
	}
	
	@Override
	public List<ActionDescriptor> getAutoTransitionActions(Issue _issue) {
		List<ActionDescriptor> autoTransitionActions = new ArrayList<ActionDescriptor>() ;
		
		// Only actions the workflow manager reports as available for the issue are tested, so an
		// action blocked by its conditions is never a candidate.
		Collection<ActionDescriptor> availableActions = issueWorkflowManager.getAvailableActions(_issue) ;
		
		for(ActionDescriptor actionDescriptor : availableActions ){
			if( isActionCandidate(actionDescriptor) ){
				autoTransitionActions.add(actionDescriptor) ;
			}
		}
		
		return autoTransitionActions ;
	}
	
	/**
	 * Each call loads a new util with no extra constructor arguments and copies every entry of
	 * _additionalInputs into it. The map must not be null.
	 */
	private WorkflowTransitionUtilAddOnImpl getWorkflowTransitionUtil( MutableIssue _issue,  Map<String, Object> _additionalInputs) {
		WorkflowTransitionUtilAddOnImpl workflowTransitionUtil = ComponentManager.getInstance().loadComponent(WorkflowTransitionUtilAddOnImpl.class, Collections.emptyList()) ;
		workflowTransitionUtil.setIssue(_issue) ;
		
		for(Map.Entry<String, Object> entry : _additionalInputs.entrySet()){
			workflowTransitionUtil.addAdditionalInput(entry.getKey(), entry.getValue()) ;
		}

		return workflowTransitionUtil ;
	}

	@Override
	public Map getAvailableActions( MutableIssue _issue , Map<String, Object> _additionalInputs ) {
		WorkflowTransitionUtilAddOnImpl workflowTransitionUtil = getWorkflowTransitionUtil(_issue, _additionalInputs);

		return workflowTransitionUtil.getAvailableActions() ;
	}

	@Override
	public Collection<ActionDescriptor> getAvailableFlaggedActions( MutableIssue _issue , Map<String, Object> _additionalInputs ) {
		Collection<ActionDescriptor> availableFlaggedActions = new ArrayList<ActionDescriptor>() ;
		WorkflowTransitionUtilAddOnImpl workflowTransitionUtil = getWorkflowTransitionUtil(_issue, _additionalInputs);
		
		// The flag travels in the same inputs map, so it is also passed to the util as an
		// additional input. A null or empty flag returns every available action unfiltered.
		String flag = (String)_additionalInputs.get("flag") ;

		if( flag == null || "".equals(flag)){
			availableFlaggedActions.addAll(workflowTransitionUtil.getAvailableActions().values()) ;
		}else{
			availableFlaggedActions.addAll(filterOnFlag(workflowTransitionUtil.getAvailableActions(),flag) ) ;
		}

		return availableFlaggedActions ;
	}
	
	/**
	 * Only the map values are used; each value is tested with isActionCandidate under the given
	 * flag key.
	 */
	public Collection<ActionDescriptor> filterOnFlag( Map availableActions , String flag ){
		List<ActionDescriptor> autoTransitionActions = new ArrayList<ActionDescriptor>() ;
		
		for( Iterator iterator=availableActions.keySet().iterator() ; iterator.hasNext() ; ){
			ActionDescriptor action = (ActionDescriptor)availableActions.get(iterator.next()) ;
			if( isActionCandidate(action,flag) ){
				autoTransitionActions.add(action) ;
			}
		}
		
		return autoTransitionActions ;
	}

	public boolean isActionCandidate( ActionDescriptor _actionDescriptor , String flag){
		Map metaAttributes = _actionDescriptor.getMetaAttributes();
		String allowAutoTransition = null ;

		if( metaAttributes != null ){
			allowAutoTransition = (String)metaAttributes.get(flag) ;
		}

		// Boolean.valueOf yields true only for "true", in any case. For example, "TRUE" gives
		// true, while "yes" or a missing attribute (null) gives false.
		return Boolean.valueOf(allowAutoTransition) ;
	}
	
	@Override
	public boolean isActionCandidate( ActionDescriptor _actionDescriptor){
		Map metaAttributes = _actionDescriptor.getMetaAttributes();
		String allowAutoTransition = null ;

		if( metaAttributes != null ){
			allowAutoTransition = (String)metaAttributes.get("allow.auto.transition") ;
		}

		return Boolean.valueOf(allowAutoTransition) ;
	}
	
	public boolean isAutoTransitionCommentEnabled(ActionDescriptor _actionDescriptor){
		Map metaAttributes = _actionDescriptor.getMetaAttributes();
		String isAutoTransitionCommentEnabled = null ;
		
		if( metaAttributes != null ){
			isAutoTransitionCommentEnabled = (String)metaAttributes.get("comment.auto.transition.enabled") ;
		}
		
		// A missing attribute means the comment is enabled. A present value enables it only if it
		// reads "true", so "no" disables it.
		return (isAutoTransitionCommentEnabled==null)?true:Boolean.valueOf(isAutoTransitionCommentEnabled) ;
	}
	
	public String getAutoTransitionCommentTemplate(ActionDescriptor _actionDescriptor){
		Map metaAttributes = _actionDescriptor.getMetaAttributes();
		String autoTransitionCommentTemplate = null ;
		
		if( metaAttributes != null ){
			autoTransitionCommentTemplate = (String)metaAttributes.get("comment.auto.transition") ;
		}
		
		if( autoTransitionCommentTemplate == null ){
			// Default template: {0} receives the action name and {1} the issue key, filled in by
			// getTransitionParameters.
			autoTransitionCommentTemplate = "Auto Transition Service : All conditions were present to perform Action [{0}] on Issue [{1}] ..." ;
		}
		
		return autoTransitionCommentTemplate ;
	}

	@Override
	public boolean tryAutoTransition( Issue _issue, ActionDescriptor _action) {

		boolean transitionPerformed = false ;

		// Specifying a compatible Issue Object for operations
		MutableIssue mIssue = null ;
		// Issues that are not mutable are reloaded by id, because the transition util works on a
		// MutableIssue.
		if( _issue instanceof MutableIssue ){
			mIssue = (MutableIssue)_issue ;
		}else{
			mIssue = getIssueManager().getIssueObject(_issue.getId()) ;
		}

		Map transitionParameters = getTransitionParameters(mIssue, _action) ;
		
		// Passes no additional inputs and sets failsIfInvalidAction to true, so an action that is
		// not valid for the issue produces an error here and is logged.
		ErrorCollection errors = tryTransition(mIssue, _action.getId(), transitionParameters, Collections.EMPTY_MAP, true) ;
		if( errors.hasAnyErrors() ){
			log.error(errors.toString());
		}else{
			transitionPerformed = true ;
		}

		return transitionPerformed ;
	}

	@Override
	public ErrorCollection tryTransition(MutableIssue _mutableIssue, int _actionId, Map<String, Object> _transitionParameters , Map<String, Object> _additionalInputs, boolean failsIfInvalidAction) {
		ErrorCollection errors = new SimpleErrorCollection() ;

		// Indexing is forced on for the transition and restored in the finally block, even when
		// validate or progress throws.
		boolean previouslyIndexing = ImportUtils.isIndexIssues();
		if (!previouslyIndexing)
			ImportUtils.setIndexIssues(true);
		try{
			WorkflowTransitionUtilAddOnImpl workflowTransitionUtil = ComponentManager.getInstance().loadComponent(WorkflowTransitionUtilAddOnImpl.class, Collections.emptyList()) ;
			workflowTransitionUtil.setIssue(_mutableIssue) ;

			workflowTransitionUtil.setAction(_actionId) ;
			
			// Defaults are rebuilt from the descriptor resolved by the action id. The caller's map
			// is applied after them, so a caller value wins on the same key.
			Map transitionParameters = getTransitionParameters(_mutableIssue, workflowTransitionUtil.getActionDescriptor()) ;
			transitionParameters.putAll(_transitionParameters) ;
			
			// Validating WorkflowTransitionUtil state
			boolean isValid = workflowTransitionUtil.isValidAction() ;
			if( isValid ){
				workflowTransitionUtil.setParams(transitionParameters) ;

				for(Iterator<Map.Entry<String, Object>> iterator=_additionalInputs.entrySet().iterator() ; iterator.hasNext() ; ){
					Map.Entry<String, Object> entry =iterator.next();
					workflowTransitionUtil.addAdditionalInput(entry.getKey(), entry.getValue()) ;
				}
				
				// progress runs only if validate produced no errors; errors from both steps end up
				// in one collection.
				errors.addErrorCollection(workflowTransitionUtil.validate()) ;
				if( !errors.hasAnyErrors() ){
					errors.addErrorCollection(workflowTransitionUtil.progress()) ;
				}
			}else{
				// When failsIfInvalidAction is false, an invalid action returns an empty
				// collection, which looks the same as a success.
				if( failsIfInvalidAction ) errors.addErrorMessage("Invalid Action Id.") ;
			}
		}finally{
			ImportUtils.setIndexIssues(previouslyIndexing);
		}
		
		return errors ;
	}

	protected Map getTransitionParameters(Issue _issue, ActionDescriptor _action){
		Map params = new HashMap() ;

		// The comment is put in first. Defaults are added after it, so an
		// "auto.transition.comment" meta attribute replaces the generated comment.
		if( isAutoTransitionCommentEnabled(_action) ){
			String msgTpl = getAutoTransitionCommentTemplate(_action) ;
			// Example: the template "Action [{0}] on [{1}]" with action "Close" and key "ABC-1"
			// gives "Action [Close] on [ABC-1]". MessageFormat treats single quotes in a template
			// as quoting.
			params.put("comment", MessageFormat.format(msgTpl, new String[]{ _action.getName(), _issue.getKey()} )   ) ;
		}

		// Setting defaults values
		// Browsing action's meta_attributes for field default values
		// Meta attributes keys starting with [auto.transition.] are added to params under the rest of the key
		// EX : [auto.transition.customfield] : "value_including_spaces" => [customfield] : "value_including_spaces"

		params.putAll(getDefaultValueFromDescriptor(_action)) ;

		return params ;
	}

	/**
	 * Keeps only keys with the prefix and strips it. For example, "auto.transition.resolution" =
	 * "Fixed" becomes "resolution" = "Fixed". Values are cast to String.
	 */
	public Map getDefaultValueFromDescriptor(ActionDescriptor _action){
		Map params = new HashMap() ;

		for( Iterator iterator = _action.getMetaAttributes().keySet().iterator() ; iterator.hasNext() ; ){

			String metaAttributeKey = (String)iterator.next() ;

			if( metaAttributeKey.startsWith("auto.transition.") ){
				String fieldKey = metaAttributeKey.substring("auto.transition.".length()) ;
				String fieldValue = (String)_action.getMetaAttributes().get(metaAttributeKey) ;

				params.put(fieldKey, fieldValue) ;
			}
		}

		return params ;
	}
	
	public IssueManager getIssueManager() {
		// Looked up on first use and cached in the field for later calls.
		if( issueManager == null ){
			issueManager = ComponentAccessor.getOSGiComponentInstanceOfType(IssueManager.class) ;
		}
		
		return issueManager ;
	}
}
