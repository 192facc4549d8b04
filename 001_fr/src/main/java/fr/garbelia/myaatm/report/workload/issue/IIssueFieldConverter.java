package fr.garbelia.myaatm.report.workload.issue;

import com.atlassian.jira.issue.Issue;

/**
 * Converts one issue field for a report: read the raw value, recover the underlying object, and
 * give the label shown in the report.
 */
public interface IIssueFieldConverter {
    /**
     * get the Field object to collect in issue
     *
     * @param _issue
     * @return
     */
    Object getIssueFieldValue(Issue _issue);

    /**
     * get the real Field object (not converted)
     *
     * @param _issueFieldValue
     * @return
     */
    Object getIssueFieldObject(Object _issueFieldValue);

    /**
     * get the string name to display in report
     *
     * @param _object
     * @return
     */
    String getIssueFieldName(Object _object);

    /**
     * flag if conversion is constant
     *
     * @return
     */
    boolean isIssueConstant();
}
