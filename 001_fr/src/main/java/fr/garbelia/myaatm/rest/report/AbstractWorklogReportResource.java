/*
 * Base class for worklog report REST resources. It holds the JIRA authentication context, issue
 * manager, report renderer and report-definition directory. Subclasses call
 * getRelevantReportFields to list the fields of the "issuePanel" report definition as beans with
 * translated labels. They call renderReport to turn an issue key, report type and report key into
 * HTML for the logged-in user. Translation uses the current user's I18nHelper, fetched again on
 * each call.
 */
package fr.garbelia.myaatm.rest.report;

import com.garbelia.jira.plugin.settings.ProductImpl;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.I18nHelper;

import fr.garbelia.jira.report.core.element.ReportElement;
import fr.garbelia.jira.report.core.provider.AReportDefinitionProvider;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.report.WorkloadReportRenderer;
import fr.garbelia.myaatm.report.workload.provider.WorkloadReportDefinitionProviderDirectory;
import fr.garbelia.myaatm.rest.AbstractResource;
import fr.garbelia.myaatm.rest.BeanFactoryContext;
import fr.garbelia.myaatm.rest.ResourcesHelper;
import fr.garbelia.myaatm.rest.report.bean.ReportFieldBean;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWorklogReportResource extends AbstractResource {

  protected Logger log = Logger.getLogger(ProductImpl.class);
  protected final JiraAuthenticationContext authContext;

  private final WorkloadReportDefinitionProviderDirectory definitionProviderDirectory;
  private final WorkloadReportRenderer workloadReportRenderer;
  protected final IssueManager issueManager;

  public AbstractWorklogReportResource(final ResourcesHelper _resourcesHelper, final JiraAuthenticationContext _authContext,
          final IssueManager _issueManager, final WorkloadReportRenderer _workloadReportRenderer,
          final WorkloadReportDefinitionProviderDirectory _definitionProviderDirectory) {
    super(_resourcesHelper);
    this.authContext = _authContext;
    this.issueManager = _issueManager;
    this.workloadReportRenderer = _workloadReportRenderer;
    this.definitionProviderDirectory = _definitionProviderDirectory;
  }

  public I18nHelper getI18nBean() {
    return this.authContext.getI18nHelper();
  }

  /**
   * Builds a new list on each call, with one bean per element of the "issuePanel" definition, in
   * the order the provider returns them.
   */
  protected List<ReportFieldBean> getRelevantReportFields(final BeanFactoryContext _beanCtxt) {

    final List<ReportFieldBean> reportFields = new ArrayList<>();
    // The cast throws ClassCastException if the provider registered under "issuePanel" is not an
    // AReportDefinitionProvider.
    final AReportDefinitionProvider reportDefinitionProvider = (AReportDefinitionProvider) this.definitionProviderDirectory
            .getProviderByKey("issuePanel");

    for (final ReportElement reportElement : reportDefinitionProvider.getReportElementsValues()) {
      reportFields.add(createReportFieldBean(reportElement));
    }
    return reportFields;
  }

  /**
   * The code is the element key. Label and description are both resolved from the element's i18n
   * key, so the two texts are the same.
   */
  private ReportFieldBean createReportFieldBean(final ReportElement _reportElement) {
    ReportFieldBean reportFieldBean = null;
    reportFieldBean = new ReportFieldBean();
    reportFieldBean.setCode(_reportElement.getKey());
    reportFieldBean.setLabel(this.getI18nBean().getText(_reportElement.getI18nKeyField()));
    reportFieldBean.setDescription(this.getI18nBean().getText(_reportElement.getI18nKeyField()));
    return reportFieldBean;
  }

  /**
   * Looks up the issue by key. If the key matches no issue, a fixed message is returned instead of
   * an exception, so the caller still gets a normal string back.
   */
  protected String renderReport(final String _issueKey, final String _reportType, final String _reportKey) {
    final MutableIssue issue = this.issueManager.getIssueObject(_issueKey);
    String html;
    if (issue != null) {
      // Passes the currently logged-in user so the renderer can produce output for that user.
      html = this.workloadReportRenderer.getHtml(_reportType, issue, _reportKey, this.authContext.getLoggedInUser());
    } else {
      html = "No Issue found !!!";
    }
    return html;
  }

}
