// Stand-in for the host's entity engine (OfBiz): the values found, read one at a time until
// closed.
package org.ofbiz.core.entity;

import java.util.Iterator;
import java.util.List;

public class EntityListIterator
{
    private Iterator<GenericValue> values;

    EntityListIterator(List<GenericValue> values)
    {
        this.values = values.iterator();
    }

    /**
     * @return the next value, or null when there is no more.
     */
    public GenericValue next()
    {
        if (values == null)
        {
            throw new IllegalStateException("The iterator is closed");
        }
        return values.hasNext() ? values.next() : null;
    }

    public void close() throws GenericEntityException
    {
        // This only drops the values, whereas OfBiz's close also frees the JDBC result set.
        values = null;
    }
}
