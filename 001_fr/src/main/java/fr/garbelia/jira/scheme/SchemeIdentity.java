package fr.garbelia.jira.scheme;

/**
 * The id, name and description of a scheme.
 */
public class SchemeIdentity
{
    private final Long id;
    private final String name;
    private final String description;

    public SchemeIdentity(Long id, String name, String description)
    {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public Long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }
}
