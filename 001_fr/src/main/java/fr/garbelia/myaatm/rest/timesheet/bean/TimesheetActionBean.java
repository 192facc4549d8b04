/*
 * Mutable bean holding the body of a timesheet action request: the selected worklog ids, a
 * comment, and the base URL and gadget id of the calling gadget.
 */
package fr.garbelia.myaatm.rest.timesheet.bean;

import java.util.ArrayList;
import java.util.List;

public class TimesheetActionBean {

  private List<Long> worklogIds;
  private String comment;
  private String baseURL;
  private String gadgetId;

  /**
   * The list starts empty, so a body without worklogIds yields an empty list rather than null. The
   * setter stores the given reference as is, so null can still be set.
   */
  public TimesheetActionBean() {
    worklogIds = new ArrayList<Long>();
  }

  public List<Long> getWorklogIds() {
    return worklogIds;
  }

  public void setWorklogIds(final List<Long> worklogIds) {
    this.worklogIds = worklogIds;
  }

  public String getComment() {
    return comment;
  }

  public void setComment(final String comment) {
    this.comment = comment;
  }

  public String getBaseURL() {
    return baseURL;
  }

  public void setBaseURL(final String baseURL) {
    this.baseURL = baseURL;
  }

  public String getGadgetId() {
    return gadgetId;
  }

  public void setGadgetId(final String gadgetId) {
    this.gadgetId = gadgetId;
  }
}
