package fr.garbelia.jira.scheme.event;

/**
 * A scheme was deleted: its id and name remain (the host's event of a deleted scheme).
 */
public class AbstractSchemeDeletedEvent extends com.atlassian.jira.event.scheme.AbstractSchemeDeletedEvent {

    /**
     * Construct a new scheme deleted event
     * 
     * @param id
     *            The id of the deleted scheme
     * @param name
     *            The name of the deleted scheme
     */
    public AbstractSchemeDeletedEvent(Long id, String name) {
        // Only the id and name are passed on, so listeners get no scheme object.
        super(id, name);
    }

}
