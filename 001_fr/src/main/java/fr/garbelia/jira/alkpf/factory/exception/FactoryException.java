package fr.garbelia.jira.alkpf.factory.exception;

/**
 * A step of a model set-up (constants, fields, workflows, schemes, projects) failed.
 */
public class FactoryException extends Exception {

    /**
     * Kept fixed so serialized instances stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public FactoryException(String _message) {
        super(_message);
    }

    /**
     * Keeps the host's failure as the cause.
     */
    public FactoryException(String _message, Throwable _cause) {
        super(_message, _cause);
    }
}
