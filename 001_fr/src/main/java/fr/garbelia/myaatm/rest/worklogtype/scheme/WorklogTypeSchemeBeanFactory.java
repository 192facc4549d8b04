package fr.garbelia.myaatm.rest.worklogtype.scheme;

import com.atlassian.jira.issue.fields.rest.json.beans.IssueTypeJsonBean;
import com.atlassian.jira.issue.issuetype.IssueType;

import fr.garbelia.myaatm.rest.BeanFactoryContext;
import fr.garbelia.myaatm.rest.worklogtype.scheme.bean.WorklogTypeSchemeBean;
import fr.garbelia.myaatm.rest.worklogtype.scheme.bean.WorklogTypeSchemeEntityBean;
import fr.garbelia.myaatm.util.orderby.OrderBy;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeScheme;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeSchemeEntity;

import java.util.Collection;
import java.util.List;

/**
 * Turns stored worklog type schemes and their entities into REST beans, with the operations shown
 * for each.
 */
public interface WorklogTypeSchemeBeanFactory
{
    /**
     * Web item locations whose items are offered as operations on schemes and on scheme entities.
     */
    String WORKLOGTYPE_SCHEME_OPERATIONS_WEB_LOCATION = "myaatm.admin.worklogTypeScheme.operations";
    String WORKLOGTYPE_SCHEME_ENTITY_OPERATIONS_WEB_LOCATION = "myaatm.admin.worklogTypeSchemeEntity.operations";

    // Context
    String CTX_USER = "user";
    /**
     * Keys under which the current scheme or entity is put in the context for the web items.
     */
    String CTX_WORKLOGTYPE_SCHEME = "worklogTypeScheme";
    String CTX_WORKLOGTYPE_SCHEME_ENTITY = "worklogTypeSchemeEntity";

    /**
     * Create a List of WorklogTypeSchemeBean from a collection of WorklogTypeScheme
     * 
     * @param _worklogTypeSchemes
     *            : the collection of WorklogTypeScheme
     * @return a List of WorklogTypeSchemeBean to use in the response
     */
    List<WorklogTypeSchemeBean> createWorklogTypeSchemeBeans(Collection<WorklogTypeScheme> _worklogTypeSchemes, OrderBy _orderBy, BeanFactoryContext _beanCtx);

    /**
     * Create a WorklogTypeSchemeBean from a WorklogTypeScheme
     * 
     * @param _worklogTypeScheme
     *            : the WorklogTypeScheme to transform to WorklogTypeSchemeBean
     * @return a WorklogTypeSchemeBean to use in the response
     */
    WorklogTypeSchemeBean createWorklogTypeSchemeBean(WorklogTypeScheme _worklogTypeScheme, BeanFactoryContext _beanCtx);
    
    /**
     * Create an IssueType bean
     * 
     * @param _issueType
     * @param _beanCtx
     * @return
     */
    IssueTypeJsonBean createIssueTypeBean(IssueType _issueType, BeanFactoryContext _beanCtx);

    /**
     * Create the WorklogTypeSchemeEntity beans of a WorklogTypeScheme
     * 
     * @param _worklogTypeScheme
     * @return the list of WorklogTypeSchemeEntity bean
     */
    List<WorklogTypeSchemeEntityBean> createWorklogTypeSchemeEntityBeans(WorklogTypeScheme _worklogTypeScheme, BeanFactoryContext _beanCtxt);

    /**
     * Create a WorklogTypeSchemeEntityBean
     * 
     * @param _worklogTypeSchemeEntity
     * @return the WorklogTypeSchemeEntityBean
     */
    WorklogTypeSchemeEntityBean createWorklogTypeSchemeEntityBean(WorklogTypeSchemeEntity _worklogTypeSchemeEntity, BeanFactoryContext _beanCtx);

}
