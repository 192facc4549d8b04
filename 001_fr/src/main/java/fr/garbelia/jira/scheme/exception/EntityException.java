package fr.garbelia.jira.scheme.exception;

/**
 * A scheme or scheme entity that can't be created, found or changed.
 */
public class EntityException extends Exception
{
    /**
     * Serialized instances stay compatible while this value is unchanged.
     */
    private static final long serialVersionUID = 1L;

    public EntityException(String _message)
    {
        super(_message);
    }
}
