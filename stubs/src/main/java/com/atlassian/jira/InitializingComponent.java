// Stand-in for the host (Jira): a component that the host calls once it is created.
package com.atlassian.jira;

public interface InitializingComponent
{
    void afterInstantiation() throws Exception;
}
