// Stand-in for the host's entity engine (OfBiz): helpers on found values.
package org.ofbiz.core.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class EntityUtil
{
    /**
     * @return the only value of the list, or null when it is empty.
     * @throws IllegalArgumentException when the list holds more than one value
     */
    public static GenericValue getOnly(List<GenericValue> values)
    {
        if (values == null || values.isEmpty())
        {
            return null;
        }
        if (values.size() > 1)
        {
            throw new IllegalArgumentException("Passed List had more than one value.");
        }
        return values.get(0);
    }

    /**
     * @param orderBy field names, each followed or not by " ASC" or " DESC"; nulls come first in
     *                ascending order
     * @return the values in a new list, in that order
     */
    @SuppressWarnings("unchecked")
    public static List<GenericValue> orderBy(Collection<GenericValue> values, List<String> orderBy)
    {
        List<GenericValue> ordered = new ArrayList<GenericValue>(values);
        Comparator<GenericValue> comparator = (a, b) -> 0;
        for (String order : orderBy)
        {
            String field = fieldName(order);
            Comparator<GenericValue> byField = Comparator.comparing(v -> (Comparable<Object>) v.get(field), Comparator.nullsFirst(Comparator.naturalOrder()));
            comparator = comparator.thenComparing(order.trim().toUpperCase().endsWith(" DESC") ? byField.reversed() : byField);
        }
        ordered.sort(comparator);
        return ordered;
    }

    /**
     * The field name of an order by entry ("startdate DESC": "startdate").
     */
    static String fieldName(String order)
    {
        String field = order.trim();
        String upper = field.toUpperCase();
        if (upper.endsWith(" ASC") || upper.endsWith(" DESC"))
        {
            field = field.substring(0, field.lastIndexOf(' ')).trim();
        }
        return field;
    }
}
