/*
 * Backs the REST operations on worklog types: each method reads or changes types through the
 * WorklogTypeManager, or through the WorklogTypeAccessor for the per-issue list, and converts the
 * resulting WorklogType objects into REST beans with the WorklogTypeBeanFactory, passing the
 * caller's BeanFactoryContext along. Create and update first validate the parameters and then hand
 * the validation result itself to the manager's create or update call. Failures surface as a
 * RESTException carrying an ErrorCollection, or as a RESTApplicationException wrapping a 401
 * response when validation reports FORBIDDEN. The class keeps no state of its own beyond the
 * collaborators injected through the constructor.
 */
package fr.garbelia.myaatm.rest.worklogtype;

import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.rest.api.util.ErrorCollection;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.util.SimpleErrorCollection;

import fr.garbelia.jira.common.users.UserCompatibilityHelper;
import fr.garbelia.myaatm.config.WorklogType;
import fr.garbelia.myaatm.config.WorklogTypeManager;
import fr.garbelia.myaatm.config.manager.GenericWorklogTypeManager;
import fr.garbelia.myaatm.issue.worklog.ExtendedWorklog;
import fr.garbelia.myaatm.rest.AbstractResource;
import fr.garbelia.myaatm.rest.BeanFactoryContext;
import fr.garbelia.myaatm.rest.ResourcesHelper;
import fr.garbelia.myaatm.rest.exception.RESTApplicationException;
import fr.garbelia.myaatm.rest.exception.RESTException;
import fr.garbelia.myaatm.rest.worklogtype.bean.IconBean;
import fr.garbelia.myaatm.rest.worklogtype.bean.IconBeanBuilder;
import fr.garbelia.myaatm.rest.worklogtype.bean.WorklogTypeBean;
import fr.garbelia.myaatm.rest.worklogtype.bean.WorklogTypeMoveBean;
import fr.garbelia.myaatm.rest.worklogtype.bean.WorklogTypeUsageBean;
import fr.garbelia.myaatm.upgrade.UpgradeTask_001;
import fr.garbelia.myaatm.worklogtype.WorklogTypeAccessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Abstract, so it is only used through a subclass; the constructor passes the resources helper to
 * AbstractResource and stores every other collaborator for the protected methods below.
 */
public abstract class AbstractWorklogTypeResource extends AbstractResource {

    final protected static String ISSUE_ID = "issueId";
    /**
     * Every icon URL in getIcons starts with this root; SVG entries add a svg/ subfolder, while
     * PNG entries sit directly under it.
     */
    protected static final String ICON_URL_ROOT = "/download/resources/fr.garbelia.minyaa.jira-plugin-minyaa-time:myaatm-icons/icons/worklogtypes/";

    /**
     * Main store of worklog types: lookups, creation, update, ordering, default handling, merging
     * and usage queries all go through it.
     */
    protected final WorklogTypeManager worklogTypeManager;
    /**
     * Consulted only for the list of types allowed on a given issue.
     */
    protected final WorklogTypeAccessor worklogTypeAccessor;
    /**
     * Supplies the I18nHelper for error texts and the logged-in user in moveWorklogType.
     */
    protected final JiraAuthenticationContext authContext;
    /**
     * Every method that returns a WorklogTypeBean or usage bean builds it through this factory.
     */
    protected final WorklogTypeBeanFactory worklogTypeBeanFactory;
    protected final UpgradeTask_001 upgradeTask_001;

    /**
     * Instantiates a new worklog type resource.
     *
     * @param _resourcesHelper the resources helper
     * @param _authContext the auth context
     * @param _worklogTypeManager the worklog type manager
     * @param _worklogTypeAccessor the worklog type accessor
     * @param _worklogTypeBeanFactory the worklog type bean factory
     * @param _upgradeTask_001 the upgrade task
     */
    public AbstractWorklogTypeResource(ResourcesHelper _resourcesHelper, JiraAuthenticationContext _authContext,
            WorklogTypeManager _worklogTypeManager, WorklogTypeAccessor _worklogTypeAccessor,
            WorklogTypeBeanFactory _worklogTypeBeanFactory, UpgradeTask_001 _upgradeTask_001) {
        super(_resourcesHelper);
        this.authContext = _authContext;
        this.worklogTypeAccessor = _worklogTypeAccessor;
        this.worklogTypeManager = _worklogTypeManager;
        this.worklogTypeBeanFactory = _worklogTypeBeanFactory;
        this.upgradeTask_001 = _upgradeTask_001;
    }

