// Stand-in for the host (Jira): object configurations read from XML resources: the <property>
// elements (key, name, type, default, <values class="..."/>) under <properties>, wherever they
// stand in the file.
package com.atlassian.configurable;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Holds configurations by id, each read from the first properties element of a class-path
 * resource; loading again under the same id replaces the earlier one, and an unloaded id throws.
 */
public class XMLObjectConfigurationFactory implements ObjectConfigurationFactory
{
    private final Map<String, XmlObjectConfiguration> configurations = new ConcurrentHashMap<String, XmlObjectConfiguration>();

    public boolean hasObjectConfiguration(String id)
    {
        return configurations.containsKey(id);
    }

    public void loadObjectConfiguration(String xmlFile, String id, ClassLoader classLoader) throws ObjectConfigurationException
    {
        try (InputStream in = classLoader.getResourceAsStream(xmlFile))
        {
            if (in == null)
            {
                throw new ObjectConfigurationException("No configuration file " + xmlFile);
            }
            Element properties = (Element) new SAXReader().read(in).selectSingleNode("//properties");
            configurations.put(id, new XmlObjectConfiguration(properties, classLoader, null));
        }
        catch (ObjectConfigurationException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new ObjectConfigurationException("Could not read the configuration file " + xmlFile, e);
        }
    }

    @SuppressWarnings("rawtypes")
    public ObjectConfiguration getObjectConfiguration(String id, Map params) throws ObjectConfigurationException
    {
        XmlObjectConfiguration configuration = configurations.get(id);
        if (configuration == null)
        {
            throw new ObjectConfigurationException("No configuration loaded for " + id);
        }
        return configuration.withParams(params);
    }
}
