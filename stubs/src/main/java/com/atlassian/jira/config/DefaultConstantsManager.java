// Stand-in for the host (Jira): the issue types and statuses of the launcher's data file, in
// their order of sequence.
package com.atlassian.jira.config;

import com.atlassian.jira.issue.IssueConstant;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.status.Status;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultConstantsManager implements ConstantsManager, IssueTypeManager
{
    private final List<IssueType> issueTypes = new CopyOnWriteArrayList<IssueType>();
    private final List<Status> statuses = new CopyOnWriteArrayList<Status>();

    public void addIssueType(IssueType issueType)
    {
        issueTypes.add(issueType);
    }

    public void addStatus(Status status)
    {
        statuses.add(status);
    }

    public IssueType getIssueType(String id)
    {
        return find(issueTypes, id);
    }

    public Collection<IssueType> getAllIssueTypeObjects()
    {
        return sorted(issueTypes);
    }

    public Collection<IssueType> getIssueTypes()
    {
        return getAllIssueTypeObjects();
    }

    public Status getStatus(String id)
    {
        return find(statuses, id);
    }

    public Collection<Status> getStatuses()
    {
        return sorted(statuses);
    }

    public IssueConstant getConstantObject(String constantType, String id)
    {
        return find(constants(constantType), id);
    }

    public IssueConstant getConstantByNameIgnoreCase(String constantType, String name)
    {
        for (IssueConstant constant : constants(constantType))
        {
            if (constant.getName().equalsIgnoreCase(name))
            {
                return constant;
            }
        }
        return null;
    }

    private List<? extends IssueConstant> constants(String constantType)
    {
        if (ISSUE_TYPE_CONSTANT_TYPE.equals(constantType))
        {
            return issueTypes;
        }
        if (STATUS_CONSTANT_TYPE.equals(constantType))
        {
            return statuses;
        }
        // Priorities and resolutions are an empty list in this stub, so getConstantObject and
        // getConstantByNameIgnoreCase never find one, unlike Jira, which keeps and looks up its
        // priorities and resolutions.
        if (PRIORITY_CONSTANT_TYPE.equals(constantType) || RESOLUTION_CONSTANT_TYPE.equals(constantType))
        {
            return Collections.<IssueConstant>emptyList();
        }
        throw new IllegalArgumentException("Unknown constant type " + constantType);
    }

    @SuppressWarnings("unchecked")
    private static <T extends IssueConstant> List<T> sorted(List<T> constants)
    {
        List<T> list = new ArrayList<T>(constants);
        Collections.sort((List) list);
        return list;
    }

    private static <T extends IssueConstant> T find(List<T> constants, String id)
    {
        for (T constant : constants)
        {
            if (constant.getId().equals(id))
            {
                return constant;
            }
        }
        return null;
    }

    public synchronized IssueType insertIssueType(String name, Long sequence, String style, String description, String iconUrl)
    {
        IssueType issueType = new com.atlassian.jira.issue.issuetype.IssueTypeImpl(nextId(issueTypes), name, description,
                sequence != null ? sequence : Long.valueOf(issueTypes.size() + 1), iconUrl, false);
        addIssueType(issueType);
        return issueType;
    }

    public synchronized Status createStatus(String name, String description, String iconUrl)
    {
        Status status = new com.atlassian.jira.issue.status.StatusImpl(nextId(statuses), name, description, Long.valueOf(statuses.size() + 1), iconUrl);
        addStatus(status);
        return status;
    }

    /** The next id: created constants are numbered from 10000. */
    private static String nextId(List<? extends IssueConstant> constants)
    {
        return String.valueOf(Math.max(10000, constants.stream().mapToLong(constant -> Long.parseLong(constant.getId())).max().orElse(0) + 1));
    }
}
