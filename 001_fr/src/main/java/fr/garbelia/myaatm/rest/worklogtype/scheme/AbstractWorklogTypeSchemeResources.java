/*
 * Base for the REST resources on worklog type schemes. Each operation validates its input through
 * WorklogTypeSchemeManager, carries out the create, read, update or delete, and turns the result
 * into beans with WorklogTypeSchemeBeanFactory. Failures become RESTException or
 * NotFoundWebException, carrying either the manager's error collection or a message from the
 * current user's I18nHelper. The list views share HTTP session state: applyFilter stores a
 * SchemeModel under FILTER_ON_WLT_SCHEME, and the listing methods read it back together with the
 * OrderBy stored under ORDER_ON_WLT_SCHEME. A filter applied in one request therefore shapes the
 * lists returned by later requests in the same session.
 */
package fr.garbelia.myaatm.rest.worklogtype.scheme;

import com.atlassian.jira.issue.fields.rest.json.beans.IssueTypeJsonBean;
import com.atlassian.jira.issue.fields.rest.json.beans.JiraBaseUrls;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.rest.api.util.ErrorCollection;
import com.atlassian.jira.rest.v2.issue.IssueTypeBeanBuilder;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import fr.garbelia.jira.scheme.SchemeManager.SchemeReason;
import fr.garbelia.jira.scheme.SchemeManager.SchemeResult;
import fr.garbelia.jira.scheme.SchemeManager.SchemeValidationResult;
import fr.garbelia.jira.scheme.SchemeManager.SchemesResult;
import fr.garbelia.jira.scheme.ao.SchemeModel;
import fr.garbelia.jira.scheme.exception.EntityException;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.product.ProductImpl;
import fr.garbelia.myaatm.rest.AbstractResource;
import fr.garbelia.myaatm.rest.BeanFactoryContext;
import fr.garbelia.myaatm.rest.ResourcesHelper;
import fr.garbelia.myaatm.rest.exception.NotFoundWebException;
import fr.garbelia.myaatm.rest.exception.RESTException;
import fr.garbelia.myaatm.rest.worklogtype.scheme.bean.WorklogTypeSchemeBean;
import fr.garbelia.myaatm.rest.worklogtype.scheme.bean.WorklogTypeSchemeEntityBean;
import fr.garbelia.myaatm.util.orderby.OrderBy;
import fr.garbelia.myaatm.web.action.HttpVariablesProxy;
import fr.garbelia.myaatm.worklogtype.config.WorklogTypeConfigurationManager;
import fr.garbelia.myaatm.worklogtype.scheme.WorklogTypeSchemeManager;
import fr.garbelia.myaatm.worklogtype.scheme.WorklogTypeSchemeManager.WorklogTypeSchemeEntityValidationResult;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeConfiguration;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeScheme;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeSchemeEntity;
import fr.garbelia.myaatm.worklogtype.scheme.bc.SchemeModelImpl;

import java.util.Collection;
import java.util.List;

public abstract class AbstractWorklogTypeSchemeResources extends AbstractResource
{
    // ////////////////////////
    // Members
    // ////////////////////////
    // SESSION
    // Names of attributes added in session
    public static String ORDER_ON_WLT_SCHEME = "ORDER_ON_WLT_SCHEME";
    /**
     * Session attribute keys. The filter key is written by applyFilter and read by
     * getSchemeModelFilter; the order key is only read in this class, by getOrderBy.
     */
    public static String FILTER_ON_WLT_SCHEME = "FILTER_ON_WLT_SCHEME";
    
    protected Logger log = Logger.getLogger(ProductImpl.class);
    /**
     * Used only to get the I18nHelper that localizes the error messages raised below.
     */
    protected final JiraAuthenticationContext authContext;
    protected final WorklogTypeSchemeManager worklogTypeSchemeManager;
    protected final WorklogTypeConfigurationManager worklogTypeConfigurationManager;
    /**
     * Turns schemes, scheme entities and their lists into the REST beans that these methods
     * return.
     */
    protected final WorklogTypeSchemeBeanFactory worklogTypeSchemeBeanFactory;
    /**
     * Passed to IssueTypeBeanBuilder so that the issue type beans can build their URLs.
     */
    protected final JiraBaseUrls jiraBaseUrls;