    /**
     * The helper is fetched from the auth context on each call, so messages follow the locale of
     * the user making the current request.
     */
    public I18nHelper getI18nBean() {
        return this.authContext.getI18nHelper();
    }

    /**
     * Returns a fixed list of 22 icon choices in this order: 12 SVG icons, then 10 16-pixel PNG
     * icons, with several names appearing in both sets. One builder instance is reused, and each
     * entry sets both name and URL before build(), overwriting the values of the previous entry.
     * The context argument does not change the result.
     */
    protected List<IconBean> getIcons(final BeanFactoryContext _beanCtxt) {
        List<IconBean> iconBeans = new ArrayList<IconBean>();
        IconBeanBuilder iconBeanBuilder = IconBeanBuilder.newBuilder();
        
        iconBeans.add(iconBeanBuilder.setName("Analisys").setIconUrl(ICON_URL_ROOT + "svg/wlAnalisys.svg").build());
        iconBeans.add(iconBeanBuilder.setName("Code Review").setIconUrl(ICON_URL_ROOT + "svg/wlCodeReview.svg").build());
        iconBeans.add(iconBeanBuilder.setName("Development").setIconUrl(ICON_URL_ROOT + "svg/wlDevelopment.svg").build());
        iconBeans.add(iconBeanBuilder.setName("Discussion").setIconUrl(ICON_URL_ROOT + "svg/wlDiscussion.svg").build());
        iconBeans.add(iconBeanBuilder.setName("Documentation").setIconUrl(ICON_URL_ROOT + "svg/wlDocumentation.svg").build());
        iconBeans.add(iconBeanBuilder.setName("Mail Review").setIconUrl(ICON_URL_ROOT + "svg/wlMailReview.svg").build());
        iconBeans.add(iconBeanBuilder.setName("Meeting").setIconUrl(ICON_URL_ROOT + "svg/wlMeeting.svg").build());
        iconBeans.add(iconBeanBuilder.setName("Pair Programming").setIconUrl(ICON_URL_ROOT + "svg/wlPairProgramming.svg").build());
        iconBeans.add(iconBeanBuilder.setName("Phone Call").setIconUrl(ICON_URL_ROOT + "svg/wlPhoneCall.svg").build());
        iconBeans.add(iconBeanBuilder.setName("Releasing").setIconUrl(ICON_URL_ROOT + "svg/wlReleasing.svg").build());
        iconBeans.add(iconBeanBuilder.setName("Settings Review").setIconUrl(ICON_URL_ROOT + "svg/wlSettingsReview.svg").build());
        iconBeans.add(iconBeanBuilder.setName("Studies").setIconUrl(ICON_URL_ROOT + "svg/wlStudies.svg").build());
        iconBeans.add(iconBeanBuilder.setName("Analisys").setIconUrl(ICON_URL_ROOT + "wlAnalisys_16.png").build());
        iconBeans.add(iconBeanBuilder.setName("Development").setIconUrl(ICON_URL_ROOT + "wlDevelopment_16.png").build());
        iconBeans.add(iconBeanBuilder.setName("Discussion").setIconUrl(ICON_URL_ROOT + "wlDiscussion_16.png").build());
        iconBeans.add(iconBeanBuilder.setName("Documentation").setIconUrl(ICON_URL_ROOT + "wlDocumentation_16.png").build());
        iconBeans.add(iconBeanBuilder.setName("Mail Review").setIconUrl(ICON_URL_ROOT + "wlMailReview_16.png").build());
        iconBeans.add(iconBeanBuilder.setName("Meeting").setIconUrl(ICON_URL_ROOT + "wlMeeting_16.png").build());
        iconBeans.add(iconBeanBuilder.setName("Pair Programming").setIconUrl(ICON_URL_ROOT + "wlPairProgramming_16.png").build());
        iconBeans.add(iconBeanBuilder.setName("Phone Call").setIconUrl(ICON_URL_ROOT + "wlPhoneCall_16.png").build());
        iconBeans.add(iconBeanBuilder.setName("Releasing").setIconUrl(ICON_URL_ROOT + "wlReleasing_16.png").build());
        iconBeans.add(iconBeanBuilder.setName("Studies").setIconUrl(ICON_URL_ROOT + "wlStudies_16.png").build());

        return iconBeans;
    }

