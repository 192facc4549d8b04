// Stand-in for the host (Jira): builds collections.
package com.atlassian.jira.util.collect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CollectionBuilder
{
    @SafeVarargs
    public static <T> List<T> list(T... elements)
    {
        return new ArrayList<T>(Arrays.asList(elements));
    }
}
