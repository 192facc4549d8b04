// Stand-in for the host (Jira): shows users' e-mail addresses as the host's setting says. The
// plug-in takes it and calls none of its members.
package com.atlassian.jira.util;

public interface EmailFormatter
{
}
