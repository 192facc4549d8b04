package fr.garbelia.myaatm.rest.logwork;

import com.atlassian.jira.issue.worklog.Worklog;

import fr.garbelia.myaatm.rest.BeanFactoryContext;
import fr.garbelia.myaatm.rest.logwork.bean.LogWorkBean;

import java.util.Collection;

/**
 * Turns JIRA worklogs into LogWorkBean REST beans. Each bean's self URI is built from the
 * BeanFactoryContext of the current request.
 */
public interface LogWorkBeanFactory {

    /**
     * Create a collection of LogWorkBeans to encapsulate the workLogs.
     * @param _workLogs list of workLogs to transform into a collection of LogWorkBeans
     * @param _beanCtxt this context gives access to the arguments.
     * @return a collection of LogWorkBeans, based on the list of workLogs
     */
    public Collection<LogWorkBean> createLogWorkBeans(Collection<Worklog> _workLogs, final BeanFactoryContext _beanCtxt);

    /**
     * Create a LogWorkBean to encapsulate the workLog.
     * @param _workLog workLog to transform into a LogWorkBean.
     * @param _worklogTypeId Optional (can be null) Id of the worklog Type.
     * @param _beanCtxt this context gives access to the arguments.
     * @return a LogWorkBean, based on the workLog given in argument.
     */
    public LogWorkBean createLogWorkBean(Worklog _workLog, final Integer _worklogTypeId, final BeanFactoryContext _beanCtxt);
}
