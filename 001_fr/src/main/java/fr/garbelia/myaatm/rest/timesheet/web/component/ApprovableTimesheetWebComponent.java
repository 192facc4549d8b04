/*
 * Velocity-rendered web component for the approvable timesheet gadget view. It only supplies the
 * template map to its parent, to which the templating engine and application properties are passed
 * unchanged.
 */
package fr.garbelia.myaatm.rest.timesheet.web.component;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.template.VelocityTemplatingEngine;

import fr.garbelia.common.web.component.AbstractRenderedWebComponent;
import fr.garbelia.common.web.component.IHtmlTemplateRenderer;
import fr.garbelia.common.web.component.IRenderedWebComponent;

import java.util.HashMap;
import java.util.Map;

public class ApprovableTimesheetWebComponent extends AbstractRenderedWebComponent implements IHtmlTemplateRenderer, IRenderedWebComponent {

  private static final String TIMESHEET_VIEW = "fr/garbelia/myaatm/timesheet/gadget/approvableTimesheet.vm";

  public ApprovableTimesheetWebComponent(final VelocityTemplatingEngine _velocityTemplatingEngine, final ApplicationProperties _applicationProperties) {
    super(_velocityTemplatingEngine, _applicationProperties);
  }

  /**
   * Builds the map on the first call and returns the same instance afterwards, using the templates
   * field from the parent. The single key view maps to the approvableTimesheet.vm template path.
   */
  @Override
  protected Map getTemplates() {
    if (templates == null) {
      templates = new HashMap<String, String>();
      templates.put("view", TIMESHEET_VIEW);
    }
    return templates;
  }
}