    /**
     * Gets the all worklog types.
     *
     * @param _beanCtxt the bean technical context
     * @return the all worklog types
     */
    protected List<WorklogTypeBean> getAllWorklogTypes( final BeanFactoryContext _beanCtxt ) {

        // Asks the manager rather than the per-issue accessor, so the list is not tied to any
        // issue.
        List<WorklogType> worklogTypes = this.worklogTypeManager.getWorklogTypes();

        List<WorklogTypeBean> worklogTypeBeans = this.worklogTypeBeanFactory.createWorklogTypeBeans( worklogTypes, _beanCtxt );
        return worklogTypeBeans;
    }

    /**
     * Gets the allowed worklogtypes available for a particular issue.
     *
     * @param _issueId the id of the issue to search for
     * @param _beanCtxt the bean technical context
     * @return the allowed worklog types
     */
    protected WorklogTypeResource.AllowedWorlogtypes getAllowedWorklogTypes( final Long _issueId, final BeanFactoryContext _beanCtxt ) {

        // The accessor decides which types apply to this issue; the beans are then wrapped in
        // AllowedWorlogtypes so the response has its own container type.
        List<WorklogType> worklogTypes = this.worklogTypeAccessor.getWorklogTypesFor( _issueId );

        List<WorklogTypeBean> worklogTypeBeans = this.worklogTypeBeanFactory.createWorklogTypeBeans( worklogTypes, _beanCtxt );
        return new WorklogTypeResource.AllowedWorlogtypes( worklogTypeBeans );
    }

    /**
     * Gets the information of a worklogType off its id.
     *
     * @param _id the id of the worklogType to search for
     * @param _beanCtxt the bean technical context
     * @return the worklog type bean
     */
    protected WorklogTypeBean getWorklogTypeBean( final Integer _id, final BeanFactoryContext _beanCtxt ) {
        // For an unknown id the null lookup result is passed straight to the factory; no error is
        // raised here.
        WorklogType worklogType = this.worklogTypeManager.getWorklogType( _id );
        WorklogTypeBean worklogTypeBean = this.worklogTypeBeanFactory.createWorklogTypeBean( worklogType, _beanCtxt );

        return worklogTypeBean;
    }

    /**
     * Counts how many worklogs use the type, both in total and per project. Any exception in the
     * block, including the one thrown for an unknown id, is turned into a RESTException built from
     * its localized message.
     */
    protected WorklogTypeUsageBean getWorklogTypeUsageBean( final Integer _id, final BeanFactoryContext beanCtxt ) {

        WorklogTypeUsageBean worklogTypeUsageBean = null;

        try {
            WorklogType worklogType = this.worklogTypeManager.getWorklogType( _id );
            if ( worklogType == null ) {
                throw new Exception();
            }
            Collection<ExtendedWorklog> matchingWorklogs = this.worklogTypeManager.getMatchingWorklogs( worklogType );

            // Handed to the factory as null, so no set of project ids accompanies the counts.
            HashSet<String> projectIds = null;

            // Maps project id to the number of matching worklogs in that project; for example,
            // worklogs in projects A, A and B give {A=2, B=1}, and the total passed on is 3.
            Map<String, Integer> usageInProjects = new HashMap<String, Integer>();
            // With no matching worklogs the map stays empty and the total passed to the factory is
            // 0.
            if ( matchingWorklogs.size() > 0 ) {
                for ( ExtendedWorklog extendedWorklog : matchingWorklogs ) {
                    String projectId = extendedWorklog.getProjectId();
                    // The first worklog of a project starts from 0 and is incremented to 1.
                    Integer usageCount = usageInProjects.get( projectId );
                    if ( usageCount == null ) {
                        usageCount = new Integer( 0 );
                    }
                    usageCount++;
                    // The count is put back each time because incrementing an Integer creates a
                    // new boxed value instead of changing the one held in the map.
                    usageInProjects.put( projectId, usageCount );
                }
            }
            worklogTypeUsageBean = this.worklogTypeBeanFactory.createWorklogTypeUsageBean( worklogType, matchingWorklogs.size(),
                    usageInProjects, projectIds, beanCtxt );
        } catch ( Exception e ) {
            throw new RESTException( ErrorCollection.of( e.getLocalizedMessage() ) );
        }

        return worklogTypeUsageBean;
    }

