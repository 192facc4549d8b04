/*
 * Unchecked report-element validation error. It extends InvalidParameterException, so callers need
 * not catch it, although validate declares it.
 */
package fr.garbelia.jira.report.core.exception;

import java.security.InvalidParameterException;

public class InvalidReportElementException extends InvalidParameterException {
  private static final long serialVersionUID = 1L;
  public InvalidReportElementException() {
    super();
  }
  public InvalidReportElementException(String msg) {
    super(msg);
  }
}
