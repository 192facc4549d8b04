/*
 * Base for services that pass each selected issue to an auto-transition manager and pick issues by
 * project or category. init reads the optional PROJECT and CATEGORY properties into fields, and
 * getSearchRequest turns them into a JQL query when the inherited request is absent.
 * runServiceOnIssue hands each issue to the manager from the subclass-supplied accessor, and
 * getObjectConfiguration registers a service's XML configuration in the shared factory on first
 * use.
 */
package com.garbelia.jira.common.workflow.autotransition.service;

import com.garbelia.jira.common.workflow.autotransition.AutoTransitionManager;
import com.garbelia.jira.issue.service.AbstractRequestAwareService;
import com.atlassian.configurable.ObjectConfiguration;
import com.atlassian.configurable.ObjectConfigurationException;
import com.atlassian.configurable.XMLObjectConfigurationFactory;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.jql.builder.JqlClauseBuilder;
import com.atlassian.jira.jql.builder.JqlQueryBuilder;
import com.atlassian.query.Query;
import com.opensymphony.module.propertyset.PropertySet;

import fr.garbelia.logger.Logger;

import java.util.Map;

/**
 * Parametrage :
 * - PROJECT => ProjectId
 * - CATEGORY => CategoryId
 */
public abstract class AbstractAutoTransitionService extends AbstractRequestAwareService
{
	protected final static Logger log = Logger.getLogger(AbstractAutoTransitionService.class);
	
	/** ID du projet pour le filtre */
	private String projectId;
	
	/** ID de la categorie pour le filtre */
	private String categoryId;
	
	/** Param ID du projet */
	public static String PROJECT_KEY = "PROJECT";
	
	/** Param ID de la categorie */
	public static String CATEGORY_KEY = "CATEGORY";
	
	/**
	 * Interface pour avoir acces au composant
	 */
	public interface AutoTransitionComponentAccessor
	{
		XMLObjectConfigurationFactory getXMLObjectConfigurationFactory();

		/**
		 * runServiceOnIssue checks this result for null and then only logs a warning.
		 */
		AutoTransitionManager getAutoTransitionManager();
	}
	
	/**
	 * Methode de recuperation protegee
	 */
	protected abstract AutoTransitionComponentAccessor getAutoTransitionComponentAccessor();
	
	protected ObjectConfiguration getObjectConfiguration(String id, String xmlfile, Map<String, String[]> params) throws ObjectConfigurationException 
	{
		XMLObjectConfigurationFactory objectConfigurationFactory = getAutoTransitionComponentAccessor().getXMLObjectConfigurationFactory();

	    // The XML file is loaded only while the id is unknown to the factory; later calls reuse
	    // the registered configuration and ignore xmlfile.
	    if (!objectConfigurationFactory.hasObjectConfiguration(id))
	    {
	    	try 
	    	{
	    		objectConfigurationFactory.loadObjectConfiguration(xmlfile, id, this.getClass().getClassLoader());
			} 
	    	catch (ObjectConfigurationException ex) 
	    	{
				// Rethrows with the service name prefixed, keeping the original exception as the
				// cause.
				throw new ObjectConfigurationException("Unable to load configuration for Service '" + getName() + "'. " + ex.getMessage(), ex);
			}
	    }
	    return objectConfigurationFactory.getObjectConfiguration(id, params);
	}
	
	/**
	 * Appel le manager pour performer la transition automatique
	 */
	@Override
	public void runServiceOnIssue(MutableIssue _issue) 
	{
		AutoTransitionManager autoTransitionManager = getAutoTransitionComponentAccessor().getAutoTransitionManager();
		
		if (autoTransitionManager != null) 
		{
			autoTransitionManager.performAutoTransition(_issue);
		} 
		else 
		{
			log.warn("AutoTransitionManager not available !!!");
		}
	}
	
	/*
	 * Full de trace d'enlevement du service
	 */
	public void destroy()
    {
        log.debug("AutoTransitionService being destroyed");
    }

	@Override
	public void init(PropertySet _props) throws ObjectConfigurationException 
	{
		// An absent key leaves its field null, which getSearchRequest treats as no filter.
		super.init(_props);
		
		if(hasProperty(PROJECT_KEY))
		{
			projectId = getProperty(PROJECT_KEY);
		}
		if(hasProperty(CATEGORY_KEY))
		{
			categoryId = getProperty(CATEGORY_KEY);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.garbelia.jira.issue.service.AbstractRequestAwareService#getSearchRequest()
	 */
	@Override
	public SearchRequest getSearchRequest()
	{
		SearchRequest sr = super.getSearchRequest();
		JqlClauseBuilder jqlClause = JqlQueryBuilder.newBuilder().where();
		Query query = null;
		
		// A request from the parent wins; otherwise a project id builds a project clause. "-1" and
		// the empty string count as unset, and a non-numeric id makes Long.valueOf throw
		// NumberFormatException.
		if(sr == null && projectId != null && !projectId.equals("-1") && !projectId.equals(""))
		{
			sr = new SearchRequest();
			jqlClause.project(Long.valueOf(projectId));
			sr.setQuery(jqlClause.buildQuery());
		}
		// Reached only while sr is still null, so a project filter takes precedence and the two
		// are never combined; e.g. PROJECT=-1 with CATEGORY=3 gives a query for category 3.
		if(sr == null && categoryId != null && !categoryId.equals("-1") && !categoryId.equals(""))
		{
			sr = new SearchRequest();
			jqlClause.category().eq(Long.valueOf(categoryId));
			sr.setQuery(jqlClause.buildQuery());
		}
		
		return sr;
	}
	
}
