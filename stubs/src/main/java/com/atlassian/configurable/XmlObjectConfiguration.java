// Stand-in for the host (Jira): an object configuration over a <properties> element; the values
// generators of its select lists are created with the class loader of its owner.
package com.atlassian.configurable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * Reads only the key and values of each property, scanning the elements on every call; no
 * properties element gives no keys, and getFieldValues makes a new generator each time, returning
 * null for an unknown key or one without values.
 */
public class XmlObjectConfiguration implements ObjectConfiguration
{
    private final Element properties;
    private final ClassLoader classLoader;
    @SuppressWarnings("rawtypes")
    private final Map params;

    /** properties: the <properties> element, or null for none. */
    @SuppressWarnings("rawtypes")
    public XmlObjectConfiguration(Element properties, ClassLoader classLoader, Map params)
    {
        this.properties = properties;
        this.classLoader = classLoader;
        this.params = params != null ? params : new HashMap();
    }

    @SuppressWarnings("rawtypes")
    public XmlObjectConfiguration withParams(Map params)
    {
        return new XmlObjectConfiguration(properties, classLoader, params);
    }

    @SuppressWarnings("unchecked")
    public String[] getFieldKeys()
    {
        List<String> keys = new ArrayList<String>();
        for (Element property : properties == null ? Collections.<Element>emptyList() : (List<Element>) properties.elements("property"))
        {
            keys.add(property.elementTextTrim("key"));
        }
        return keys.toArray(new String[0]);
    }

    @SuppressWarnings("rawtypes")
    public Map getFieldValues(String key)
    {
        Element values = property(key) == null ? null : property(key).element("values");
        if (values == null)
        {
            return null;
        }
        try
        {
            ValuesGenerator generator = (ValuesGenerator) classLoader.loadClass(values.attributeValue("class")).getDeclaredConstructor().newInstance();
            return generator.getValues(params);
        }
        catch (ReflectiveOperationException e)
        {
            throw new ObjectConfigurationException("Could not create the values generator of " + key, e);
        }
    }

    @SuppressWarnings("unchecked")
    private Element property(String key)
    {
        for (Element property : properties == null ? Collections.<Element>emptyList() : (List<Element>) properties.elements("property"))
        {
            if (key.equals(property.elementTextTrim("key")))
            {
                return property;
            }
        }
        return null;
    }
}
