// Stand-in for the host's entity engine (OfBiz): the failure of an entity engine call.
package org.ofbiz.core.entity;

public class GenericEntityException extends Exception
{
    public GenericEntityException(String message)
    {
        super(message);
    }

    public GenericEntityException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
