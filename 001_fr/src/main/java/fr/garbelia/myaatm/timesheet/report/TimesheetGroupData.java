/*
 * Totals worklog time per day in a tree of group nodes. Each worklog evaluated at a node goes into
 * a bucket for the start of its day and into a catch-all bucket. It is then also pushed into every
 * ancestor, where it is flagged as indirect. Buckets are WorklogsEvaluation objects in one map,
 * keyed either by a day Date or by ALL_DATES. getDates returns the day keys sorted ascending.
 */
package fr.garbelia.myaatm.timesheet.report;

import fr.garbelia.commons.date.DateComparators;
import fr.garbelia.commons.date.RelativeDatetools;
import fr.garbelia.jira.report.core.AGroupData;
import fr.garbelia.jira.report.core.GroupDataPath;
import fr.garbelia.jira.report.core.IMappable;
import fr.garbelia.jira.report.core.exception.DataEvaluationException;
import fr.garbelia.myaatm.issue.worklog.ExtendedWorklog;
import fr.garbelia.myaatm.report.workload.impl.WorklogsEvaluation;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TimesheetGroupData extends AGroupData {
  
  /**
   * Key for the all-days total, stored in timeSpentByDate alongside the Date keys; getDates leaves
   * it out of the day list.
   */
  public static String ALL_DATES = "ALL";
  private TimesheetGroupData wlParent;
  private Map timeSpentByDate = new HashMap();
  /**
   * Built lazily on the first getDates call and then reused, so worklogs evaluated after that call
   * do not appear in it.
   */
  private List dates;
  
  public TimesheetGroupData(GroupDataPath _groupDataPath, AGroupData _parent) {
    super(_groupDataPath, _parent);
    // The parent must be a TimesheetGroupData or null, otherwise this cast throws
    // ClassCastException; the root node is created with a null parent.
    this.wlParent = (TimesheetGroupData)_parent;
  }

  @Override
  public AGroupData getNewGroupData(GroupDataPath _groupDataPath, AGroupData _parent) {
    return new TimesheetGroupData(_groupDataPath, _parent);
  }

  @Override
  protected void evaluateData(IMappable _data) throws DataEvaluationException {
    try {
      ExtendedWorklog xWL = (ExtendedWorklog)_data.getObject();
      Date startDate = xWL.getStartDate();
      // Truncating to the start of the day makes worklogs from one day share a key, e.g. entries
      // starting at 09:30 and 15:00 on the same day both land in that day's bucket.
      Date keyDate = RelativeDatetools.getBeginOfDay(startDate).getTime(); // no minutes
      evaluateCalculation(keyDate, xWL, true);
    } catch (Exception e) {
      throw new DataEvaluationException(e);
    }
  }
  
  protected void evaluateCalculation(Date _keyDate, ExtendedWorklog _xWL, boolean _isDirectWorklog) {
    
    // Recurses up the whole parent chain, passing false so ancestors record the worklog as
    // indirect; with three levels, one leaf worklog is added once at each of the three nodes.
    if (wlParent != null) {
      wlParent.evaluateCalculation(_keyDate, _xWL, false);
    }
    
    WorklogsEvaluation we = (WorklogsEvaluation)timeSpentByDate.get(_keyDate);
    if (we == null) {
      we = new WorklogsEvaluation();
      timeSpentByDate.put(_keyDate, we);
    }
    we.addEvaluation(_xWL, _isDirectWorklog);
    
    // Every worklog is added a second time under ALL_DATES, so the global evaluation totals all
    // days for this node.
    we = (WorklogsEvaluation)timeSpentByDate.get(ALL_DATES);
    if (we == null) {
      we = new WorklogsEvaluation();
      timeSpentByDate.put(ALL_DATES, we);
    }
    we.addEvaluation(_xWL, _isDirectWorklog);
  }
  
  public Map getTimeSpentByDate() {
    return this.timeSpentByDate;
  }
  
  /**
   * Returns null for a key with no worklogs, e.g. a day with nothing logged.
   */
  public WorklogsEvaluation getWorklogsEvaluation(Object _startDate) {
    return (WorklogsEvaluation)timeSpentByDate.get(_startDate);
  }
  
  public WorklogsEvaluation getGlobalWorklogsEvaluation() {
    return getWorklogsEvaluation(ALL_DATES);
  }
  
  public Collection getDates() {
    if (dates == null) {
      dates = new java.util.ArrayList();
      Iterator itDates = timeSpentByDate.keySet().iterator();
      while (itDates.hasNext()) {
        Object key = itDates.next();
        if ((key != null)&&(!ALL_DATES.equals(key))) {
          dates.add(key);
        }
      }
      Collections.sort(dates, DateComparators.AscendingDateComparator);
    }
    return this.dates;
  }
  
  
}
