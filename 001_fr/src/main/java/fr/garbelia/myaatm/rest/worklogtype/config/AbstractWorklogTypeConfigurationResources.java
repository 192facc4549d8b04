/*
 * Shares the REST logic for worklog type configuration schemes among subclasses. Each operation
 * asks the WorklogTypeConfigurationManager to list, validate, create, fetch or update schemes. It
 * turns an invalid result into a NotFoundWebException or a RESTException and hands successful
 * schemes to the configuration bean factory to build response beans. Before each use, that factory
 * is handed the worklog type scheme bean factory. A name/description filter and an ordering are
 * kept in the HTTP session between requests; applyFilter writes the filter, and the listing
 * methods read the session values.
 */
package fr.garbelia.myaatm.rest.worklogtype.config;

import com.garbelia.jira.plugin.settings.ProductImpl;
import com.atlassian.jira.rest.api.util.ErrorCollection;
import com.atlassian.jira.rest.v2.issue.RESTException;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.SimpleErrorCollection;

import fr.garbelia.jira.scheme.SchemeManager;
import fr.garbelia.jira.scheme.ao.SchemeModel;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.config.WorklogType;
import fr.garbelia.myaatm.config.WorklogTypeManager;
import fr.garbelia.myaatm.config.manager.GenericWorklogTypeManager;
import fr.garbelia.myaatm.rest.AbstractResource;
import fr.garbelia.myaatm.rest.BeanFactoryContext;
import fr.garbelia.myaatm.rest.ResourcesHelper;
import fr.garbelia.myaatm.rest.exception.NotFoundWebException;
import fr.garbelia.myaatm.rest.worklogtype.config.bean.WorklogTypeConfigurationBean;
import fr.garbelia.myaatm.rest.worklogtype.scheme.WorklogTypeSchemeBeanFactory;
import fr.garbelia.myaatm.util.orderby.OrderBy;
import fr.garbelia.myaatm.web.action.HttpVariablesProxy;
import fr.garbelia.myaatm.worklogtype.config.WorklogTypeConfigurationManager;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeConfiguration;
import fr.garbelia.myaatm.worklogtype.scheme.bc.SchemeModelImpl;

import java.util.List;

/**
 * REST Resources
 * 
 * 
 */
public abstract class AbstractWorklogTypeConfigurationResources extends AbstractResource {

		/**
		 * Session attribute key under which an OrderBy is read when listing schemes. If nothing is
		 * stored, listings get a null ordering.
		 */
		public static String ORDER_ON_WLTC_SCHEME = "ORDER_ON_WLTC_SCHEME";
		/**
		 * Session attribute key for the SchemeModel filter, written by applyFilter and read by
		 * getSchemeModelFilter.
		 */
		public static String FILTER_ON_WLTC_SCHEME = "FILTER_ON_WLTC_SCHEME";

		protected Logger log = Logger.getLogger(ProductImpl.class);
		
		/**
		 * Supplies the current user's I18nHelper, used for the localised error messages below.
		 */
		protected final JiraAuthenticationContext authContext;
		protected final WorklogTypeConfigurationManager worklogTypeConfigurationSchemeManager;
		protected final WorklogTypeManager worklogTypeManager;
		protected final WorklogTypeConfigurationBeanFactory worklogTypeConfigurationSchemeBeanFactory;
		protected final WorklogTypeSchemeBeanFactory worklogTypeSchemeBeanFactory;
		
		public AbstractWorklogTypeConfigurationResources(ResourcesHelper _resourcesHelper
				, JiraAuthenticationContext  _authContext
				,WorklogTypeConfigurationManager _worklogTypeConfigurationSchemeManager
				,WorklogTypeManager _worklogTypeManager  
				,WorklogTypeConfigurationBeanFactory _worklogTypeConfigurationSchemeBeanFactory
				,WorklogTypeSchemeBeanFactory _worklogTypeSchemeBeanFactory
		  ) {
			super(_resourcesHelper);
			this.authContext = _authContext;
			this.worklogTypeConfigurationSchemeManager = _worklogTypeConfigurationSchemeManager;
			this.worklogTypeManager = _worklogTypeManager;
			this.worklogTypeConfigurationSchemeBeanFactory = _worklogTypeConfigurationSchemeBeanFactory;
			this.worklogTypeSchemeBeanFactory = _worklogTypeSchemeBeanFactory;
		}
		
		/**
		 * Resolved from the authentication context on each call rather than cached.
		 */
		public I18nHelper getI18nBean() {
	        return authContext.getI18nHelper();
	    }
		
