// Stand-in for the host: the search layer: the search service and the saved filters, and the
// filters of the launcher's data file. A filter of the data file names its owner and the clauses
// of its query, joined by AND: "projects" (project keys), "category" (a category id) and
// "reporter" (a user name).
package host;

import com.atlassian.jira.bc.filter.DefaultSearchRequestService;
import com.atlassian.jira.bc.issue.search.DefaultSearchService;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.jql.builder.JqlClauseBuilder;
import com.atlassian.jira.jql.builder.JqlQueryBuilder;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.util.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SearchLayer
{
    private static final Set<String> FILTER_KEYS = Set.of("id", "name", "description", "owner", "favourite", "projects", "category", "reporter");

    private SearchLayer()
    {
    }

    /** Adds the layer's services to a container that holds the issue layer and the custom field manager. */
    public static void addServices(Container container)
    {
        container.add(new DefaultSearchService(container.getComponent(OfBizDelegator.class), container.getComponent(IssueManager.class),
                container.getComponent(PermissionManager.class), container.getComponent(ProjectManager.class),
                container.getComponent(CustomFieldManager.class), container.getComponent(UserManager.class)));
        container.add(new DefaultSearchRequestService());
    }

    /** Reads the "filters" section of the data file; the users and projects are loaded already. */
    @SuppressWarnings("unchecked")
    public static void loadData(Container container, Map<String, Object> data)
    {
        List<Map<String, Object>> filters = data.get("filters") == null ? Collections.<Map<String, Object>>emptyList()
                : (List<Map<String, Object>>) data.get("filters");
        ProjectManager projectManager = container.getComponent(ProjectManager.class);
        UserManager userManager = container.getComponent(UserManager.class);
        DefaultSearchRequestService searchRequestService = container.getComponent(DefaultSearchRequestService.class);
        for (Map<String, Object> filter : filters)
        {
            if (!FILTER_KEYS.containsAll(filter.keySet()))
            {
                throw new IllegalArgumentException("A filter of the data file has only the entries " + FILTER_KEYS + ": " + filter);
            }
            String owner = (String) filter.get("owner");
            if (userManager.getUserByName(owner) == null)
            {
                throw new IllegalArgumentException("No user " + owner + " to own the filter " + filter.get("name"));
            }
            JqlClauseBuilder where = JqlQueryBuilder.newBuilder().where().defaultAnd();
            if (filter.get("projects") != null)
            {
                List<Long> projectIds = new ArrayList<Long>();
                for (String key : (List<String>) filter.get("projects"))
                {
                    Project project = projectManager.getProjectObjByKey(key);
                    if (project == null)
                    {
                        throw new IllegalArgumentException("No project " + key + " for the filter " + filter.get("name"));
                    }
                    projectIds.add(project.getId());
                }
                where.project(projectIds.toArray(new Long[0]));
            }
            if (filter.get("category") != null)
            {
                where.category().eq(((Number) filter.get("category")).longValue());
            }
            if (filter.get("reporter") != null)
            {
                where.reporterUser((String) filter.get("reporter"));
            }
            searchRequestService.addFilter(new SearchRequest(where.buildQuery(), owner, (String) filter.get("name"), (String) filter.get("description"),
                    ((Number) filter.get("id")).longValue()), Boolean.TRUE.equals(filter.get("favourite")));
        }
    }
}
