// Stand-in for the host (Jira): static access to the entity engine's delegator, the one of the
// host's OfBizDelegator.
package com.atlassian.core.ofbiz;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.ofbiz.OfBizDelegator;

import org.ofbiz.core.entity.GenericDelegator;

public class CoreFactory
{
    public static GenericDelegator getGenericDelegator()
    {
        OfBizDelegator ofBizDelegator = ComponentAccessor.getComponent(OfBizDelegator.class);
        if (ofBizDelegator == null)
        {
            throw new IllegalStateException("The host holds no OfBizDelegator");
        }
        return (GenericDelegator) ofBizDelegator.getDelegatorInterface();
    }
}
