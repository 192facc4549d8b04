// Stand-in for the host's component container: holds the host's services and the plug-in's
// components, and creates classes by constructor injection (the public constructor with the most
// parameters; each parameter is a held instance of its type, or a declared component created first).
package host;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.plugin.ComponentClassManager;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;
import com.atlassian.plugin.module.ModuleFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Container implements ComponentAccessor.Worker, ModuleFactory, ComponentClassManager
{
    private final List<Object> instances = new ArrayList<Object>();
    /** Declared components not created yet, by key. */
    private final Map<String, Class<?>> pending = new LinkedHashMap<String, Class<?>>();
    private final Map<String, Object> byKey = new LinkedHashMap<String, Object>();
    private ClassLoader classLoader = getClass().getClassLoader();

    public void setClassLoader(ClassLoader classLoader)
    {
        this.classLoader = classLoader;
    }

    public <T> T add(T instance)
    {
        instances.add(instance);
        return instance;
    }

    public void declare(String key, Class<?> componentClass)
    {
        pending.put(key, componentClass);
    }

    /** Creates every declared component that is not created yet, in the order of declaration. */
    public void createDeclared()
    {
        while (!pending.isEmpty())
        {
            createPending(pending.keySet().iterator().next());
        }
    }

    public Object getByKey(String key)
    {
        return byKey.get(key);
    }

    public <T> T getComponent(Class<T> type)
    {
        for (Object instance : instances)
        {
            if (type.isInstance(instance))
            {
                return type.cast(instance);
            }
        }
        for (Map.Entry<String, Class<?>> entry : pending.entrySet())
        {
            if (type.isAssignableFrom(entry.getValue()))
            {
                return type.cast(createPending(entry.getKey()));
            }
        }
        return null;
    }

    /**
     * The host answers this only from the OSGi services that plug-ins export; here it is
     * getComponent, so host services and the plug-in's own components are found too.
     */
    public <T> T getOSGiComponentInstanceOfType(Class<T> type)
    {
        return getComponent(type);
    }

    public Class<?> loadClass(String className) throws ClassNotFoundException
    {
        return classLoader.loadClass(className);
    }

    /**
     * The descriptor is ignored and the class is loaded by this container's loader; the host's
     * module factory loads it through the descriptor's plug-in.
     */
    @SuppressWarnings("unchecked")
    public <T> T createModule(String className, AbstractModuleDescriptor<T> moduleDescriptor)
    {
        try
        {
            return (T) create(classLoader.loadClass(className));
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The plug-in argument is ignored; the host builds the type in the context of that plug-in.
     */
    public <T> T newInstanceFromPlugin(Class<T> type, Plugin plugin)
    {
        return create(type);
    }

    public <T> T create(Class<T> type)
    {
        List<Constructor<?>> constructors = new ArrayList<Constructor<?>>(List.of(type.getConstructors()));
        constructors.sort(Comparator.comparingInt(c -> -c.getParameterCount()));
        if (constructors.isEmpty())
        {
            throw new IllegalStateException(type + " has no public constructor");
        }
        Constructor<?> constructor = constructors.get(0);
        Class<?>[] parameterTypes = constructor.getParameterTypes();
        Object[] arguments = new Object[parameterTypes.length];
        for (int i = 0; i < parameterTypes.length; i++)
        {
            arguments[i] = getComponent(parameterTypes[i]);
            if (arguments[i] == null)
            {
                throw new IllegalStateException("No component of " + parameterTypes[i].getName() + " for " + type.getName());
            }
        }
        try
        {
            return type.cast(constructor.newInstance(arguments));
        }
        catch (InvocationTargetException e)
        {
            throw new IllegalStateException("Creating " + type.getName() + " failed", e.getCause());
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private Object createPending(String key)
    {
        Class<?> type = pending.remove(key);
        Object instance = add(create(type));
        byKey.put(key, instance);
        return instance;
    }
}
