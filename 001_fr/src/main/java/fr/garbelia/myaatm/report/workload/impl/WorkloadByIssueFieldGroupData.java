/*
 * Aggregates worklogs in a tree of group nodes, bucketing each worklog by an issue field value.
 * The value is computed by a converter that only the root node holds. Each bucket holds a
 * WorklogsEvaluation, and an extra "ALL" bucket totals every worklog of the node. A worklog
 * evaluated at a node is first pushed to every ancestor as indirect time, then recorded locally as
 * direct time. Lookups such as names and objects for field values are delegated to the root's
 * converter, so the root must be built with the three-argument constructor.
 */
package fr.garbelia.myaatm.report.workload.impl;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.Issue;

import fr.garbelia.jira.report.core.AGroupData;
import fr.garbelia.jira.report.core.GroupDataPath;
import fr.garbelia.jira.report.core.IMappable;
import fr.garbelia.jira.report.core.exception.DataEvaluationException;
import fr.garbelia.myaatm.issue.worklog.ExtendedWorklog;
import fr.garbelia.myaatm.report.workload.AWorkloadNameTranslator;
import fr.garbelia.myaatm.report.workload.issue.IIssueFieldConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WorkloadByIssueFieldGroupData extends AGroupData {

	/**
	 * Key of the bucket that receives every worklog of this node, whatever its field value. It is
	 * filtered out of getIssueFieldValues.
	 */
	public static String ALL_ISSUE_FIELD_VALUES = "ALL";

	/**
	 * Maps field value to its WorklogsEvaluation. A null field value is accepted as a key by
	 * HashMap.
	 */
	private Map issueFieldValues = new HashMap();
	private Collection issueFields;
	private WorkloadByIssueFieldGroupData wlParent;
	private IIssueFieldConverter issueFieldConverter;

	protected ConstantsManager constantsManager;

	/**
	 * Used for the root node: only this constructor sets the converter, so child nodes leave it
	 * null and resolve it through the root.
	 */
	public WorkloadByIssueFieldGroupData(String _path, AGroupData _parent, IIssueFieldConverter _issueFieldConverter) {
		this(_path,_parent);
		this.issueFieldConverter = _issueFieldConverter;
	}

	public WorkloadByIssueFieldGroupData(String _path, AGroupData _parent) {
		super(_path,_parent);

		this.constantsManager = ComponentAccessor.getConstantsManager();
		// The parent must be null or of this same class, or the cast throws ClassCastException.
		this.wlParent = (WorkloadByIssueFieldGroupData)_parent;
	}

	public WorkloadByIssueFieldGroupData(GroupDataPath _groupDataPath, AGroupData _parent) {
		super(_groupDataPath,_parent);

		this.constantsManager = ComponentAccessor.getConstantsManager();
		this.wlParent = (WorkloadByIssueFieldGroupData)_parent;
	}

	/**
	 * Children are built without a converter and rely on getIssueFieldConverter reaching the root.
	 */
	public AGroupData getNewGroupData(GroupDataPath _groupDataPath, AGroupData _parent) {
		return (AGroupData)new WorkloadByIssueFieldGroupData(_groupDataPath, _parent);
	}

	/**
	 * A node without parent returns its own converter. Any other node asks its parent for the root
	 * parent and returns that node's converter.
	 */
	public IIssueFieldConverter getIssueFieldConverter() {
		if (this.wlParent == null) {
			return(this.issueFieldConverter);
		} else {
			WorkloadByIssueFieldGroupData root = (WorkloadByIssueFieldGroupData)this.wlParent.getRootParent();
			return (root.getIssueFieldConverter());
		}
	}

	/**
	 * Adds the worklog to the given field value and to the global value of this group,
	 * and to every parent group as an indirect worklog.
	 */
    protected void evaluateCalculation(Object _issueFieldValue, ExtendedWorklog _xWL, boolean _isDirectWorklog)
			throws DataEvaluationException {

		// Ancestors are updated before this node and always with false. Example: a 2h worklog on a
		// node two levels deep adds 2h to the node's timeSpent, and 2h to childTimeSpent of both
		// its parent and the root.
		if (this.wlParent != null) {
			this.wlParent.evaluateCalculation(_issueFieldValue, _xWL, false);
		}

		WorklogsEvaluation we;

		// A bucket is created the first time a field value is met.
		we = (WorklogsEvaluation)this.issueFieldValues.get(_issueFieldValue);
		if (we == null) {
			we = new WorklogsEvaluation();
			this.issueFieldValues.put(_issueFieldValue, we);
		}
		we.addEvaluation(_xWL, _isDirectWorklog);

		// Every worklog also lands in the ALL bucket, so its totals are the sum over all field
		// values of this node.
		we = (WorklogsEvaluation)this.issueFieldValues.get(ALL_ISSUE_FIELD_VALUES);
		if (we == null) {
			we = new WorklogsEvaluation();
			this.issueFieldValues.put(ALL_ISSUE_FIELD_VALUES, we);
		}
		we.addEvaluation(_xWL, _isDirectWorklog);

	}

	/**
	 * Any failure is rethrown as DataEvaluationException, including a ClassCastException when the
	 * mapped object is not an ExtendedWorklog.
	 */
	protected void evaluateData(IMappable _data) throws DataEvaluationException {
		try {
			ExtendedWorklog xWL = (ExtendedWorklog)_data.getObject();

			Object issueFieldValue = this.getIssueFieldValue(xWL.getIssue());

            this.evaluateCalculation(issueFieldValue, xWL, true);
        } catch (Exception e) {
			throw new DataEvaluationException(e);
		}
    }

	/**
	 * Returns the internal map itself, including the ALL bucket and any null key.
	 */
	public Map getTimeSpentByIssueFieldValue() {
		return (this.issueFieldValues);
    }

	public WorklogsEvaluation getWorklogsEvaluation(Object _issueTypeValue) {
		return ((WorklogsEvaluation)this.issueFieldValues.get(_issueTypeValue));
	}

	public WorklogsEvaluation getGlobalWorklogsEvaluation() {
		return (this.getWorklogsEvaluation(ALL_ISSUE_FIELD_VALUES));
	}

	/**
	 * The list is built on the first call and kept, so values added by later evaluations are not
	 * reflected. Call it only after all data is evaluated.
	 */
	public Collection getIssueFieldValues() {
		Object issueFieldValue;
		if (this.issueFields == null) {
			this.issueFields = new ArrayList();
			Iterator itIssueFieldValues = this.issueFieldValues.keySet().iterator();
			while (itIssueFieldValues.hasNext()) {
				issueFieldValue = itIssueFieldValues.next();
				if (issueFieldValue != null) {
                    if (!ALL_ISSUE_FIELD_VALUES.equals(issueFieldValue)) {
                        this.issueFields.add(issueFieldValue);
                    }
                }
			}
		}
		return (this.issueFields);
	}

    public boolean showConstantByIcon()
	{
		// The node's name translator must be an AWorkloadNameTranslator, or the cast fails.
		AWorkloadNameTranslator nameTranslator = (AWorkloadNameTranslator)this.getNameTranslator();
		return (nameTranslator.showConstantByIcon());
	}

    public boolean showConstantByName()
	{
		AWorkloadNameTranslator nameTranslator = (AWorkloadNameTranslator)this.getNameTranslator();
		return (nameTranslator.showConstantByName());
	}

	/**
	 * Converts through the root's converter, so it works on any node of the tree.
	 */
	public Object getIssueFieldValue(Issue _issue) {
		return (this.getIssueFieldConverter().getIssueFieldValue(_issue));
	}

	public Object getIssueFieldObject(Object _issueFieldValue) {
		return (this.getIssueFieldConverter().getIssueFieldObject(_issueFieldValue));
	}

	public String getIssueFieldName(Object _issueFieldValue) {
		return (this.getIssueFieldConverter().getIssueFieldName(_issueFieldValue));
	}

	public boolean isIssueConstant() {
		return(this.getIssueFieldConverter().isIssueConstant());
	}
}
