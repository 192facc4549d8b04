// Stand-in for the host (Jira): the entity engine's delegator.
package com.atlassian.jira.ofbiz;

import org.ofbiz.core.entity.DelegatorInterface;

public interface OfBizDelegator
{
    DelegatorInterface getDelegatorInterface();
}
