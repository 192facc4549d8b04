package fr.garbelia.myaatm.report.workload;

import fr.garbelia.jira.report.core.AGroupData;
import fr.garbelia.jira.report.core.GroupDataPath;
import fr.garbelia.myaatm.report.workload.impl.WorkloadByWorklogTypeGroupData;

/**
 * Workload of a project or an issue: the time spent by worklog type at each group, and the
 * estimates.
 */
public class WorkloadProjectGroupData extends WorkloadByWorklogTypeGroupData
{
  public WorkloadProjectGroupData(GroupDataPath _groupDataPath, AGroupData _parent)
  {
    super(_groupDataPath, _parent);
  }

  /**
   * The children of a group are made of this same class, so the whole tree uses it.
   */
  public AGroupData getNewGroupData(GroupDataPath _groupDataPath, AGroupData _parent)
  {
    return new WorkloadProjectGroupData(_groupDataPath, _parent);
  }
}
