/*
 * Gives AbstractAutoTransitionManager a concrete type in this package without adding any
 * behaviour.
 */
package fr.garbelia.myaatm.autotransition.manager;

import com.garbelia.jira.common.workflow.autotransition.AbstractAutoTransitionManager;

public class AutoTransitionManager extends AbstractAutoTransitionManager
{}
