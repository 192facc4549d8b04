/*
 * Defines how worklog type domain objects become REST beans: a single bean, a list of beans, and a
 * usage bean that combines a type with its total worklog count, per-project counts and an optional
 * collection of project ids. Every method also receives the caller's BeanFactoryContext.
 */
package fr.garbelia.myaatm.rest.worklogtype;

import fr.garbelia.myaatm.config.WorklogType;
import fr.garbelia.myaatm.rest.BeanFactoryContext;
import fr.garbelia.myaatm.rest.worklogtype.bean.WorklogTypeBean;
import fr.garbelia.myaatm.rest.worklogtype.bean.WorklogTypeUsageBean;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface WorklogTypeBeanFactory {

    public static final String WORKLOG_TYPE_OPERATIONS_WEB_LOCATION = "myaatm.admin.worklogType.operations";

    public WorklogTypeBean createWorklogTypeBean( final WorklogType _worklogType, final BeanFactoryContext beanCtxt );

    public List<WorklogTypeBean> createWorklogTypeBeans( final Collection<? extends WorklogType> _worklogTypes, final BeanFactoryContext beanCtxt );

    public WorklogTypeUsageBean createWorklogTypeUsageBean( WorklogType worklogType, final int matchingWorklogCount,
            final Map<String, Integer> usageInProjects, final Collection<String> projectIds, final BeanFactoryContext beanCtxt );

}
