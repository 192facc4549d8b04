package fr.garbelia.jira.scheme.event;

/**
 * A scheme was deleted: its id and name remain.
 */
public class AbstractSchemeDeletedEvent
{
    private final Long id;
    private final String name;

    public AbstractSchemeDeletedEvent(Long id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public Long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }
}
