package com.garbelia.jira.common.workflow.bc;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.workflow.JiraWorkflow;
import com.atlassian.jira.workflow.WorkflowManager;

import com.opensymphony.workflow.loader.StepDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Reads what the workflow step of an issue allows for the work logged on it, from the step's meta
 * attributes:
 * <ul>
 * <li>minyaa.workable: "false" forbids logging work in the step (allowed when absent);</li>
 * <li>minyaa.worklogtype.required: "true" requires a worklog type;</li>
 * <li>minyaa.worklogtype.ids: the ids of the worklog types allowed in the step, comma separated
 * (no restriction when absent).</li>
 * </ul>
 */
public class WorkflowController {
	public static final String META_WORKABLE = "minyaa.workable";
	public static final String META_WORKLOG_TYPE_REQUIRED = "minyaa.worklogtype.required";
	public static final String META_WORKLOG_TYPE_IDS = "minyaa.worklogtype.ids";

	private final WorkflowManager workflowManager;

	public WorkflowController(WorkflowManager workflowManager) {
		this.workflowManager = workflowManager;
	}

	public boolean isWorkable(Issue issue) {
		// Any value other than "false" (any case) allows work, and so does no value. A missing
		// workflow or step therefore allows work too.
		return !"false".equalsIgnoreCase(getMetaAttribute(issue, META_WORKABLE));
	}

	public boolean isWorklogTypeRequired(Issue issue) {
		// Only "true" (any case) requires a type; an absent attribute means not required.
		return "true".equalsIgnoreCase(getMetaAttribute(issue, META_WORKLOG_TYPE_REQUIRED));
	}

	/**
	 * @return the ids of the worklog types the step allows, or null when the step doesn't restrict
	 *         them
	 */
	public List<Integer> getAllowedWorklogTypesIds(Issue issue) {
		String ids = getMetaAttribute(issue, META_WORKLOG_TYPE_IDS);
		if (ids == null) {
			return null;
		}
		List<Integer> allowedIds = new ArrayList<Integer>();
		// Commas and spaces both separate ids: "1, 2 ,3" gives [1, 2, 3]. A non-numeric id throws
		// NumberFormatException. An attribute made only of separators gives an empty list, so no
		// type is allowed.
		for (String id : StringUtils.split(ids, ", ")) {
			allowedIds.add(Integer.valueOf(id));
		}
		return allowedIds;
	}

	@SuppressWarnings("unchecked")
	private String getMetaAttribute(Issue issue, String name) {
		// A null issue, no workflow or an unlinked status yields the empty map, so every getter
		// falls back to its default.
		JiraWorkflow workflow = issue == null ? null : workflowManager.getWorkflow(issue);
		StepDescriptor step = workflow == null ? null : workflow.getLinkedStep(issue.getStatus());
		Map<String, String> metaAttributes = step == null ? Collections.<String, String>emptyMap() : step.getMetaAttributes();
		return metaAttributes.get(name);
	}
}
