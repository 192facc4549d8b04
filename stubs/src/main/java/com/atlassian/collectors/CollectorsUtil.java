// Stand-in for the host: collectors.
package com.atlassian.collectors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * Collects into an ArrayList sized to another collection.
 */
public class CollectorsUtil
{
    public static <T> Collector<T, ?, List<T>> toNewArrayListWithSizeOf(Collection<?> sizeOf)
    {
        return Collectors.toCollection(() -> new ArrayList<T>(sizeOf.size()));
    }
}
