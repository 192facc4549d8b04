// Stand-in for the host's licence manager: a value that may be absent.
package com.atlassian.upm.api.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class Option<T> implements Iterable<T>
{
    private final T value;

    private Option(T value)
    {
        this.value = value;
    }

    public static <T> Option<T> some(T value)
    {
        if (value == null)
        {
            throw new NullPointerException("some(null)");
        }
        return new Option<T>(value);
    }

    public static <T> Option<T> none(Class<T> type)
    {
        return new Option<T>(null);
    }

    public boolean isDefined()
    {
        return value != null;
    }

    public T get()
    {
        if (value == null)
        {
            throw new NoSuchElementException("none");
        }
        return value;
    }

    public T getOrElse(T other)
    {
        return value != null ? value : other;
    }

    public Iterator<T> iterator()
    {
        return value == null ? Collections.<T>emptyIterator() : Collections.singleton(value).iterator();
    }

    public String toString()
    {
        return value == null ? "none()" : "some(" + value + ")";
    }
}
