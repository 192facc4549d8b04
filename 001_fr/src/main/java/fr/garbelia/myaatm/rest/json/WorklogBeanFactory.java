/*
 * Declares the factory that builds REST response beans for worklogs, worked issues and log-work
 * contexts. Most builders come in two overloads: one takes a
 * DefaultWorklogBeanFactory.ContextQualifier, the other an ApplicationUser together with a
 * BeanFactoryContext. Results range from a single WorklogJsonBean up to a WorkedIssuesBean built
 * from a map of issues to their worklogs.
 */
package fr.garbelia.myaatm.rest.json;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

import fr.garbelia.myaatm.issue.worklog.IssueWorklog;
import fr.garbelia.myaatm.rest.BeanFactoryContext;
import fr.garbelia.myaatm.rest.json.beans.LogWorkContextsBean;
import fr.garbelia.myaatm.rest.json.beans.WorkedIssueBean;
import fr.garbelia.myaatm.rest.json.beans.WorkedIssuesBean;
import fr.garbelia.myaatm.rest.json.beans.WorklogJsonBean;
import fr.garbelia.myaatm.web.action.HttpVariablesProxy;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface WorklogBeanFactory {

    /**
     * Qualifier-based counterpart of the overload that takes a user and a BeanFactoryContext.
     */
    WorklogJsonBean createWorklogBean(IssueWorklog _issueWorklog, DefaultWorklogBeanFactory.ContextQualifier _contextQualifier);

    Iterable<WorklogJsonBean> createWorklogBeans(Iterable<IssueWorklog> _issueWorklog,
                                                 DefaultWorklogBeanFactory.ContextQualifier _contextQualifier);

    /**
     * Paired with the getter so an HttpVariablesProxy can be attached to an instance after it is
     * built.
     */
    void setHttpVariablesProxy(HttpVariablesProxy _httpVariablesProxy);

    HttpVariablesProxy getHttpVariablesProxy();

    /**
     * The map pairs each issue with its list of worklogs, the same shape both
     * createWorkedIssuesBean overloads take.
     */
    Iterable<WorkedIssueBean> createWorkedIssueBeans(Map<Issue, List<IssueWorklog>> _issuesWorklogs,
                                                     DefaultWorklogBeanFactory.ContextQualifier _contextQualifier);

    /**
     * Takes no worklog list, unlike the overload that also receives a List<IssueWorklog>.
     */
    WorkedIssueBean createWorkedIssueBean(Issue _issue, DefaultWorklogBeanFactory.ContextQualifier _contextQualifier);

    WorkedIssuesBean createWorkedIssuesBean(Map<Issue, List<IssueWorklog>> _issuesWorklogs, DefaultWorklogBeanFactory.ContextQualifier _contextQualifier, BeanFactoryContext _context);

    WorkedIssueBean createWorkedIssueBean(Issue _issue, List<IssueWorklog> _issueWorklogs, DefaultWorklogBeanFactory.ContextQualifier _contextQualifier);

    /**
     * Same map input as the overload above, but driven by a user instead of a qualifier.
     */
    WorkedIssuesBean createWorkedIssuesBean(Map<Issue, List<IssueWorklog>> _issuesWorklogs, ApplicationUser _forUser, BeanFactoryContext _context);

    Iterable<WorklogJsonBean> createWorklogBeans(Iterable<IssueWorklog> _issueWorklog, ApplicationUser _loggedinUser,
                                                 BeanFactoryContext _context);

    WorklogJsonBean createWorklogBean(IssueWorklog _issueWorklog, ApplicationUser _loggedinUser, BeanFactoryContext _context);

    /**
     * Collection form of the single-issue overload below; both return one LogWorkContextsBean.
     */
    LogWorkContextsBean createLogWorkContext(Collection<Issue> _issues, ApplicationUser loggedInUser, BeanFactoryContext _context);

    LogWorkContextsBean createLogWorkContext(Issue _issue, ApplicationUser loggedInUser, BeanFactoryContext _context);
}
