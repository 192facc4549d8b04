// Stand-in for the host's plug-in framework: a <resource> of a module.
package com.atlassian.plugin.elements;

public class ResourceDescriptor
{
    private final String type;
    private final String name;
    private final String location;

    public ResourceDescriptor(String type, String name, String location)
    {
        this.type = type;
        this.name = name;
        this.location = location;
    }

    public String getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public String getLocation()
    {
        return location;
    }
}
