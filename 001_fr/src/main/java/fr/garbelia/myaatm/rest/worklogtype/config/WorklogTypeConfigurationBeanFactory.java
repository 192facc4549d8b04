/*
 * Declares the contract for turning stored worklog type configurations into REST beans, either one
 * at a time or as a sorted list, with both paths driven by a BeanFactoryContext. The constants
 * name the web-item location used for operation links and the keys under which the configuration
 * and the user are passed to that location. The scheme bean factory is supplied through a setter
 * rather than at construction.
 */
package fr.garbelia.myaatm.rest.worklogtype.config;

import com.atlassian.jira.issue.fields.rest.json.beans.IssueTypeJsonBean;
import com.atlassian.jira.issue.issuetype.IssueType;

import fr.garbelia.myaatm.rest.BeanFactoryContext;
import fr.garbelia.myaatm.rest.worklogtype.config.bean.WorklogTypeConfigurationBean;
import fr.garbelia.myaatm.rest.worklogtype.scheme.WorklogTypeSchemeBeanFactory;
import fr.garbelia.myaatm.util.orderby.OrderBy;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeConfiguration;

import java.util.Collection;
import java.util.List;

public interface WorklogTypeConfigurationBeanFactory {
    public static final String WORKLOGTYPE_CONFIGURATION_OPERATIONS_WEB_LOCATION =
            "myaatm.admin.worklogTypeConfiguration.operations";
    /**
     * Key for the logged-in user in the parameter map given to the operations web-item location;
     * the configuration goes under the key below.
     */
    static final String CTX_USER = "user";
    static final String CTX_WORKLOGTYPE_CONFIGURATION = "worklogTypeConfiguration";

    List<WorklogTypeConfigurationBean> createWorklogTypeConfigurationBeans(Collection<WorklogTypeConfiguration> worklogTypeConfigurations, OrderBy orderBy, BeanFactoryContext ctxt);

    WorklogTypeConfigurationBean createWorklogTypeConfigurationBean(WorklogTypeConfiguration worklogTypeConfiguration, BeanFactoryContext ctxt);

    public IssueTypeJsonBean createIssueTypeBean(IssueType issueType);

    /**
     * The implementation expands associated schemes only once a factory has been set through this
     * method.
     */
    public void setWorklogTypeSchemeBeanFactory(WorklogTypeSchemeBeanFactory worklogTypeSchemeBeanFactory);
}
