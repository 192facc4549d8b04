// Stand-in for the host's entity engine (OfBiz): an in-memory delegator that knows the entities
// of its model.
package org.ofbiz.core.entity;

import org.ofbiz.core.entity.model.ModelGroupReader;
import org.ofbiz.core.entity.model.ModelReader;

public class GenericDelegator implements DelegatorInterface
{
    private final ModelReader modelReader = new ModelReader();
    private final ModelGroupReader modelGroupReader = new ModelGroupReader();

    public ModelReader getModelReader()
    {
        return modelReader;
    }

    public ModelGroupReader getModelGroupReader()
    {
        return modelGroupReader;
    }
}
