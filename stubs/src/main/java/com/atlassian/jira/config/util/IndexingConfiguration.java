// Stand-in for the host (Jira): the search index settings. The host stand-in searches its issues
// directly: there is no index.
package com.atlassian.jira.config.util;

public interface IndexingConfiguration
{
    boolean isIndexAvailable();
}
