package fr.garbelia.jira.alkpf.factory.permissions;

import com.atlassian.jira.security.plugin.ProjectPermissionKey;

import java.util.List;

/**
 * Entries of a model's permission scheme: the permissions given to each parameter of a type
 * ("group" and group names, "projectrole" and role names, "reporter" and none).
 */
public class PermissionSchemeEntitiesDescriptor
{
    private final ProjectPermissionKey[] permissions;
    private final String type;
    private final List<String> parameters;

    public PermissionSchemeEntitiesDescriptor(ProjectPermissionKey[] permissions, String type, List<String> parameters)
    {
        this.permissions = permissions;
        this.type = type;
        this.parameters = parameters;
    }

    public ProjectPermissionKey[] getPermissions()
    {
        return permissions;
    }

    public String getType()
    {
        return type;
    }

    public List<String> getParameters()
    {
        return parameters;
    }
}