    // ////////////////////////
    // Constructors
    // ////////////////////////
    public AbstractWorklogTypeSchemeResources(
            final ResourcesHelper _resourcesHelper,
            final JiraAuthenticationContext _authContext,
            final JiraBaseUrls _jiraBaseUrls,
            final WorklogTypeConfigurationManager _worklogTypeConfigurationManager,
            final WorklogTypeSchemeManager _worklogTypeSchemeManager,
            final WorklogTypeSchemeBeanFactory _worklogTypeSchemeBeanFactory)
    {
        // Every dependency is injected once here and kept final; the helper goes to
        // AbstractResource.
        super(_resourcesHelper);
        this.authContext = _authContext;
        this.jiraBaseUrls = _jiraBaseUrls;
        this.worklogTypeConfigurationManager = _worklogTypeConfigurationManager;
        this.worklogTypeSchemeManager = _worklogTypeSchemeManager;
        this.worklogTypeSchemeBeanFactory = _worklogTypeSchemeBeanFactory;
    }

    // ////////////////////////
    // I18n
    // ////////////////////////
    public I18nHelper getI18nBean()
    {
        // Each error message here is resolved through this helper, so its text follows the
        // authenticated user's language.
        return authContext.getI18nHelper();
    }

    // /////////////////////////////
    // Filter
    // /////////////////////////////
    /**
     * Initialize a SchemeModel with the values of the WorklogTypeSchemeBean.
     * 
     * @param _bean
     *            the WorklogTypeSchemeBean
     * @return the SchemeModel
     */
    protected SchemeModel getSchemeModel(final WorklogTypeSchemeBean _bean)
    {
        final SimpleErrorCollection errorCollection = new SimpleErrorCollection();
        final SchemeModel schemeModel = new SchemeModelImpl();

        // Only non-null bean values are copied, so a missing value leaves the SchemeModelImpl
        // default. For example, a bean with name "Dev" and no description gives a model that
        // filters on the name only.
        if (_bean.getName() != null)
        {
            schemeModel.setName(_bean.getName());
        }

        if (_bean.getDescription() != null)
        {
            schemeModel.setDescription(_bean.getDescription());
        }

        return schemeModel;
    }

    /**
     * Get OrderBy from session
     * 
     * @param _httpVariablesProxy
     * @return the OrderBy stored in the session, or null
     */
    protected OrderBy getOrderBy(final HttpVariablesProxy _httpVariablesProxy)
    {
        // Returns null when no order has been stored in this session. Any other type stored under
        // the key causes a ClassCastException.
        final OrderBy orderBy = (OrderBy) _httpVariablesProxy.request.getSession().getAttribute(ORDER_ON_WLT_SCHEME);

        return orderBy;
    }

    // ////////////////////////
    // Process method
    // ////////////////////////

    /**
     * Create a worklog scheme
     * 
     * @param _bean
     *            the Worklog scheme bean
     * @param _beanCtxt
     * @return the worklog scheme
     */
    protected WorklogTypeSchemeBean createWorklogTypeScheme(final WorklogTypeSchemeBean _bean, final BeanFactoryContext _beanCtxt)
    {
        // A null id tells the manager that the parameters describe a new scheme, not an existing
        // one.
        final SchemeValidationResult validationResult =
                worklogTypeSchemeManager.validateSchemeParameters(null, _bean.getName(), _bean.getDescription());
        if (!validationResult.isValid())
        {
            // A FORBIDDEN reason is reported as NotFoundWebException with the permission message;
            // any other invalid result passes on the manager's own errors as a RESTException.
            if (validationResult.getReasons().contains(SchemeReason.FORBIDDEN))
            {
                final ErrorCollection errors =
                        ErrorCollection.of(new String[] { getI18nBean().getText(
                                "myaatm.rest.worklogTypeScheme.no.create.permission") });
                throw new NotFoundWebException(errors);
            }
            throw new RESTException(ErrorCollection.of(validationResult.getErrorCollection()));
        }

        // Creation takes the validation result and not the raw bean, so the stored values are
        // exactly the ones that were checked.
        final SchemeResult<WorklogTypeScheme> createResult =
                worklogTypeSchemeManager.createScheme(validationResult);
        if (!createResult.isValid())
        {
            throw new RESTException(ErrorCollection.of(createResult.getErrorCollection()));
        }

        // Reached only when both validation and creation succeeded, so the scheme given to the
        // factory is the newly stored one.
        final WorklogTypeSchemeBean worklogTypeSchemeBean =
                worklogTypeSchemeBeanFactory.createWorklogTypeSchemeBean(createResult.getScheme(), _beanCtxt);

        return worklogTypeSchemeBean;
    }

