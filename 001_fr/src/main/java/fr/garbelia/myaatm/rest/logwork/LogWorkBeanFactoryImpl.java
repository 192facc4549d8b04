package fr.garbelia.myaatm.rest.logwork;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.datetime.DateTimeFormatter;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.util.JiraDurationUtils;
import com.atlassian.jira.util.dbc.Assertions;

import fr.garbelia.myaatm.config.WorklogTypeManager;
import fr.garbelia.myaatm.rest.BeanFactoryContext;
import fr.garbelia.myaatm.rest.logwork.bean.LogWorkBean;
import fr.garbelia.myaatm.rest.logwork.bean.LogWorkHumanBean;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This implementation fills each bean with human-readable values: the formatted start date, the
 * duration, and the worklog type name.
 */
public class LogWorkBeanFactoryImpl implements LogWorkBeanFactory {

    /**
     * JiraDurationUtils pour formater les timeSpent des workLogs
     */
    private JiraDurationUtils jiraDurationUtils = getJiraDurationUtils();
    /**
     * DateTimeFormatter pour formater les Dates de workLogs
     */
    private DateTimeFormatter dateTimeFormatter;
    /**
     * Manager des types de WorkLog
     */
    private WorklogTypeManager worklogTypeManager;

    /**
     * Constructor.
     */
    public LogWorkBeanFactoryImpl(final DateTimeFormatter _dateTimeFormatter, final WorklogTypeManager _worklogTypeManager) {

        this.dateTimeFormatter = _dateTimeFormatter;
        this.worklogTypeManager = _worklogTypeManager;
    }

    /**
     * Get the JiraDurationUtils.
     */
    private static JiraDurationUtils getJiraDurationUtils() {
        return ComponentAccessor.getComponent(JiraDurationUtils.class);
    }

    /**
     * Create a collection of LogWorkBeans to encapsulate the workLogs.
     * @param _workLogs list of workLogs to transform into a collection of LogWorkBeans
     * @param _beanCtxt this context gives access to the arguments.
     * @return a collection of LogWorkBeans, based on the list of workLogs
     */
    @Override
    public Collection<LogWorkBean> createLogWorkBeans(final Collection<Worklog> _workLogs, final BeanFactoryContext _beanCtxt) {

        // A null collection or a null element fails here, before any bean is built.
        Assertions.containsNoNulls("workLogs", _workLogs);

        // Output order follows the iteration order of the input collection. An empty input gives
        // an empty list.
        final List<LogWorkBean> beans = new ArrayList<LogWorkBean>(_workLogs.size());
        for (final Worklog workLog : _workLogs) {
            // No type id is passed, so each bean is created with a null worklog type id.
            beans.add(createLogWorkBean(workLog, null, _beanCtxt));
        }

        return beans;
    }

    /**
     * Create a LogWorkBean to encapsulate the workLog.
     * @param _workLog workLog to transform into a LogWorkBean.
     * @param _worklogTypeId Optional (can be null) Id of the worklog Type.
     * @param _beanCtxt this context gives access to the arguments.
     * @return a LogWorkBean, based on the workLog given in argument.
     */
    @Override
    public LogWorkBean createLogWorkBean(final Worklog _workLog, final Integer _worklogTypeId, final BeanFactoryContext _beanCtxt) {

        boolean expandHuman = true;
        LogWorkBean logWorkBean = null;

        // This checks the worklog before the self URI is built from its id.
        Assertions.notNull("workLog", _workLog);

        // The anonymous subclass overrides init so the human bean comes from this factory, using
        // the worklog and type id captured here.
        logWorkBean = new LogWorkBean(_workLog, _worklogTypeId, null, createSelfURI(_workLog, _beanCtxt)) {

            /**
             * {@inheritDoc}
             */
            @Override
            protected void init() {

                this.setHumanBean(LogWorkBeanFactoryImpl.this.getLogWorkHumanBean(_workLog, _worklogTypeId));
            }
        };

        return logWorkBean;
    }

    /**
     * Permet d'obtenir le Bean LogWorkHumanBean
     * @param _workLog le Worklog
     * @param _worklogTypeId l'Id du type de worklog
     * @return un Bean {@link LogWorkHumanBean} créé
     */
    protected LogWorkHumanBean getLogWorkHumanBean(final Worklog _workLog, final Integer _worklogTypeId) {

        // Initialise le bean
        final LogWorkHumanBean logWorkHumanBean = new LogWorkHumanBean();

        // Initialise la date de début
        logWorkHumanBean.setStartDate(this.dateTimeFormatter.format(_workLog.getStartDate()));

        // Initialise la durée travaillé 
        logWorkHumanBean.setTimeSpent(this.jiraDurationUtils.getFormattedDuration(_workLog.getTimeSpent()));

        // Initialise le nom du type de logWork
        logWorkHumanBean.setWorklogTypeName(this.worklogTypeManager.getWorklogType(_worklogTypeId).getName());

        // Renvoie le bean
        return logWorkHumanBean;
    }

    /**
     * cree l'URI du lot de travail
     */
    private URI createSelfURI(final Worklog _workLog, final BeanFactoryContext _beanCtxt) {

        URI uri = null;
        uri = _beanCtxt.getHttpVariablesProxy().uriInfo.getBaseUriBuilder().path(LogWorkGadgetRessource.class).path(String.valueOf(_workLog.getId())).build(new Object[0]);
        return uri;
    }
}
