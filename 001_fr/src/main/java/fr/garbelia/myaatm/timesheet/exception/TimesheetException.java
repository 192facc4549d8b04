package fr.garbelia.myaatm.timesheet.exception;

/**
 * <p>Exception thrown by timesheet management.</p>
 */
public class TimesheetException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance of TimesheetException without detail message.
     */
    public TimesheetException() {
    }

    public TimesheetException(String message, Throwable cause) {
        // A null message is replaced by "???" so the exception always carries a detail message.
        super(message == null ? "???" : message, cause);
    }

    /**
     * Constructs an instance of TimesheetException with the specified detail message.
     *
     * @param message the detail message.
     */
    public TimesheetException(String message) {
        super(message == null ? "???" : message);
    }

    /**
     * The detail message is derived from the cause by Throwable.
     */
    public TimesheetException(Throwable cause) {
        super(cause);
    }

}
