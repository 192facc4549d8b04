package fr.garbelia.jira.alkpf.factory.workflows;

/**
 * A workflow of a model: its name, the resource holding its XML descriptor (read with the class
 * loader of the caller) and its description.
 */
public class WorkflowReference
{
    private final String name;
    private final String resource;
    private final String description;
    private Class<?> caller = WorkflowReference.class;

    public WorkflowReference(String name, String resource, String description)
    {
        this.name = name;
        this.resource = resource;
        this.description = description;
    }

    public void setCaller(Class<?> caller)
    {
        this.caller = caller;
    }

    public String getName()
    {
        return name;
    }

    public String getResource()
    {
        return resource;
    }

    public ClassLoader getClassLoader()
    {
        return caller.getClassLoader();
    }
}
