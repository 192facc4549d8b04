// Stand-in for the host (Jira): the options of a field configuration, in order.
package com.atlassian.jira.issue.customfields.option;

import java.util.List;

@SuppressWarnings("rawtypes")
public interface Options extends List
{
}
