/*
 * Gives a rendered web component that has a single "view" template, the log-work gadget Velocity
 * file. The map is built lazily and handed to the inherited rendering base class, which is given
 * the JIRA Velocity engine and application properties.
 */
package fr.garbelia.myaatm.rest.logwork.web.component;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.template.VelocityTemplatingEngine;

import fr.garbelia.common.web.component.AbstractRenderedWebComponent;
import fr.garbelia.common.web.component.IHtmlTemplateRenderer;
import fr.garbelia.common.web.component.IRenderedWebComponent;

import java.util.HashMap;
import java.util.Map;

public class LogWorkWebComponent extends AbstractRenderedWebComponent implements IHtmlTemplateRenderer, IRenderedWebComponent {

  /**
   * The path is relative to the plugin's resource root, unlike the portlet paths used by the fast
   * log-work component.
   */
  private static final String FLW_VIEW = "fr/garbelia/myaatm/gadgets/logwork/views/logWorkGadget.vm";

  public LogWorkWebComponent(final VelocityTemplatingEngine _velocityTemplatingEngine,
          final ApplicationProperties _applicationProperties) {
    super(_velocityTemplatingEngine, _applicationProperties);
  }

  @Override
  protected Map getTemplates() {
    // The map is built on the first call only, and every later call returns that same map.
    if (this.templates == null) {
      this.templates = new HashMap<>();
      this.templates.put("view", FLW_VIEW);
    }
    return this.templates;
  }

}
