/*
 * Maps view keys to Velocity template paths for a rendered web component that uses the log-work
 * portlet templates. The inherited base class is given the JIRA Velocity engine and application
 * properties, and it asks getTemplates for the map. The map is built once, on the first call, and
 * then reused.
 */
package fr.garbelia.myaatm.rest.logwork.web.component;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.template.VelocityTemplatingEngine;

import fr.garbelia.common.web.component.AbstractRenderedWebComponent;
import fr.garbelia.common.web.component.IHtmlTemplateRenderer;
import fr.garbelia.common.web.component.IRenderedWebComponent;

import java.util.HashMap;
import java.util.Map;

public class FastLogWorkWebComponent extends AbstractRenderedWebComponent implements IHtmlTemplateRenderer, IRenderedWebComponent {

  /**
   * These keys are public and not final, but they are read only when the map is first built, so
   * changing them after that does not re-key the map.
   */
  public String VIEW_ISSUE = "viewIssue";
  public String VIEW_ISSUES = "viewIssues";
  public String VIEW_WORKLOGS = "viewWorklogs";

  private static final String FLW_VIEW = "templates/plugins/portlets/fastworklog.vm";
  private static final String FLW_VIEW_ISSUE = "templates/plugins/portlets/issuesummaryfastworklog.vm";
  private static final String FLW_VIEW_ISSUES = "templates/plugins/portlets/issuesWorked.vm";
  private static final String FLW_VIEW_WORKLOGS = "templates/plugins/portlets/issueWorklogs.vm";

  public FastLogWorkWebComponent(final VelocityTemplatingEngine _velocityTemplatingEngine,
          final ApplicationProperties _applicationProperties) {
    super(_velocityTemplatingEngine, _applicationProperties);
  }

  @Override
  protected Map getTemplates() {
    // Lazy initialisation: the inherited templates field is filled on the first call, and later
    // calls return the same map without rebuilding it.
    if (this.templates == null) {
      this.templates = new HashMap<>();
      // The "view" key is a literal here, not one of the fields above.
      this.templates.put("view", FLW_VIEW);
      this.templates.put(VIEW_ISSUE, FLW_VIEW_ISSUE);
      this.templates.put(VIEW_ISSUES, FLW_VIEW_ISSUES);
      this.templates.put(VIEW_WORKLOGS, FLW_VIEW_WORKLOGS);
    }
    return this.templates;
  }

}
