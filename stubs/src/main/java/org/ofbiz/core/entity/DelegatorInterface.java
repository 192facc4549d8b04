// Stand-in for the host's entity engine (OfBiz): the delegator and its entity model.
package org.ofbiz.core.entity;

import org.ofbiz.core.entity.model.ModelGroupReader;
import org.ofbiz.core.entity.model.ModelReader;

public interface DelegatorInterface
{
    ModelReader getModelReader();

    ModelGroupReader getModelGroupReader();
}