    /**
     * Apply the filter to the worklog type scheme list view
     * 
     * @param _bean
     *            the WorklogTypeSchemeBean containing the names and description values to filter
     * @param _httpVariablesProxy
     * @return the given WorklogTypeSchemeBean; the filter built from it is stored in the session to use it later
     */
    protected WorklogTypeSchemeBean applyFilter(final WorklogTypeSchemeBean _bean, 
            final HttpVariablesProxy _httpVariablesProxy)
    {        
        // The model replaces any earlier filter stored in this session, so each call to
        // applyFilter resets the filter instead of adding to it.
        final SchemeModel schemeModel = getSchemeModel(_bean);
        if (schemeModel == null)
        {
            new RESTException(ErrorCollection.of(new String[] { "Not able to validate Filter. Check applied values" }));
        }

        // Add it in the session
        _httpVariablesProxy.request.getSession().setAttribute(FILTER_ON_WLT_SCHEME, schemeModel);

        // Return the given bean
        return _bean;
    }

    /**
     * Get SchemeModel of the filter
     * 
     * @param _httpVariablesProxy
     * @return
     */
    protected SchemeModel getSchemeModelFilter(final HttpVariablesProxy _httpVariablesProxy)
    {
        // Null when applyFilter has not run in this session; the listing methods then pass that
        // null filter to the manager.
        final SchemeModel schemeModel = 
                (SchemeModel) _httpVariablesProxy.request.getSession().getAttribute(FILTER_ON_WLT_SCHEME);

        return schemeModel;
    }

    /**
     * Check that a WorklogTypeConfiguration exists. Throw an exception if not.
     * 
     * @param _worklogTypeConfigurationId
     */
    protected void assertWorklogTypeConfiguration(final Long _worklogTypeConfigurationId)
    {
        // Check that the worklogTypeConfigurationId have a value:
        if (_worklogTypeConfigurationId == null)
        {
            // A null id is rejected before any lookup, with the "required" message, so the manager
            // is never asked for a null configuration.
            final ErrorCollection errors =
                    ErrorCollection.of(new String[] { getI18nBean().getText("myaatm.errors.worklogTypeConfiguration.required") });
            throw new RESTException(errors);
        }

        // Get the worklogTypeConfiguration
        final SchemeResult<WorklogTypeConfiguration> worklogTypeConfigurationSchemeResult =
                worklogTypeConfigurationManager.getWorklogTypeConfigurationScheme(_worklogTypeConfigurationId);
        // The id is inserted into the message. For example, an unknown id 12 yields the "not exist
        // with id" text built with 12.
        if (!worklogTypeConfigurationSchemeResult.isValid())
        {
            final ErrorCollection errors =
                    ErrorCollection.of(new String[] { getI18nBean().getText("myaatm.errors.worklogTypeConfiguration.not.exist.with.id",
                            _worklogTypeConfigurationId) });
            throw new RESTException(errors);
        }
    }

    /**
     * Transform the returned native issueType object into bean
     * 
     * @param issueTypes
     * @param _beanCtxt
     * @return
     */
    protected List<IssueTypeJsonBean> transformIssueTypeToBeans(final Iterable<IssueType> issueTypes, 
            final BeanFactoryContext _beanCtxt)
    {
        // Iterables.transform is lazy; copying into an ImmutableList builds every bean now,
        // exactly once, and the returned list cannot be modified.
        return ImmutableList.copyOf(Iterables.transform(issueTypes, new Function<IssueType, IssueTypeJsonBean>()
        {
            @Override
            public IssueTypeJsonBean apply(final IssueType issueType)
            {
                // Every issue type is converted with the same bean context, so all the beans share
                // one request URI context.
                return createIssueTypeBean(issueType, _beanCtxt);
            }
        }));
    }

