/*
 * Supplies the auto-transition service with its two collaborators, an AutoTransitionManager and an
 * XML object configuration factory. Both are set once in the constructor and returned as they are
 * by the getters.
 */
package fr.garbelia.myaatm.autotransition;

import com.garbelia.jira.common.workflow.autotransition.service.AbstractAutoTransitionService;
import com.atlassian.configurable.XMLObjectConfigurationFactory;

import fr.garbelia.myaatm.autotransition.manager.AutoTransitionManager;
import fr.garbelia.myaatm.configurable.ExtendedObjectConfigurationFactoryImpl;

public class DefaultAutoTransitionComponentAccessor implements AbstractAutoTransitionService.AutoTransitionComponentAccessor
{
	private final AutoTransitionManager				autoTransitionManager;
	private final XMLObjectConfigurationFactory		xmlObjectConfigurationFactory;
	
	/**
	 * The factory parameter must be the concrete ExtendedObjectConfigurationFactoryImpl, but it is
	 * stored and returned only as XMLObjectConfigurationFactory. No null check is made, so a null
	 * argument is simply handed back later by the getter.
	 */
	public DefaultAutoTransitionComponentAccessor(AutoTransitionManager _autoTransitionManager, ExtendedObjectConfigurationFactoryImpl _xmlObjectConfigurationFactory)
	{
		this.autoTransitionManager = _autoTransitionManager;
		this.xmlObjectConfigurationFactory = _xmlObjectConfigurationFactory;
	}
	
	public AutoTransitionManager getAutoTransitionManager()
	{
		return this.autoTransitionManager;
	}
	
	public XMLObjectConfigurationFactory getXMLObjectConfigurationFactory()
	{
		return this.xmlObjectConfigurationFactory;
	}
}
