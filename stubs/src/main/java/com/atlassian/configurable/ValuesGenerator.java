// Stand-in for the host (Jira): gives the choices of a configurable property (a select list of a
// report or service form), value to label, for the parameters of the form (its user, ...).
package com.atlassian.configurable;

import java.util.Map;

public interface ValuesGenerator
{
    @SuppressWarnings("rawtypes")
    Map getValues(Map params);
}