		/**
		 * Builds a filter SchemeModel holding only the bean's name and description. Null values
		 * are not copied, so they keep whatever default SchemeModelImpl gives them.
		 */
		protected SchemeModel getSchemeModel(WorklogTypeConfigurationBean _bean) {
			new SimpleErrorCollection();
			SchemeModel schemeModel = new SchemeModelImpl();
			if(_bean.getName()!=null) {
				schemeModel.setName(_bean.getName());
			}
			if(_bean.getDescription()!=null) {
				schemeModel.setDescription(_bean.getDescription());
			}
			return schemeModel;
		}
		
		protected WorklogTypeConfigurationBean applyFilter(WorklogTypeConfigurationBean _bean, HttpVariablesProxy _httpVariablesProxy) {
			SchemeModel schemeModel = getSchemeModel(_bean);
			if(schemeModel==null) {
				throw new RESTException(ErrorCollection.of("Not able to validate Filter. Check applied values"));
	        }
			// Stored in the HTTP session, so the filter applies to every later filtered listing in
			// the same session until it is replaced. The bean is returned unchanged.
			_httpVariablesProxy.request.getSession().setAttribute(FILTER_ON_WLTC_SCHEME, schemeModel);
			return _bean;
		}
		
		protected SchemeModel getSchemeModelFilter(HttpVariablesProxy _httpVariablesProxy) {
			// Returns null when no filter has been applied in this session, and throws a
			// ClassCastException if another type is stored under the key.
			SchemeModel schemeModel = (SchemeModel) _httpVariablesProxy.request.getSession().getAttribute(FILTER_ON_WLTC_SCHEME);
			return schemeModel;
		}
		
		protected OrderBy getOrderBy(HttpVariablesProxy _httpVariablesProxy) {
			OrderBy orderBy = (OrderBy) _httpVariablesProxy.request.getSession().getAttribute(ORDER_ON_WLTC_SCHEME);
			return orderBy;
		}
		
		/**
		 * Lists the schemes matching the session filter, ordered by the session OrderBy; a null
		 * filter is passed to the manager as is. An invalid result is reported as not found,
		 * carrying the manager's errors.
		 */
		protected List<WorklogTypeConfigurationBean> getFilteredWorklogTypeConfigurationSchemes(HttpVariablesProxy _httpVariablesProxy, BeanFactoryContext _beanCtxt) {
			
			List<WorklogTypeConfigurationBean> worklogTypeConfigurationSchemeBeans = null;
			OrderBy orderBy = getOrderBy(_httpVariablesProxy);
			SchemeModel schemeModelFilter = getSchemeModelFilter(_httpVariablesProxy);
        	SchemeManager.SchemesResult<WorklogTypeConfiguration> result = this.worklogTypeConfigurationSchemeManager.getWorklogTypeConfigurationSchemes(schemeModelFilter);
        	if (!result.isValid()) {
        		throw new NotFoundWebException(ErrorCollection.of(result.getErrorCollection()));
        	}
        	// Must come before createWorklogTypeConfigurationBeans; every method here takes this
        	// same step before using the configuration bean factory.
        	worklogTypeConfigurationSchemeBeanFactory.setWorklogTypeSchemeBeanFactory(worklogTypeSchemeBeanFactory);
        	worklogTypeConfigurationSchemeBeans = worklogTypeConfigurationSchemeBeanFactory.createWorklogTypeConfigurationBeans(result.getSchemes(), orderBy, _beanCtxt);
			return worklogTypeConfigurationSchemeBeans;
		}
		
		/**
		 * Works like the filtered listing but ignores any session filter and reaches the session
		 * through the bean context. The session ordering still applies.
		 */
		protected List<WorklogTypeConfigurationBean> getWorklogTypeConfigurationSchemes(BeanFactoryContext _beanCtxt) {
			
			List<WorklogTypeConfigurationBean> worklogTypeConfigurationSchemeBeans = null;
			OrderBy orderBy = getOrderBy(_beanCtxt.getHttpVariablesProxy());
			
        	SchemeManager.SchemesResult<WorklogTypeConfiguration> result = worklogTypeConfigurationSchemeManager.getWorklogTypeConfigurationSchemes();
        	if (!result.isValid()) {
        		throw new NotFoundWebException(ErrorCollection.of(result.getErrorCollection()));
        	}
        	worklogTypeConfigurationSchemeBeanFactory.setWorklogTypeSchemeBeanFactory(worklogTypeSchemeBeanFactory);
        	worklogTypeConfigurationSchemeBeans = worklogTypeConfigurationSchemeBeanFactory.createWorklogTypeConfigurationBeans(result.getSchemes(), orderBy, _beanCtxt);
			return worklogTypeConfigurationSchemeBeans;
		}