    /**
     * Create issue type construction bean
     * 
     * @param issueType
     * @param _beanCtxt
     * @return the issueTypeJSONBean
     */
    protected IssueTypeJsonBean createIssueTypeBean(final IssueType issueType, 
            final BeanFactoryContext _beanCtxt)
    {
        // Use a builder to construct the issue type JSON bean
        return new IssueTypeBeanBuilder()
                .jiraBaseUrls(jiraBaseUrls)
                .context(_beanCtxt.getHttpVariablesProxy().uriInfo)
                .issueType(issueType)
                .build();
    }

    /**
     * Get All filtered WorklogTypeScheme
     * 
     * @param httpVariablesProxy
     * @param _beanCtxt
     * @return a filtered list of WorklogTypeSchemeBean
     */
    protected List<WorklogTypeSchemeBean> getFilteredWorklogTypeSchemes(
            final HttpVariablesProxy httpVariablesProxy, final BeanFactoryContext _beanCtxt)
    {
        // The order and the filter are read from the session on each call. A null OrderBy is
        // handed to the factory as it is.
        final OrderBy orderBy = getOrderBy(httpVariablesProxy);
        final SchemeModel schemeModelFilter = getSchemeModelFilter(httpVariablesProxy);
        final SchemesResult<WorklogTypeScheme> result = worklogTypeSchemeManager.getWorklogTypeSchemes(schemeModelFilter);
        // An invalid result from the manager is reported as NotFoundWebException carrying the
        // manager's errors.
        if (!result.isValid())
        {
            throw new NotFoundWebException(ErrorCollection.of(result.getErrorCollection()));
        }
        final List<WorklogTypeSchemeBean> worklogTypeSchemeBeans =
                worklogTypeSchemeBeanFactory.createWorklogTypeSchemeBeans(result.getSchemes(), orderBy, _beanCtxt);

        return worklogTypeSchemeBeans;
    }

    /**
     * Get All WorklogTypeScheme matching the filter stored in the session
     * 
     * @param _httpVariablesProxy
     * @param _beanCtxt
     * @return the list of WorklogTypeSchemeBean
     */
    protected List<WorklogTypeSchemeBean> getWorklogTypeSchemes(final HttpVariablesProxy _httpVariablesProxy, 
            final BeanFactoryContext _beanCtxt)
    {
        // Follows the same steps as getFilteredWorklogTypeSchemes: the session order and filter
        // are read, the manager queried, and the schemes converted.
        final OrderBy orderBy = getOrderBy(_httpVariablesProxy);
        final SchemeModel schemeModelFilter = getSchemeModelFilter(_httpVariablesProxy);
        final SchemesResult<WorklogTypeScheme> result = worklogTypeSchemeManager.getWorklogTypeSchemes(schemeModelFilter);
        if (!result.isValid())
        {
            throw new NotFoundWebException(ErrorCollection.of(result.getErrorCollection()));
        }
        final List<WorklogTypeSchemeBean> worklogTypeSchemeBeans =
                worklogTypeSchemeBeanFactory.createWorklogTypeSchemeBeans(result.getSchemes(), orderBy, _beanCtxt);

        return worklogTypeSchemeBeans;
    }

    /**
     * Get available IssueTypes for a worklog type scheme
     * 
     * @param _schemeId
     * @param _beanCtxt
     * @return the list of IssueTypeJsonBean
     */
    protected List<IssueTypeJsonBean> getAvailableIssueTypes(final Long _schemeId, 
            final BeanFactoryContext _beanCtxt)
    {
        // The manager picks the issue types for the scheme id; this method only converts them into
        // JSON beans.
        final Collection<IssueType> availableIssueTypes = 
                worklogTypeSchemeManager.getAvailableIssueTypes(_schemeId);
        final List<IssueTypeJsonBean> transformIssueTypeToBeans = 
                transformIssueTypeToBeans(availableIssueTypes, _beanCtxt);
        
        return transformIssueTypeToBeans;
    }

