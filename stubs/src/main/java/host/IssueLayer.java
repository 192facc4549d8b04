// Stand-in for the host: the issue and worklog layer: its services (with the workflows), and the
// issue types, statuses, project roles, issues and worklogs of the launcher's data file (an issue's
// time spent is the sum of its worklogs; each issue has its workflow entry).
package host;

import com.atlassian.jira.bc.issue.comment.DefaultCommentService;
import com.atlassian.jira.bc.issue.worklog.DefaultWorklogService;
import com.atlassian.jira.bc.issue.worklog.TimeTrackingConfiguration;
import com.atlassian.jira.bc.license.JiraLicenseService;
import com.atlassian.jira.config.DefaultConstantsManager;
import com.atlassian.jira.config.SubTaskManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.DefaultIssueFactory;
import com.atlassian.jira.issue.DefaultIssueManager;
import com.atlassian.jira.issue.DefaultRendererManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenRendererFactory;
import com.atlassian.jira.issue.issuetype.IssueTypeImpl;
import com.atlassian.jira.issue.status.StatusImpl;
import com.atlassian.jira.issue.worklog.DefaultWorklogManager;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.issue.worklog.WorklogImpl;
import com.atlassian.jira.mention.MentionService;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.roles.DefaultProjectRoleManager;
import com.atlassian.jira.security.roles.ProjectRoleImpl;
import com.atlassian.jira.user.util.DefaultUserManager;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.jira.util.JiraDurationUtils;
import com.atlassian.jira.web.DefaultFieldVisibilityManager;
import com.atlassian.jira.web.action.issue.util.AttachmentHelper;
import com.atlassian.jira.workflow.DefaultWorkflowManager;
import com.atlassian.jira.workflow.IssueWorkflowManagerImpl;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class IssueLayer
{
    private IssueLayer()
    {
    }

    /**
     * Adds the layer's services to a container that holds the users, projects, application
     * properties, permission manager and entity engine.
     */
    public static void addServices(Container container)
    {
        DefaultUserManager userManager = container.getComponent(DefaultUserManager.class);
        ApplicationProperties applicationProperties = container.getComponent(ApplicationProperties.class);
        OfBizDelegator ofBizDelegator = container.getComponent(OfBizDelegator.class);
        DefaultConstantsManager constantsManager = container.add(new DefaultConstantsManager());
        DefaultProjectRoleManager projectRoleManager = container.add(new DefaultProjectRoleManager(userManager));
        DefaultWorkflowManager workflowManager = container.add(new DefaultWorkflowManager());
        DefaultIssueManager issueManager = container.add(new DefaultIssueManager(ofBizDelegator, container.getComponent(ProjectManager.class),
                constantsManager, userManager, workflowManager));
        container.add(new IssueWorkflowManagerImpl(issueManager, workflowManager, container.getComponent(JiraAuthenticationContext.class)));
        container.add(new DefaultIssueFactory(issueManager));
        DefaultWorklogManager worklogManager = container.add(new DefaultWorklogManager(ofBizDelegator, issueManager, projectRoleManager));
        TimeTrackingConfiguration timeTracking = container.add(new TimeTrackingConfiguration.PropertiesAdaptor(applicationProperties));
        JiraDurationUtils durationUtils = container.add(new JiraDurationUtils(timeTracking));
        container.add(new DefaultWorklogService(worklogManager, container.getComponent(PermissionManager.class), projectRoleManager, userManager,
                timeTracking, durationUtils));
        container.add(new DefaultCommentService(applicationProperties));
        container.add(new DefaultFieldVisibilityManager());
        container.add(new DefaultRendererManager());
        // Services that the host's worklog actions take and do not call: they have no members here.
        container.add(new FieldLayoutManager()
        {
        });
        container.add((UserUtil) userName -> userManager.getUserByName(userName) == null ? new java.util.TreeSet<String>()
                : new java.util.TreeSet<String>(userManager.getGroupNamesForUser(userManager.getUserByName(userName))));
        container.add(new SubTaskManager()
        {
        });
        container.add(new FieldScreenRendererFactory()
        {
        });
        container.add(new FieldManager()
        {
        });
        container.add(new AttachmentHelper()
        {
        });
        container.add(new MentionService()
        {
        });
        container.add(new JiraLicenseService()
        {
        });
    }

    /** Reads the layer's sections of the data file; the users and projects are loaded already. */
    @SuppressWarnings("unchecked")
    public static void loadData(Container container, Map<String, Object> data)
    {
        DefaultConstantsManager constantsManager = container.getComponent(DefaultConstantsManager.class);
        for (Map<String, Object> type : list(data, "issueTypes"))
        {
            constantsManager.addIssueType(new IssueTypeImpl((String) type.get("id"), (String) type.get("name"), (String) type.get("description"),
                    number(type.get("sequence")), (String) type.get("iconUrl"), Boolean.TRUE.equals(type.get("subTask"))));
        }
        for (Map<String, Object> status : list(data, "statuses"))
        {
            constantsManager.addStatus(new StatusImpl((String) status.get("id"), (String) status.get("name"), (String) status.get("description"),
                    number(status.get("sequence")), (String) status.get("iconUrl")));
        }
        DefaultProjectRoleManager projectRoleManager = container.getComponent(DefaultProjectRoleManager.class);
        for (Map<String, Object> role : list(data, "projectRoles"))
        {
            projectRoleManager.addProjectRole(new ProjectRoleImpl(number(role.get("id")), (String) role.get("name"), (String) role.get("description")),
                    strings(role.get("users")), strings(role.get("groups")));
        }
        DefaultIssueManager issueManager = container.getComponent(DefaultIssueManager.class);
        DefaultUserManager userManager = container.getComponent(DefaultUserManager.class);
        ProjectManager projectManager = container.getComponent(ProjectManager.class);
        for (Map<String, Object> fields : list(data, "issues"))
        {
            Project project = projectManager.getProjectObjByKey((String) fields.get("project"));
            if (project == null)
            {
                throw new IllegalArgumentException("No project " + fields.get("project") + " for the issue " + fields.get("key"));
            }
            MutableIssue issue = issueManager.newIssue();
            issue.setProjectId(project.getId());
            issue.setIssueTypeId((String) fields.get("type"));
            issue.setStatusId((String) fields.get("status"));
            issue.setSummary((String) fields.get("summary"));
            issue.setDescription((String) fields.get("description"));
            issue.setReporter(userManager.getUserByName((String) fields.get("reporter")));
            issue.setAssignee(userManager.getUserByName((String) fields.get("assignee")));
            issue.setOriginalEstimate(number(fields.get("originalEstimate")));
            issue.setEstimate(number(fields.get("estimate")));
            if (fields.get("parent") != null)
            {
                issue.setParentId(issueManager.getIssueObject((String) fields.get("parent")).getId());
            }
            issueManager.addIssue(number(fields.get("id")), (String) fields.get("key"), Timestamp.valueOf((String) fields.get("created")), issue);
        }
        DefaultWorklogManager worklogManager = container.getComponent(DefaultWorklogManager.class);
        Map<Long, Long> timeSpent = new HashMap<Long, Long>();
        for (Map<String, Object> fields : list(data, "worklogs"))
        {
            MutableIssue issue = issueManager.getIssueObject((String) fields.get("issue"));
            Timestamp created = Timestamp.valueOf((String) fields.get("created"));
            Worklog worklog = worklogManager.addWorklog(new WorklogImpl(worklogManager, issue, number(fields.get("id")), (String) fields.get("author"),
                    (String) fields.get("comment"), Timestamp.valueOf((String) fields.get("startDate")), (String) fields.get("groupLevel"),
                    number(fields.get("roleLevel")), number(fields.get("timeSpent")), null, created, created));
            timeSpent.merge(issue.getId(), worklog.getTimeSpent(), Long::sum);
        }
        for (Map.Entry<Long, Long> spent : timeSpent.entrySet())
        {
            MutableIssue issue = issueManager.getIssueObject(spent.getKey());
            issue.setTimeSpent(spent.getValue());
            issue.store();
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> data, String section)
    {
        Object value = data.get(section);
        return value == null ? Collections.<Map<String, Object>>emptyList() : (List<Map<String, Object>>) value;
    }

    @SuppressWarnings("unchecked")
    private static List<String> strings(Object value)
    {
        return value == null ? Collections.<String>emptyList() : (List<String>) value;
    }

    private static Long number(Object value)
    {
        return value == null ? null : Long.valueOf(((Number) value).longValue());
    }
}
