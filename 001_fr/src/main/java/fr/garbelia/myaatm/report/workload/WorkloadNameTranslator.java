/*
 * Concrete name translator that forwards the Jira managers, report definition and query map
 * unchanged to AWorkloadNameTranslator and adds no behaviour of its own. All translation comes
 * from the base class; this type only pairs it with the INameTranslator interface.
 */
package fr.garbelia.myaatm.report.workload;

import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.SubTaskManager;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.template.soy.SoyTemplateRendererProvider;
import com.atlassian.jira.user.util.UserManager;

import fr.garbelia.jira.report.core.INameTranslator;
import fr.garbelia.jira.report.core.element.ReportDefinition;
import fr.garbelia.myaatm.config.WorklogTypeManager;

import java.util.Map;

public class WorkloadNameTranslator extends AWorkloadNameTranslator implements INameTranslator
{

  public WorkloadNameTranslator(
      final ProjectManager projectManager,
      final IssueManager issueManager,
      final UserManager userManager,
      final SubTaskManager subTaskManager,
      final ConstantsManager constantsManager,
      final SoyTemplateRendererProvider _soyTemplateRendererProvider,
      final WorklogTypeManager _worklogTypeManager,
      final ReportDefinition _wrd,
      final Map _queryParams)
  {
    // Arguments go to the base in the order received; nothing is stored or checked here, so null
    // handling is up to the base class.
    super(
        projectManager,
        issueManager,
        userManager,
        subTaskManager,
        constantsManager,
        _soyTemplateRendererProvider,
        _worklogTypeManager,
        _wrd,
        _queryParams);

  }

}
