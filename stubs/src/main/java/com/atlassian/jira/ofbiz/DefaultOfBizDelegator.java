// Stand-in for the host (Jira): the entity engine's delegator over an in-memory entity engine.
package com.atlassian.jira.ofbiz;

import org.ofbiz.core.entity.DelegatorInterface;
import org.ofbiz.core.entity.GenericDelegator;

public class DefaultOfBizDelegator implements OfBizDelegator
{
    private final GenericDelegator delegator = new GenericDelegator();

    public DelegatorInterface getDelegatorInterface()
    {
        return delegator;
    }
}
