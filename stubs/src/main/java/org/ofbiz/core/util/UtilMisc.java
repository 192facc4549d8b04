// Stand-in for the host's entity engine (OfBiz): building maps and lists.
package org.ofbiz.core.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UtilMisc
{
    /**
     * A modifiable map of the names and values given in turn: name1, value1, name2, value2...
     */
    public static Map<String, Object> toMap(Object... namesAndValues)
    {
        if (namesAndValues.length % 2 != 0)
        {
            throw new IllegalArgumentException("You must pass an even sized array to the toMap method");
        }
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < namesAndValues.length; i += 2)
        {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    /**
     * A modifiable list of the given objects.
     */
    @SafeVarargs
    public static <T> List<T> toList(T... objects)
    {
        return new ArrayList<T>(Arrays.asList(objects));
    }
}
