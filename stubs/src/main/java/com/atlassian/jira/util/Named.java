// Stand-in for the host (Jira): an object with a name, and their order by name.
package com.atlassian.jira.util;

import java.util.Comparator;

public interface Named
{
    Comparator<Named> NAME_COMPARATOR = Comparator.comparing(Named::getName, String.CASE_INSENSITIVE_ORDER);

    String getName();
}
