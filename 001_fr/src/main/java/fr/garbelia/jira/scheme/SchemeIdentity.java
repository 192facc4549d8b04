/*
 * Immutable holder of a scheme's id, name and description, set once in the constructor and read
 * through getters. The boxed Long id can hold null.
 */
package fr.garbelia.jira.scheme;

/**
 * The id, name and description of a scheme.
 */
public class SchemeIdentity
{
    private final Long id;
    private final String name;
    private final String description;

    public SchemeIdentity(Long _id, String _name, String _description)
    {
        id = _id;
        name = _name;
        description = _description;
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
