/*
 * Concrete workload helper that hands every Jira service to AbstractWorkloadHelper and adds the
 * issue search behind the mock worklogs. getQueryIssues builds a JQL search request from a single
 * project, a set of projects or a category, and records what it used in the query map.
 * getMockWorkLogs runs that search and turns the issues found into mock worklogs through an
 * inherited overload. Fetching real worklogs and aggregation come from the base class.
 */
package fr.garbelia.myaatm.report.workload;

import com.garbelia.jira.issue.search.IssueSearchResults;
import com.garbelia.jira.issue.search.SearchServiceProxy;
import com.atlassian.jira.bc.filter.SearchRequestService;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.SubTaskManager;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.jql.builder.JqlClauseBuilder;
import com.atlassian.jira.jql.builder.JqlQueryBuilder;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.project.ProjectCategory;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.template.soy.SoyTemplateRendererProvider;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.ParameterUtils;
import com.atlassian.query.Query;

import fr.garbelia.common.ProjectCompatibilityHelper;
import fr.garbelia.jira.permission.PluginPermissionManager;
import fr.garbelia.jira.report.core.element.ReportDefinition;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.bc.issue.worklog.ExtendedWorklogService;
import fr.garbelia.myaatm.config.WorklogTypeManager;
import fr.garbelia.myaatm.issue.worklog.WorklogHelper;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class WorkloadHelperImpl extends AbstractWorkloadHelper implements WorkloadHelper
{
  private static final Logger log = Logger.getLogger(WorkloadHelperImpl.class);

  public WorkloadHelperImpl(
      final ProjectManager _projectManager,
      final IssueManager _issueManager,
      final UserManager _userManager,
      final SubTaskManager _subTaskManager,
      final WorklogHelper _worklogHelper,
      final ConstantsManager _constantsManager,
      final ExtendedWorklogService _worklogService,
      final GroupManager _groupManager,
      final PermissionManager _permissionManager,
      final PluginPermissionManager _customPermissionManager,
      final OfBizDelegator _ofBizDelegator,
      final WorklogTypeManager _worklogTypeManager,
      final SoyTemplateRendererProvider _soyTemplateRendererProvider,
      final SearchService _searchService,
      final SearchRequestService _searchRequestService)
  {
    // All services are forwarded unchanged; this class keeps no fields of its own.
    super(
        _projectManager,
        _issueManager,
        _userManager,
        _subTaskManager,
        _worklogHelper,
        _constantsManager,
        _worklogService,
        _groupManager,
        _permissionManager,
        _customPermissionManager,
        _ofBizDelegator,
        _worklogTypeManager,
        _soyTemplateRendererProvider,
        _searchService,
        _searchRequestService);
  }

  /**
   * Builds the search from the request, runs it with the inherited PAGER_FILTER, and hands the
   * issues to the base overload; a SearchException from incomplete parameters propagates to the
   * report.
   */
  @SuppressWarnings("unchecked")
  @Override
  public List getMockWorkLogs(
      final ApplicationUser _user,
      final ReportDefinition _wrd,
      final Map _reqParams,
      final Map _queryParams) throws Exception
  {
    final SearchRequest sr = getQueryIssues(_user, _reqParams, _queryParams);
    final IssueSearchResults result =
        SearchServiceProxy.search(sr.getQuery(), _user, PAGER_FILTER);
    return getMockWorkLogs(result.getIssues());
  }

  /**
   * At least one of projectId (request), projectIds (query map) or categoryId (request) is
   * required. A projectIds set replaces the single-project clause with a new builder, while a
   * category is ANDed onto whichever clause exists. Example: projectId 10 and categoryId 3 give
   * project = 10 AND category = 3; adding projectIds {1,2} gives project in (1,2) AND category =
   * 3.
   */
  @Override
  public SearchRequest getQueryIssues(
      final ApplicationUser _user,
      final Map _reqParams,
      final Map _queryParams) throws SearchException
  {
    final SearchRequest sr = new SearchRequest();
    JqlClauseBuilder jqlClause = null;
    Query query = null;

    // The user must be non-null; the search request is owned by that user's name.
    sr.setOwnerUserName(_user.getName());

    boolean validQuery = false;
    final Long projectId = ParameterUtils.getLongParam(_reqParams, "projectId");
    if (projectId != null)
    {
      jqlClause = JqlQueryBuilder.newBuilder().where().project(projectId);
      // The id is recorded for templates even if a projectIds set later replaces its clause.
      _queryParams.put("projectId", projectId);
      validQuery = true;
    }

    // Read from the query map, not the request, so it is only used when a caller placed it there
    // beforehand.
    final Set<Long> projectIds = (Set<Long>) _queryParams.get("projectIds");
    if (projectIds != null)
    {
      // TODO : vérifier que la création de la query est optimale
      jqlClause = JqlQueryBuilder.newBuilder().where().project().in().numbers(projectIds);
      validQuery = true;
    }

    final Long categoryId = ParameterUtils.getLongParam(_reqParams, "categoryId");
    if (categoryId != null)
    {
      // The category object is looked up only for templates; the JQL clause uses the id.
      final ProjectCategory pc = ProjectCompatibilityHelper.getProjectCategory(projectManager, categoryId);
      if (jqlClause == null)
      {
        jqlClause = JqlQueryBuilder.newBuilder().where().category().eq(categoryId);

      }
      // ajout dans une clause de type WHERE
      else
      {
        // The clause is added to the existing builder, so its return value is not needed.
        jqlClause.and().category().eq(categoryId);
      }
      _queryParams.put("projectCategory", pc);
      validQuery = true;
    }

    // Check JQL parameter

    if (!validQuery)
    {
      // Thrown when no project, project set or category was given, so no search runs unbounded.
      throw new SearchException("Incomplete Query Parameters");
    }

    // Put JQL query into search request
    sr.setQuery(jqlClause.buildQuery());

    return sr;
  }

}
