/*
 * Defines a checked exception that the worklog type service uses to wrap GenericEntityException
 * from deletes and stores; each constructor only passes its arguments to the matching Exception
 * constructor.
 */
package fr.garbelia.myaatm.config.service;

public class GenericConstantException extends Exception {
	public GenericConstantException()
    {
        super();
    }

    /**
     * The two flags decide whether suppressed exceptions are recorded and whether the stack trace
     * is filled in.
     */
    public GenericConstantException(final String message, final Throwable cause, final boolean enableSuppression, final boolean writableStackTrace)
    {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public GenericConstantException(final String message, final Throwable cause)
    {
        super(message, cause);
    }

    public GenericConstantException(final Throwable cause)
    {
        super(cause);
    }

    public GenericConstantException(final String message)
    {
        super(message);
    }
}
