package com.garbelia.commons.component;

import com.atlassian.jira.component.pico.ComponentManager;

import java.util.List;

/**
 * Creates a class with the host's components, through the host's component manager.
 */
public class ComponentManagerProxy {
  /**
   * The extra objects are offered, besides the host's registered components, to fill the class's
   * constructor arguments.
   */
  public static Object loadComponent(Class<?> _componentClass, List<Object> _extraComponents) {
    return ComponentManager.getInstance().loadComponent(_componentClass, _extraComponents);
  }
}