    /**
     * Reassigns the worklogs of the source type to the target type through swapWorklogs, then
     * optionally deletes the source type. Both ids are looked up before anything changes, so an
     * unknown id leaves the data untouched, and when both are unknown both messages are reported
     * together. A target id of -1 skips the target lookup, is still passed to swapWorklogs, and
     * makes the method return null.
     */
    protected WorklogTypeBean mergeWorklogType( final Integer fromWorklogTypeId, final Integer toWorklogTypeId, final BeanFactoryContext _beanCtxt, boolean _deleteFrom ) {
        WorklogTypeBean worklogTypeBean = null;
        ErrorCollection errors = new ErrorCollection();

        WorklogType fromWorklogType = null;
        WorklogType toWorklogType = null;

        fromWorklogType = this.worklogTypeManager.getWorklogType( fromWorklogTypeId );

        if ( fromWorklogType == null ) {
            errors.addErrorMessage( getI18nBean().getText( "myaatm.errors.worklogType.unknown.worklogTypeId", fromWorklogTypeId ) );
        }

        if ( toWorklogTypeId != -1 ) {
        	toWorklogType = this.worklogTypeManager.getWorklogType( toWorklogTypeId );

            if ( toWorklogType == null ) {
                errors.addErrorMessage( getI18nBean().getText( "myaatm.errors.worklogType.unknown.worklogTypeId", toWorklogTypeId ) );
            }
        }

        if ( !errors.hasAnyErrors() ) {
            // The swap runs before the optional removal, so the source type's worklogs are handed
            // over while the type still exists.
            this.worklogTypeManager.swapWorklogs( fromWorklogTypeId, toWorklogTypeId );
            if ( _deleteFrom ) {
                this.worklogTypeManager.removeWorklogType( fromWorklogTypeId );
            }
            if ( toWorklogType != null ) {
            	worklogTypeBean = this.worklogTypeBeanFactory.createWorklogTypeBean( toWorklogType, _beanCtxt );
            }
        }

        // Errors gathered above end in a RESTException here instead of a null return.
        if ( errors.hasAnyErrors() ) {
            throw new RESTException( errors );
        }

        return worklogTypeBean;
    }

    /**
     * Creates a worklogType using the provided parameters.
     *
     * @param _bean the worklogType bean to create
     * @param beanCtxt the bean technical context
     * @return the worklog type bean
     */
    protected WorklogTypeBean createWorklogType( final WorklogTypeBean _bean, final BeanFactoryContext beanCtxt ) {
        WorklogTypeBean worklogTypeBean = null;
        SimpleErrorCollection errors = new SimpleErrorCollection();

        // A null id is passed for creation, whereas updateWorklogType passes the bean's id; the
        // result object returned here is the one later given to createWorklogType.
        GenericWorklogTypeManager.WorklogTypeValidationResult validationResult = this.worklogTypeManager.validateWorklogTypeParameters( null, _bean.getName(),
                _bean.getDescription(), _bean.getIconurl(), _bean.getColor(), _bean.getLinkedRole(), null);

        if ( !validationResult.isValid() ) {
            errors.addErrorCollection( validationResult.getErrorCollection() );
            // A FORBIDDEN reason from validation is mapped to Jira's FORBIDDEN reason together
            // with a permission message; any other invalid outcome is tagged VALIDATION_FAILED.
            if ( validationResult.getReasons().contains( GenericWorklogTypeManager.AbstractWorklogTypeValidationResult.Reason.FORBIDDEN ) ) {
                // user has no Admin Permission : return 401
                errors.addErrorMessage( getI18nBean().getText( "myaatm.rest.worklogType.no.create.permission" ) );
                errors.addReason( com.atlassian.jira.util.ErrorCollection.Reason.FORBIDDEN );
            } else {
                errors.addReason( com.atlassian.jira.util.ErrorCollection.Reason.VALIDATION_FAILED );
            }
        }

        GenericWorklogTypeManager.WorklogTypeResult createResult = this.worklogTypeManager.createWorklogType( validationResult );
        if ( !createResult.isValid() ) {
            // A failed creation adds its own errors and is always tagged VALIDATION_FAILED.
            errors.addErrorCollection( createResult.getErrorCollection() );
            errors.addReason( com.atlassian.jira.util.ErrorCollection.Reason.VALIDATION_FAILED );
        }

        if ( errors.hasAnyErrors() ) {
            // FORBIDDEN is checked first, so when both reasons are present the caller gets the 401
            // response rather than a plain REST error.
            if ( errors.getReasons().contains( com.atlassian.jira.util.ErrorCollection.Reason.FORBIDDEN ) ) {
                // user has no Admin Permission : return 401
                throw new RESTApplicationException( createResponse401( ErrorCollection.of( errors ) ) );
            } else if ( errors.getReasons().contains( com.atlassian.jira.util.ErrorCollection.Reason.VALIDATION_FAILED ) ) {
                throw new RESTException( ErrorCollection.of( errors ) );
            }
        }

        // The bean is built from the object in the manager's result rather than from the request
        // bean, so it reflects what the manager produced.
        worklogTypeBean = this.worklogTypeBeanFactory.createWorklogTypeBean( createResult.getWorklogType(), beanCtxt );

        return worklogTypeBean;
    }

