// Stand-in for the host (Jira): the configurable properties of a report or service (the
// <properties> of its XML): their keys and the choices of select lists.
package com.atlassian.configurable;

import java.util.Map;

public interface ObjectConfiguration
{
    /** The property keys, in the order of the XML. */
    String[] getFieldKeys();

    /** The choices of the property, from its values generator, for the parameters of this configuration. */
    @SuppressWarnings("rawtypes")
    Map getFieldValues(String key);
}
