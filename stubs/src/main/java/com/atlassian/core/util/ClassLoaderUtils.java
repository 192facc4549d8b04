// Stand-in for the host (Atlassian core): loads a class by name for a calling class.
package com.atlassian.core.util;

public class ClassLoaderUtils
{
    /** Raw, as the callers assign it to the class type they expect. */
    @SuppressWarnings("rawtypes")
    public static Class loadClass(String className, Class<?> callingClass) throws ClassNotFoundException
    {
        ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
        try
        {
            return Class.forName(className, true, contextLoader != null ? contextLoader : callingClass.getClassLoader());
        }
        catch (ClassNotFoundException e)
        {
            return Class.forName(className, true, callingClass.getClassLoader());
        }
    }
}
