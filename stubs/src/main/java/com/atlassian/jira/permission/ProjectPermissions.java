// Stand-in for the host (Jira): the keys of the host's project permissions.
package com.atlassian.jira.permission;

import com.atlassian.jira.security.plugin.ProjectPermissionKey;

import java.util.HashMap;
import java.util.Map;

public final class ProjectPermissions
{
    /**
     * This stub defines only these sixteen keys. Jira's ProjectPermissions has more project
     * permissions, such as the ones for moving or linking issues, and none of those exist here.
     */
    public static final ProjectPermissionKey ADMINISTER_PROJECTS = new ProjectPermissionKey("ADMINISTER_PROJECTS");
    public static final ProjectPermissionKey BROWSE_PROJECTS = new ProjectPermissionKey("BROWSE_PROJECTS");
    public static final ProjectPermissionKey CREATE_ISSUES = new ProjectPermissionKey("CREATE_ISSUES");
    public static final ProjectPermissionKey EDIT_ISSUES = new ProjectPermissionKey("EDIT_ISSUES");
    public static final ProjectPermissionKey SCHEDULE_ISSUES = new ProjectPermissionKey("SCHEDULE_ISSUES");
    public static final ProjectPermissionKey TRANSITION_ISSUES = new ProjectPermissionKey("TRANSITION_ISSUES");
    public static final ProjectPermissionKey ASSIGNABLE_USER = new ProjectPermissionKey("ASSIGNABLE_USER");
    public static final ProjectPermissionKey DELETE_ISSUES = new ProjectPermissionKey("DELETE_ISSUES");
    public static final ProjectPermissionKey ADD_COMMENTS = new ProjectPermissionKey("ADD_COMMENTS");
    public static final ProjectPermissionKey EDIT_ALL_COMMENTS = new ProjectPermissionKey("EDIT_ALL_COMMENTS");
    public static final ProjectPermissionKey DELETE_ALL_COMMENTS = new ProjectPermissionKey("DELETE_ALL_COMMENTS");
    public static final ProjectPermissionKey WORK_ON_ISSUES = new ProjectPermissionKey("WORK_ON_ISSUES");
    public static final ProjectPermissionKey EDIT_OWN_WORKLOGS = new ProjectPermissionKey("EDIT_OWN_WORKLOGS");
    public static final ProjectPermissionKey EDIT_ALL_WORKLOGS = new ProjectPermissionKey("EDIT_ALL_WORKLOGS");
    public static final ProjectPermissionKey DELETE_OWN_WORKLOGS = new ProjectPermissionKey("DELETE_OWN_WORKLOGS");
    public static final ProjectPermissionKey DELETE_ALL_WORKLOGS = new ProjectPermissionKey("DELETE_ALL_WORKLOGS");

    /**
     * Only the sixteen keys above have short names here. A legacy short name that Jira maps, such
     * as the one for linking issues, is missing, so the lookup below gives null for it in this
     * stub, where Jira would give its key.
     */
    private static final Map<String, ProjectPermissionKey> SHORT_NAMES = new HashMap<String, ProjectPermissionKey>();

    static
    {
        SHORT_NAMES.put("project", ADMINISTER_PROJECTS);
        SHORT_NAMES.put("browse", BROWSE_PROJECTS);
        SHORT_NAMES.put("create", CREATE_ISSUES);
        SHORT_NAMES.put("edit", EDIT_ISSUES);
        SHORT_NAMES.put("scheduleissue", SCHEDULE_ISSUES);
        SHORT_NAMES.put("transition", TRANSITION_ISSUES);
        SHORT_NAMES.put("assignable", ASSIGNABLE_USER);
        SHORT_NAMES.put("delete", DELETE_ISSUES);
        SHORT_NAMES.put("comment", ADD_COMMENTS);
        SHORT_NAMES.put("commenteditall", EDIT_ALL_COMMENTS);
        SHORT_NAMES.put("commentdeleteall", DELETE_ALL_COMMENTS);
        SHORT_NAMES.put("work", WORK_ON_ISSUES);
        SHORT_NAMES.put("worklogeditown", EDIT_OWN_WORKLOGS);
        SHORT_NAMES.put("worklogeditall", EDIT_ALL_WORKLOGS);
        SHORT_NAMES.put("worklogdeleteown", DELETE_OWN_WORKLOGS);
        SHORT_NAMES.put("worklogdeleteall", DELETE_ALL_WORKLOGS);
    }

    private ProjectPermissions()
    {
    }

    /**
     * The key of a system project permission by its legacy short name (e.g. "browse", "work"), or
     * null for a name that the host does not know.
     */
    public static ProjectPermissionKey systemProjectPermissionKeyByShortName(String shortName)
    {
        return SHORT_NAMES.get(shortName);
    }
}