    /**
     * Get a WorklogTypeScheme by ID
     * 
     * @param _id
     * @param _beanCtxt
     * @return the WorklogTypeScheme
     */
    protected WorklogTypeSchemeBean getWorklogTypeScheme(final Long _id, 
            final BeanFactoryContext _beanCtxt)
    {
        // Looks the scheme up through getSchemeObject and passes the returned value straight to
        // the factory.
        final WorklogTypeScheme worklogTypeScheme = worklogTypeSchemeManager.getSchemeObject(_id);
        final WorklogTypeSchemeBean worklogTypeSchemeBean = 
                worklogTypeSchemeBeanFactory.createWorklogTypeSchemeBean(worklogTypeScheme, 
                        _beanCtxt);

        return worklogTypeSchemeBean;
    }

    /**
     * Get all WorklogTypeSchemeEntities
     * 
     * @param _id
     * @param _beanCtxt
     * @return the list of WorklogTypeSchemeEntity
     */
    protected List<WorklogTypeSchemeEntityBean> getWorklogTypeSchemeEntities(final Long _id, 
            final BeanFactoryContext _beanCtxt)
    {
        List<WorklogTypeSchemeEntityBean> worklogTypeSchemeEntityBeans = null;
        final WorklogTypeScheme worklogTypeScheme = worklogTypeSchemeManager.getSchemeObject(_id);
        // A null scheme is reported as NotFoundWebException, with the requested id put into the
        // message.
        if (worklogTypeScheme == null)
        {
            final ErrorCollection errors =
                    ErrorCollection.of(new String[] { getI18nBean().getText("myaatm.rest.worklogTypeScheme.bydId.notfound", _id) });
            throw new NotFoundWebException(errors);
        }

        // Transform the Worklog type scheme entity in Bean
        worklogTypeSchemeEntityBeans =
                worklogTypeSchemeBeanFactory.createWorklogTypeSchemeEntityBeans(worklogTypeScheme, 
                        _beanCtxt);

        return worklogTypeSchemeEntityBeans;
    }

    /**
     * Update the WorklogTypeSchemeEntity
     * 
     * @param _schemeId
     * @param _schemeEntitytId
     * @param _bean
     * @param _beanCtxt
     * @return the WorklokTypeSchemeEntity
     */
    protected WorklogTypeSchemeEntityBean updateWorklogTypeSchemeEntity(final Long _schemeId, 
            final Long _schemeEntitytId, final WorklogTypeSchemeEntityBean _bean, 
            final BeanFactoryContext _beanCtxt)
    {
        WorklogTypeSchemeEntity worklogTypeSchemeEntity = null;

        // The configuration is checked first: a null id gives the "required" error and an unknown
        // id gives the "not exist" error, both before the entity parameters are validated.
        assertWorklogTypeConfiguration(_bean.getConfigurationId());

        // Passing both the scheme id and the entity id lets the validation identify which existing
        // entity is being changed.
        final WorklogTypeSchemeEntityValidationResult validationResult =
                worklogTypeSchemeManager
                .validateSchemeEntityParameters(_schemeId, _schemeEntitytId, _bean.getIssueTypeId(),
                        _bean.getConfigurationId(), _bean.getWorklogTypeRequired());
        // When validation fails, its errors are raised as a REST error.
        if (validationResult.isValid())
        {
            try
            {
                worklogTypeSchemeEntity =
                        worklogTypeSchemeManager.updateSchemeEntity(validationResult);
            }
            catch (final EntityException e)
            {
                // The stack trace goes to standard error; the client only receives the generic
                // update error message.
                e.printStackTrace();
                final ErrorCollection errors =
                        ErrorCollection.of(new String[]
                                { getI18nBean().getText("myaatm.rest.worklogTypeConfigurationScheme.update.error") });
                throw new NotFoundWebException(errors);
            }
        }
        else
        {
            throw new RESTException(ErrorCollection.of(validationResult.getErrorCollection()));
        }
        // Reached only after a successful update, so the factory gets the entity that the manager
        // returned.
        final WorklogTypeSchemeEntityBean worklogTypeSchemeEntityBean =
                worklogTypeSchemeBeanFactory.createWorklogTypeSchemeEntityBean(worklogTypeSchemeEntity, _beanCtxt);

        return worklogTypeSchemeEntityBean;
    }

