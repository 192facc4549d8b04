// Stand-in for the host (Jira): an issue tab entry rendered with the "view" resource of its tab.
package com.atlassian.jira.plugin.issuetabpanel;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractIssueAction implements IssueAction
{
    protected final IssueTabPanelModuleDescriptor descriptor;

    public AbstractIssueAction(IssueTabPanelModuleDescriptor descriptor)
    {
        this.descriptor = descriptor;
    }

    public abstract Date getTimePerformed();

    @SuppressWarnings("unchecked")
    public String getHtml()
    {
        Map<String, Object> params = new HashMap<String, Object>();
        populateVelocityParams(params);
        return descriptor.getHtml("view", params);
    }

    /** Puts the entry's parameters for the "view" resource. */
    @SuppressWarnings("rawtypes")
    protected abstract void populateVelocityParams(Map params);

    public boolean isDisplayActionAllTab()
    {
        return true;
    }
}
