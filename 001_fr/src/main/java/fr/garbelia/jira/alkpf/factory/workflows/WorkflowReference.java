package fr.garbelia.jira.alkpf.factory.workflows;

/**
 * A workflow of a model: its name, the resource holding its XML descriptor (read with the class
 * loader of the caller) and its description.
 */
public class WorkflowReference {

    private final String name;
    private final String resource;
    private final String description;
    /**
     * Until setCaller is called, the resource is read with this class's own loader, so a resource
     * shipped elsewhere is not found.
     */
    private Class<?> caller = WorkflowReference.class;

    public WorkflowReference(String _name, String _resource, String _description) {
        this.name = _name;
        this.resource = _resource;
        this.description = _description;
    }

    public void setCaller(Class<?> _caller) {
        this.caller = _caller;
    }

    public String getName() {
        return name;
    }

    public String getResource() {
        return resource;
    }

    /**
     * WorkflowSchemeAppender reads the descriptor through this loader.
     */
    public ClassLoader getClassLoader() {
        return caller.getClassLoader();
    }
}
