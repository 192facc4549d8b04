// Stand-in for the host (Jira): the host's dark features (none are enabled in the stand-in).
package com.atlassian.jira.config;

public class FeatureManager
{
}