    /**
     * Add a WorklogTypeSchemeEntity in the WorklokTypeScheme
     * 
     * @param _schemeId
     * @param _bean
     * @param _beanCtxt
     * @return the WorklokTypeSchemeEntity
     */
    protected WorklogTypeSchemeEntityBean addWorklogTypeSchemeEntity(final Long _schemeId, 
            final WorklogTypeSchemeEntityBean _bean, final BeanFactoryContext _beanCtxt)
    {
        WorklogTypeSchemeEntity worklogTypeSchemeEntity = null;

        // As in the update path, the configuration must exist before the entity is validated.
        assertWorklogTypeConfiguration(_bean.getConfigurationId());

        // The entity id is null here, which marks the parameters as describing a new entity in the
        // scheme.
        final WorklogTypeSchemeEntityValidationResult validationResult =
                worklogTypeSchemeManager.validateSchemeEntityParameters(_schemeId, null, _bean.getIssueTypeId(),
                        _bean.getConfigurationId(), _bean.getWorklogTypeRequired());
        // When validation fails or creation throws, an error is raised to the client.
        if (validationResult.isValid())
        {
            try
            {
                worklogTypeSchemeEntity = worklogTypeSchemeManager.createSchemeEntity(validationResult);
            }
            catch (final EntityException e)
            {
                e.printStackTrace();
                // Unlike the update path, the client sees the exception's own localized message
                // and not a fixed text.
                throw new RESTException(ErrorCollection.of(new String[] { e.getLocalizedMessage() }));
            }
        }
        else
        {
            throw new RESTException(ErrorCollection.of(validationResult.getErrorCollection()));
        }
        final WorklogTypeSchemeEntityBean worklogTypeSchemeEntityBean =
                worklogTypeSchemeBeanFactory.createWorklogTypeSchemeEntityBean(worklogTypeSchemeEntity, 
                        _beanCtxt);

        return worklogTypeSchemeEntityBean;
    }

    /**
     * Remove a Entity into a WorklogTypeScheme
     * 
     * @param _schemeId
     * @param _schemeEntityId
     * @param _beanCtxt
     */
    protected void deleteWorklogTypeSchemeEntity(final Long _schemeId, 
            final Long _schemeEntityId, final BeanFactoryContext _beanCtxt)
    {
        try
        {
            // Only the entity id is passed to the manager for the deletion.
            worklogTypeSchemeManager.deleteEntity(_schemeEntityId);
        }
        catch (final EntityException e)
        {
            e.printStackTrace();
            final ErrorCollection errors =
                    ErrorCollection.of(new String[]
                            { getI18nBean().getText("myaatm.rest.worklogTypeSchemeEntity.delete.error") });
            // The response carries two messages: the fixed delete error first, then the
            // exception's localized message.
            errors.addErrorMessage(e.getLocalizedMessage());
            throw new NotFoundWebException(errors);
        }
    }

    /**
     * Remove WorklogTypeScheme
     * 
     * @param _id
     * @param _beanCtxt
     */
    protected void deleteWorklogTypeScheme(final Long _id, 
            final BeanFactoryContext _beanCtxt)
    {
        // When the lookup is not valid, nothing is deleted and no error is raised, so the call
        // returns normally.
        final SchemeResult<WorklogTypeScheme> result = worklogTypeSchemeManager.getWorklogTypeScheme(_id);
        if (result.isValid())
        {
            try
            {
                // The id passed on is the one from the scheme that was found.
                worklogTypeSchemeManager.deleteScheme(result.getScheme().getId());
            }
            catch (final EntityException e)
            {
                e.printStackTrace();
                final ErrorCollection errors =
                        ErrorCollection.of(new String[]
                                { getI18nBean().getText("myaatm.rest.worklogTypeScheme.delete.error") });
                errors.addErrorMessage(e.getLocalizedMessage());
                throw new NotFoundWebException(errors);
            }
        }
    }

