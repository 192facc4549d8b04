// Stand-in for the host (Jira): a link of a section, as shown.
package com.atlassian.jira.plugin.webfragment.model;

public interface SimpleLink
{
    String getLabel();

    String getTitle();

    String getUrl();
}
