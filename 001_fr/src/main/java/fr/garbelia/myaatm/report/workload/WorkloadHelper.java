/*
 * Defines the contract AWorkloadReport uses to fetch and aggregate worklogs. The report calls
 * getWorkLogs, optionally getMockWorkLogs, then configureAgregation and performAgregation on the
 * same group. The query map passed in is the one the report later copies into the template
 * context.
 */
package fr.garbelia.myaatm.report.workload;

import com.atlassian.jira.user.ApplicationUser;

import fr.garbelia.jira.report.core.AGroupData;
import fr.garbelia.jira.report.core.IPathProvider;
import fr.garbelia.jira.report.core.element.ReportDefinition;

import java.util.List;
import java.util.Map;

public interface WorkloadHelper
{

  /**
   * The report appends this result to the list from getWorkLogs only when its useMockWorklogs hook
   * returns true.
   */
  @SuppressWarnings("unchecked")
  public List getMockWorkLogs(
      final ApplicationUser _user,
      final ReportDefinition _wrd,
      final Map _reqParams,
      final Map _queryParams) throws Exception;

  @SuppressWarnings("unchecked")
  public List getWorkLogs(
      final ApplicationUser _user,
      final ReportDefinition _wrd,
      final Map _reqParams,
      final Map _queryParams) throws Exception;

  /**
   * Called before performAgregation on the same group so the rules exist when worklogs are added.
   */
  public void configureAgregation(
      final ReportDefinition _wrd,
      final AGroupData _grpData,
      final Map _queryParams) throws Exception;

  public void performAgregation(AGroupData grpData, final List _worklogs)
      throws Exception;

  /**
   * Retrieve a path provider from the report definition
   * 
   * @param wrd report definition
   * @return path provider (IPathProvider)
   */
  public IPathProvider getPathProvider(final ReportDefinition wrd);

}