		/**
		 * Passes null as the scheme id to validation, unlike the update methods, which pass the
		 * bean's id.
		 */
		protected WorklogTypeConfigurationBean createWorklogTypeConfigurationScheme(WorklogTypeConfigurationBean _bean, BeanFactoryContext _beanCtxt) {
			
			WorklogTypeConfigurationBean worklogTypeConfigurationSchemeBean = null;
			worklogTypeConfigurationSchemeBeanFactory.setWorklogTypeSchemeBeanFactory(worklogTypeSchemeBeanFactory);
			SchemeManager.SchemeValidationResult validationResult = worklogTypeConfigurationSchemeManager.validateSchemeParameters(null, _bean.getName(), _bean.getDescription());
	        if (!validationResult.isValid()) {
	        	// A FORBIDDEN reason becomes a NotFoundWebException with a localised permission
	        	// message instead of the validation errors. Any other failure becomes a
	        	// RESTException carrying those errors.
	        	if (validationResult.getReasons().contains(SchemeManager.SchemeReason.FORBIDDEN)) {
	        		ErrorCollection errors = ErrorCollection.of(getI18nBean().getText("myaatm.rest.worklogTypeConfigurationScheme.no.create.permission"));
	                throw new NotFoundWebException(errors);
	            }
	        	throw new RESTException(ErrorCollection.of(validationResult.getErrorCollection()));
	        }

	        // Creation takes the validation result, so it runs only after validation has
	        // succeeded; a failed creation is reported as a RESTException.
	        final SchemeManager.SchemeResult<WorklogTypeConfiguration> createResult = worklogTypeConfigurationSchemeManager.createScheme(validationResult);
	        if (!createResult.isValid()) {
	        	throw new RESTException(ErrorCollection.of(createResult.getErrorCollection()));
	        }
	        
	        worklogTypeConfigurationSchemeBean = worklogTypeConfigurationSchemeBeanFactory.createWorklogTypeConfigurationBean(createResult.getScheme(), _beanCtxt);
			return worklogTypeConfigurationSchemeBean;
		}

		/**
		 * Hands the object from getSchemeObject straight to the factory, with no validity check
		 * and no exception of its own, unlike assertWorklogTypeConfiguration.
		 */
		protected WorklogTypeConfigurationBean getWorklogTypeConfigurationScheme(Long _id, BeanFactoryContext _beanCtxt) {
			
			worklogTypeConfigurationSchemeBeanFactory.setWorklogTypeSchemeBeanFactory(worklogTypeSchemeBeanFactory);
			WorklogTypeConfiguration worklogTypeConfiguration = worklogTypeConfigurationSchemeManager.getSchemeObject(_id);
			WorklogTypeConfigurationBean worklogTypeConfigurationBean = worklogTypeConfigurationSchemeBeanFactory.createWorklogTypeConfigurationBean(worklogTypeConfiguration, _beanCtxt);
			return worklogTypeConfigurationBean;
			
		}
		
		/**
		 * Validates and updates using only the id, name and description; the bean's worklog type
		 * ids play no part here.
		 */
		protected WorklogTypeConfigurationBean updateWorklogTypeConfigurationSchemeOnly(Long _id, WorklogTypeConfigurationBean _bean, BeanFactoryContext beanCtxt) {
			//add id if null
			if(_bean.getId()==null && _id!=null) {
				_bean.setId(_id);
			}
			WorklogTypeConfigurationBean worklogTypeConfigurationSchemeBean = null;
			worklogTypeConfigurationSchemeBeanFactory.setWorklogTypeSchemeBeanFactory(worklogTypeSchemeBeanFactory);
			SchemeManager.SchemeValidationResult validationResult = worklogTypeConfigurationSchemeManager.validateSchemeParameters(_bean.getId(), _bean.getName(), _bean.getDescription());
	        if (!validationResult.isValid()) {
	        	if (validationResult.getReasons().contains(SchemeManager.SchemeReason.FORBIDDEN)) {
	        		ErrorCollection errors = ErrorCollection.of(getI18nBean().getText("myaatm.rest.worklogTypeConfigurationScheme.no.create.permission"));
	                throw new NotFoundWebException(errors);
	            }
	        	throw new RESTException(ErrorCollection.of(validationResult.getErrorCollection()));
	        }

	        final SchemeManager.SchemeResult<WorklogTypeConfiguration> updateResult = worklogTypeConfigurationSchemeManager.updateScheme(validationResult);
	        if (!updateResult.isValid()) {
	        	throw new RESTException(ErrorCollection.of(updateResult.getErrorCollection()));
	        }
	        worklogTypeConfigurationSchemeBean = worklogTypeConfigurationSchemeBeanFactory.createWorklogTypeConfigurationBean(updateResult.getScheme(), beanCtxt);
			return worklogTypeConfigurationSchemeBean;
		}
		
