// Stand-in for the host (Jira): the application property keys the plug-in names.
package com.atlassian.jira.config.properties;

public interface APKeys
{
    String JIRA_WEBRESOURCE_FLUSHCOUNTER = "jira.webresource.flushcounter";
}