    /**
     * Updates a worklogType using the provided parameters.
     *
     * @param _bean the worklogType bean to update
     * @param _beanCtxt the bean technical context
     * @return the worklog type bean
     */
    protected WorklogTypeBean updateWorklogType( final WorklogTypeBean _bean, final BeanFactoryContext _beanCtxt ) {
        WorklogTypeBean worklogTypeBean = null;
        SimpleErrorCollection errors = new SimpleErrorCollection();

        // Unlike creation, each failure here throws at once: a forbidden validation gives a 401,
        // and any other validation failure or a failed update gives a RESTException, so
        // updateWorklogType only receives a valid result.
        GenericWorklogTypeManager.WorklogTypeValidationResult validationResult = this.worklogTypeManager.validateWorklogTypeParameters( _bean.getId(), _bean.getName(),
                _bean.getDescription(), _bean.getIconurl(), _bean.getColor(), _bean.getLinkedRole(), null);

        if ( !validationResult.isValid() ) {
            errors.addErrorCollection( validationResult.getErrorCollection() );
            if ( validationResult.getReasons().contains( GenericWorklogTypeManager.AbstractWorklogTypeValidationResult.Reason.FORBIDDEN ) ) {
                // user has no Admin Permission : return 401
                errors.addErrorMessage( getI18nBean().getText( "myaatm.rest.worklogType.no.create.permission" ) );
                errors.addReason( com.atlassian.jira.util.ErrorCollection.Reason.FORBIDDEN );
                throw new RESTApplicationException( createResponse401( ErrorCollection.of( errors ) ) );
            }

            errors.addReason( com.atlassian.jira.util.ErrorCollection.Reason.VALIDATION_FAILED );
            throw new RESTException( ErrorCollection.of( errors ) );
        }

        GenericWorklogTypeManager.WorklogTypeResult updateResult = this.worklogTypeManager.updateWorklogType( validationResult );
        if ( !updateResult.isValid() ) {
            errors.addErrorCollection( updateResult.getErrorCollection() );
            errors.addReason( com.atlassian.jira.util.ErrorCollection.Reason.VALIDATION_FAILED );
            throw new RESTException( ErrorCollection.of( errors ) );
        }

        if ( !errors.hasAnyErrors() ) {
            // The bean is built from the updated object returned by the manager.
            worklogTypeBean = this.worklogTypeBeanFactory.createWorklogTypeBean( updateResult.getWorklogType(), _beanCtxt );
        }

        return worklogTypeBean;
    }

    /**
     * Sets the worklog type as default.
     *
     * @param _id the id of the worklogType to set as default
     * @param beanCtxt the bean technical context
     * @return the resulting worklog type bean
     */
    protected WorklogTypeBean setAsDefault( final Integer _id, final BeanFactoryContext beanCtxt ) {

        WorklogTypeBean worklogTypeBean = null;
        try {
            // The default is set before the lookup, so the returned bean reflects the new default
            // state. An IllegalArgumentException raised anywhere in the block becomes a
            // RESTException carrying its message.
            this.worklogTypeManager.setDefaultWorklogType( _id );
            WorklogType worklogType = this.worklogTypeManager.getWorklogType( _id );
            worklogTypeBean = this.worklogTypeBeanFactory.createWorklogTypeBean( worklogType, beanCtxt );
        } catch ( IllegalArgumentException iae ) {
            ErrorCollection errors = ErrorCollection.of( iae.getLocalizedMessage() );
            throw new RESTException( errors );
        }

        return worklogTypeBean;
    }