    /**
     * Update WorklogTypeScheme
     * 
     * @param _id
     * @param _bean
     * @param _beanCtxt
     * @return
     */
    protected WorklogTypeSchemeBean updateWorklogTypeScheme(final Long _id, 
            final WorklogTypeSchemeBean _bean, final BeanFactoryContext _beanCtxt)
    {
        WorklogTypeSchemeBean worklogTypeSchemeBean = null;
        // The path id fills the bean only when the bean has none. For example, a bean without an
        // id and a path id of 7 becomes id 7, while a bean with id 5 keeps 5. This changes the
        // caller's bean.
        if (_bean.getId() == null && _id != null)
        {
            _bean.setId(_id);
        }

        // Validation gets the bean id, so the manager treats the parameters as an update; a
        // FORBIDDEN reason is handled as in createWorklogTypeScheme.
        final SchemeValidationResult validationResult =
                worklogTypeSchemeManager.validateSchemeParameters(_bean.getId(), _bean.getName(), _bean.getDescription());
        if (!validationResult.isValid())
        {
            if (validationResult.getReasons().contains(SchemeReason.FORBIDDEN))
            {
                final ErrorCollection errors =
                        ErrorCollection.of(new String[] { getI18nBean().getText(
                                "myaatm.rest.worklogTypeScheme.no.create.permission") });
                throw new NotFoundWebException(errors);
            }
            throw new RESTException(ErrorCollection.of(validationResult.getErrorCollection()));
        }

        // The update is built from the validation result, so only values that passed validation
        // are stored.
        final SchemeResult<WorklogTypeScheme> updateResult =
                worklogTypeSchemeManager.updateScheme(validationResult);
        if (!updateResult.isValid())
        {
            throw new RESTException(ErrorCollection.of(updateResult.getErrorCollection()));
        }

        worklogTypeSchemeBean =
                worklogTypeSchemeBeanFactory.createWorklogTypeSchemeBean(updateResult.getScheme(), 
                        _beanCtxt);

        return worklogTypeSchemeBean;
    }

    /**
     * Check that the String is a long value, and if it's a long value, verify that a WorklogTypeScheme
     * exist with the corresponding ID. Return Not found exception if not found or WorklogTypeScheme if
     * found.
     * 
     * @param _schemeId
     * @return
     */
    protected WorklogTypeScheme assertWorklogTypeScheme(final String _schemeId)
    {
        // The -1 start value is either replaced by the parsed id or never used, because parsing
        // errors throw.
        Long schemeId = -1L;
        try
        {
            // For example, "42" becomes 42L and is looked up, while "abc" or a null string throws
            // NumberFormatException and is reported as not found.
            schemeId = Long.parseLong(_schemeId);
        }
        catch (final NumberFormatException e)
        {
            throw new NotFoundWebException(ErrorCollection.of(new String[]
                        { getI18nBean().getText("myaatm.errors.worklogTypeScheme.not.exist.with.id", _schemeId) }));
        }

        // Verify that the Worklog Type Scheme is existing otherwise throw a Not Found Exception
        final SchemeResult<WorklogTypeScheme> result = 
                worklogTypeSchemeManager.getSchemeObjectById(schemeId);
        // A valid id with no matching scheme is also reported as NotFoundWebException, with the
        // manager's errors.
        if (!result.isValid())
        {
            throw new NotFoundWebException(ErrorCollection.of(result.getErrorCollection()));
        }

        return result.getScheme();
    }

    /**
     * Verify the existence of a Worklog Type Scheme, if not throw an exception; otherwise, return null.
     * 
     * @param _id
     * @param _beanCtxt
     * @return
     */
    protected Object getRelatedUsage(final Long _id, final BeanFactoryContext _beanCtxt)
    {
        Object worklogTypeSchemeUsageBean = null;
        // A scheme that does not exist is reported as a RESTException with the manager's errors;
        // otherwise the variable is still null when it is returned.
        final SchemeResult<WorklogTypeScheme> result = worklogTypeSchemeManager.getWorklogTypeScheme(_id);
        if (!result.isValid())
        {
            throw new RESTException(ErrorCollection.of(result.getErrorCollection()));
        }

        return worklogTypeSchemeUsageBean;
    }

}
