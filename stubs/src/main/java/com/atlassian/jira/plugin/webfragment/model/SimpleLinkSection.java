// Stand-in for the host (Jira): a section of links of a location.
package com.atlassian.jira.plugin.webfragment.model;

public interface SimpleLinkSection
{
    String getId();
}