    /**
     * Clears the default worklog type.
     *
     * @param _id the id of the worklogType to return
     * @param beanCtxt the bean technical context
     * @return the resulting worklog type bean
     */
    protected WorklogTypeBean clearDefault( final Integer _id, final BeanFactoryContext beanCtxt ) {

        WorklogTypeBean worklogTypeBean = null;
        try {
            // Clears the default for all types regardless of _id; the id only chooses which type's
            // bean is returned afterwards.
            this.worklogTypeManager.clearDefaultWorklogType();
            WorklogType worklogType = this.worklogTypeManager.getWorklogType( _id );
            worklogTypeBean = this.worklogTypeBeanFactory.createWorklogTypeBean( worklogType, beanCtxt );
        } catch ( IllegalArgumentException iae ) {
            ErrorCollection errors = ErrorCollection.of( iae.getLocalizedMessage() );
            throw new RESTException( errors );
        }

        return worklogTypeBean;
    }

    /**
     * Move the worklog type.
     *
     * @param _worklogType the worklog type to move
     * @param _bean the bean of attributes to move.
     */
    public void moveWorklogType( final WorklogType _worklogType, final WorklogTypeMoveBean _bean ) {

        JiraServiceContextImpl jiraServiceContext = new JiraServiceContextImpl( UserCompatibilityHelper.getLoggedInApplicationUser( authContext ) );

        String expand = "operations";

        // position takes precedence: when it is set, after is ignored, and when neither is set
        // nothing moves. Earlier maps to increaseWorklogTypeSequence and Later to
        // decreaseWorklogTypeSequence.
        if ( _bean.position != null ) {
        	switch( _bean.position ) {
        	case Earlier:
                this.worklogTypeManager.increaseWorklogTypeSequence( _worklogType );
        		break;
        	case Later:
                this.worklogTypeManager.decreaseWorklogTypeSequence( _worklogType );
        		break;
        	case First:
                this.worklogTypeManager.moveToStartWorklogTypeSequence( _worklogType );
        		break;
        	case Last:
                this.worklogTypeManager.moveToEndWorklogTypeSequence( _worklogType );
        		break;
        	}

        } else if ( _bean.after != null ) {

            // after is a self link whose last path segment is taken as the id; for example, a path
            // ending in /worklogtype/7 yields "7". A non-numeric segment makes Integer.valueOf
            // throw NumberFormatException.
            String afterWorklogTypeId = getWorklogTypeIdFromSelfLink( _bean.after.getPath() );

            WorklogType afterWorklogType = this.worklogTypeManager.getWorklogType( Integer.valueOf( afterWorklogTypeId ) );

            // A link to an unknown type moves the type to the start of the sequence instead of
            // failing.
            if ( afterWorklogType == null ) {
                this.worklogTypeManager.moveToStartWorklogTypeSequence( _worklogType );
            } else {
                this.worklogTypeManager.moveWorklogTypeAfter( _worklogType, afterWorklogType );
            }
        }
    }

    /**
     * Takes in a self link path and returns the id at its end
     * (the part after the last '/').
     *
     * @param path the path of a self link
     * @return the id embeded within the self link
     */
    String getWorklogTypeIdFromSelfLink( final String path ) {
        // For a path without '/', lastIndexOf returns -1 and the whole path is returned; a path
        // ending in '/' yields an empty string.
        String worklogTypeIdString = path.substring( path.lastIndexOf( '/' ) + 1 );
        return worklogTypeIdString;
    }

    /**
     * Moves the worklog type to a new position in priority.
     *
     * @param _id the id of the worklogType to move
     * @param _worklogTypeMoveBean the bean describing the move
     * @param beanCtxt the bean technical context
     * @return the resulting worklog type bean
     */
    protected WorklogTypeBean moveWorklogType( final Integer _id, final WorklogTypeMoveBean _worklogTypeMoveBean, final BeanFactoryContext beanCtxt ) {

        WorklogTypeBean worklogTypeBean = null;

        // Resolves the id, delegates to the object-based move, then builds the bean from that same
        // instance.
        WorklogType worklogType = this.worklogTypeManager.getWorklogType( _id );
        moveWorklogType( worklogType, _worklogTypeMoveBean );
        worklogTypeBean = this.worklogTypeBeanFactory.createWorklogTypeBean( worklogType, beanCtxt );

        return worklogTypeBean;

    }

}