		/**
		 * Parses the id text, then loads the scheme, throwing NotFoundWebException if either step
		 * fails. For example, "42" loads scheme 42, while "abc", null or a value beyond the Long
		 * range fails parsing.
		 */
		protected WorklogTypeConfiguration assertWorklogTypeConfiguration(String _schemeId) {
			// A placeholder: the parse either overwrites it or the method throws.
			Long schemeId=-1L;
			try {
				schemeId = Long.parseLong(_schemeId);
			}
			catch(NumberFormatException e) {
				// The message receives the raw text as its argument.
				throw new NotFoundWebException(ErrorCollection.of(getI18nBean().getText("myaatm.errors.worklogTypeScheme.not.exist.with.id",_schemeId)));
			}
			
			final SchemeManager.SchemeResult<WorklogTypeConfiguration> result = worklogTypeConfigurationSchemeManager.getSchemeObjectById(schemeId);
	        if (!result.isValid()) {
	            throw new NotFoundWebException(ErrorCollection.of(result.getErrorCollection()));
	        }
	        return result.getScheme();
		}
		
		/**
		 * A full update: first resolves the bean's worklog type ids to WorklogType objects, then
		 * validates name, description and those types together before updating.
		 */
		protected WorklogTypeConfigurationBean updateWorklogTypeConfigurationScheme(Long _id, WorklogTypeConfigurationBean _bean, BeanFactoryContext _beanCtxt) {
			//add id if null
			if(_bean.getId()==null && _id!=null) {
				_bean.setId(_id);
			}
			WorklogTypeConfigurationBean worklogTypeConfigurationSchemeBean = null;
			worklogTypeConfigurationSchemeBeanFactory.setWorklogTypeSchemeBeanFactory(worklogTypeSchemeBeanFactory);

			// An invalid lookup result aborts with a RESTException before any scheme validation or
			// update.
			GenericWorklogTypeManager.WorklogTypesResult<WorklogType> worklogTypesResult = this.worklogTypeManager.getWorklogTypes(_bean.getWorklogTypeIds());
			if(!worklogTypesResult.isValid()) {
				throw new RESTException(ErrorCollection.of(worklogTypesResult.getErrorCollection()));
			}
			
			WorklogTypeConfigurationManager.SchemeEntitiesValidationResult validationResult = worklogTypeConfigurationSchemeManager.validateSchemeEntitiesParameters(_bean.getId(), _bean.getName(), _bean.getDescription(), worklogTypesResult.getWorklogTypes());
	        if (!validationResult.isValid()) {
	        	if (validationResult.getReasons().contains(SchemeManager.SchemeReason.FORBIDDEN)) {
	        		ErrorCollection errors = ErrorCollection.of(getI18nBean().getText("myaatm.rest.worklogTypeConfigurationScheme.no.create.permission"));
	                throw new NotFoundWebException(errors);
	            }
	        	throw new RESTException(ErrorCollection.of(validationResult.getErrorCollection()));
	        }

	        // The entity validation result goes to an updateScheme call, as in
	        // updateWorklogTypeConfigurationSchemeOnly.
	        final SchemeManager.SchemeResult<WorklogTypeConfiguration> updateResult = worklogTypeConfigurationSchemeManager.updateScheme(validationResult);
	        if (!updateResult.isValid()) {
	        	throw new RESTException(ErrorCollection.of(updateResult.getErrorCollection()));
	        }
	        // The response bean is built from the scheme in the update result, not from the
	        // request bean.
	        worklogTypeConfigurationSchemeBean = worklogTypeConfigurationSchemeBeanFactory.createWorklogTypeConfigurationBean(updateResult.getScheme(), _beanCtxt);
			return worklogTypeConfigurationSchemeBean;
		}
		
}
