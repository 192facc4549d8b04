package fr.garbelia.jira.alkpf.factory.permissions;

import com.atlassian.jira.security.plugin.ProjectPermissionKey;

import java.util.List;

/**
 * Entries of a model's permission scheme: the permissions given to each parameter of a type
 * ("group" and group names, "projectrole" and role names, "reporter" and none).
 */
public class PermissionSchemeEntitiesDescriptor {

    private final ProjectPermissionKey[] permissions;
    private final String type;
    /**
     * Each permission goes to each parameter: 2 permissions and 3 groups make 6 entries. Null
     * gives one entry per permission, and an empty list gives none.
     */
    private final List<String> parameters;

    public PermissionSchemeEntitiesDescriptor(ProjectPermissionKey[] _permissions, String _type, List<String> _parameters) {
        this.permissions = _permissions;
        this.type = _type;
        this.parameters = _parameters;
    }

    public ProjectPermissionKey[] getPermissions() {
        return permissions;
    }

    public String getType() {
        return type;
    }

    public List<String> getParameters() {
        return parameters;
    }
}
