// Stand-in for the host's atlassian-core: builds a list of the elements given.
package com.atlassian.core.util.collection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EasyList
{
    @SafeVarargs
    public static <T> List<T> build(T... elements)
    {
        return new ArrayList<T>(Arrays.asList(elements));
    }
}
