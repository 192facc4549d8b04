// Stand-in for the host's plug-in framework: a module's XML element.
package com.atlassian.plugin.module;

public interface Element
{
    String attributeValue(String name);
}
