// Stand-in for the host (Jira): the legacy ids of permissions, and their ids by name.
package com.atlassian.jira.security;

import java.util.Map;

public final class Permissions
{
    public static final int BROWSE = 10;
    public static final int CREATE_ISSUE = 11;
    public static final int EDIT_ISSUE = 12;
    public static final int WORK_ISSUE = 20;
    public static final int PROJECT_ADMIN = 23;

    /**
     * Only five names; Jira's table knows many more.
     */
    private static final Map<String, Integer> TYPES = Map.of("browse", BROWSE, "create", CREATE_ISSUE, "edit", EDIT_ISSUE, "work", WORK_ISSUE,
            "project", PROJECT_ADMIN);

    private Permissions()
    {
    }

    /** The id of the permission of that name ("browse", "project", ...); -1 for none. */
    public static int getType(String name)
    {
        Integer type = name == null ? null : TYPES.get(name.toLowerCase());
        return type == null ? -1 : type;
    }
}
