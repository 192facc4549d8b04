// Stand-in for the host: a Soy template that can't be rendered.
package com.atlassian.soy.renderer;

public class SoyException extends RuntimeException
{
    public SoyException(String message)
    {
        super(message);
    }
}
