// Stand-in for the host (Jira): the search service. It keeps no index: it reads the rows of the
// entity engine's "Issue" entity, keeps the issues of the projects that the searcher may browse,
// matches them against the query's where clause and gives the page the pager asks for, in the
// order of the issues' ids. The issues found are DocumentIssueImpl, as the host's index gives.
// Clauses: project (ids or keys), category (id or name), reporter (user name) and cf[id] (the
// custom field's value on the issue; a date is compared to the minute), with "=" and "in", joined
// by AND: those the plug-in builds.
package com.atlassian.jira.bc.issue.search;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.DocumentIssueImpl;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueImpl;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.jql.builder.DefaultJqlClauseBuilder;
import com.atlassian.jira.ofbiz.OfBizDelegator;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectCategory;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.ApplicationUsers;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.util.MessageSetImpl;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;
import com.atlassian.query.clause.AndClause;
import com.atlassian.query.clause.Clause;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operand.MultiValueOperand;
import com.atlassian.query.operand.Operand;
import com.atlassian.query.operand.SingleValueOperand;
import com.atlassian.query.operator.Operator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ofbiz.core.entity.GenericValue;

public class DefaultSearchService implements SearchService
{
    private static final Pattern CUSTOM_FIELD = Pattern.compile("cf\\[(\\d+)\\]");

    private final OfBizDelegator ofBizDelegator;
    private final IssueManager issueManager;
    private final PermissionManager permissionManager;
    private final ProjectManager projectManager;
    private final CustomFieldManager customFieldManager;
    private final UserManager userManager;

    public DefaultSearchService(OfBizDelegator ofBizDelegator, IssueManager issueManager, PermissionManager permissionManager,
            ProjectManager projectManager, CustomFieldManager customFieldManager, UserManager userManager)
    {
        this.ofBizDelegator = ofBizDelegator;
        this.issueManager = issueManager;
        this.permissionManager = permissionManager;
        this.projectManager = projectManager;
        this.customFieldManager = customFieldManager;
        this.userManager = userManager;
    }

    public SearchResults search(ApplicationUser searcher, Query query, PagerFilter pager) throws SearchException
    {
        if (query == null)
        {
            throw new SearchException("No query to run");
        }
        if (pager == null)
        {
            throw new IllegalArgumentException("No pager");
        }
        Clause where = query.getWhereClause();
        List<Issue> found = new ArrayList<Issue>();
        for (GenericValue row : ofBizDelegator.findAll("Issue", Collections.singletonList("id")))
        {
            Issue issue = issueManager.getIssueObject(row.getLong("id"));
            if (permissionManager.hasPermission(ProjectPermissions.BROWSE_PROJECTS, issue, searcher) && (where == null || matches(where, issue)))
            {
                found.add(new DocumentIssueImpl((IssueImpl) issue));
            }
        }
        int start = Math.min(pager.getStart(), found.size());
        int end = pager.getMax() < 0 ? found.size() : Math.min(found.size(), start + pager.getMax());
        return new SearchResults(found.subList(start, end), found.size(), pager.getMax(), start);
    }

    public MessageSet validateQuery(User searcher, Query query)
    {
        MessageSet messages = new MessageSetImpl();
        if (query == null)
        {
            messages.addErrorMessage("No query.");
        }
        else if (query.getWhereClause() != null)
        {
            validate(query.getWhereClause(), ApplicationUsers.from(searcher), messages);
        }
        return messages;
    }

    private void validate(Clause clause, ApplicationUser searcher, MessageSet messages)
    {
        if (!(clause instanceof TerminalClause))
        {
            for (Clause subClause : clause.getClauses())
            {
                validate(subClause, searcher, messages);
            }
            return;
        }
        String field = clause.getName();
        List<SingleValueOperand> values;
        try
        {
            values = values((TerminalClause) clause);
        }
        catch (SearchException e)
        {
            messages.addErrorMessage(e.getMessage());
            return;
        }
        Matcher customField = CUSTOM_FIELD.matcher(field);
        if (customField.matches())
        {
            if (customFieldManager.getCustomFieldObject(Long.valueOf(customField.group(1))) == null)
            {
                messages.addErrorMessage("Field '" + field + "' does not exist or you do not have permission to view it.");
            }
        }
        else if ("project".equals(field))
        {
            for (SingleValueOperand value : values)
            {
                Project project = value.getLongValue() != null ? projectManager.getProjectObj(value.getLongValue())
                        : projectManager.getProjectObjByKey(value.getStringValue());
                if (project == null || !permissionManager.hasPermission(ProjectPermissions.BROWSE_PROJECTS, project, searcher))
                {
                    messages.addErrorMessage(notFound(field, value));
                }
            }
        }
        else if ("reporter".equals(field))
        {
            for (SingleValueOperand value : values)
            {
                if (value.getStringValue() == null || userManager.getUserByName(value.getStringValue()) == null)
                {
                    messages.addErrorMessage(notFound(field, value));
                }
            }
        }
        // A category is not checked: the stand-in's projects know their category, but there is
        // no list of categories to look an id up in.
        else if (!"category".equals(field))
        {
            messages.addErrorMessage("Field '" + field + "' does not exist or you do not have permission to view it.");
        }
    }

    private static String notFound(String field, SingleValueOperand value)
    {
        return value.getLongValue() != null ? "A value with ID '" + value.getLongValue() + "' does not exist for the field '" + field + "'."
                : "The value '" + value.getStringValue() + "' does not exist for the field '" + field + "'.";
    }

    private boolean matches(Clause clause, Issue issue) throws SearchException
    {
        if (clause instanceof AndClause)
        {
            for (Clause subClause : clause.getClauses())
            {
                if (!matches(subClause, issue))
                {
                    return false;
                }
            }
            return true;
        }
        if (!(clause instanceof TerminalClause))
        {
            // An OR or NOT clause throws here, though the host's JQL takes both.
            throw new SearchException("The clause " + clause + " can't be searched here");
        }
        for (SingleValueOperand value : values((TerminalClause) clause))
        {
            if (matches(clause.getName(), value, issue))
            {
                return true;
            }
        }
        return false;
    }

    private boolean matches(String field, SingleValueOperand value, Issue issue) throws SearchException
    {
        Matcher customField = CUSTOM_FIELD.matcher(field);
        if (customField.matches())
        {
            CustomField fieldObject = customFieldManager.getCustomFieldObject(Long.valueOf(customField.group(1)));
            return fieldObject != null && valueMatches(fieldObject.getValue(issue), value);
        }
        switch (field)
        {
        case "project":
            Project project = issue.getProjectObject();
            return project != null && (value.getLongValue() != null ? value.getLongValue().equals(project.getId())
                    : value.getStringValue().equalsIgnoreCase(project.getKey()) || value.getStringValue().equalsIgnoreCase(project.getName()));
        case "category":
            ProjectCategory category = issue.getProjectObject() == null ? null : projectManager.getProjectCategoryForProject(issue.getProjectObject());
            return category != null && (value.getLongValue() != null ? value.getLongValue().equals(category.getId())
                    : value.getStringValue().equalsIgnoreCase(category.getName()));
        case "reporter":
            return issue.getReporter() != null && value.getStringValue() != null && value.getStringValue().equalsIgnoreCase(issue.getReporter().getName());
        default:
            // Any other field, such as summary or status, throws here, though the host's JQL
            // searches them.
            throw new SearchException("Field '" + field + "' does not exist or can't be searched here");
        }
    }

    /** A custom field's value against a clause's value; a collection matches when one of its elements does. */
    private static boolean valueMatches(Object fieldValue, SingleValueOperand value)
    {
        if (fieldValue instanceof Collection)
        {
            for (Object element : (Collection<?>) fieldValue)
            {
                if (valueMatches(element, value))
                {
                    return true;
                }
            }
            return false;
        }
        if (fieldValue == null)
        {
            return false;
        }
        if (fieldValue instanceof Date)
        {
            return value.getStringValue() != null
                    && value.getStringValue().equals(new SimpleDateFormat(DefaultJqlClauseBuilder.DATE_FORMAT).format((Date) fieldValue));
        }
        if (fieldValue instanceof Number && value.getLongValue() != null)
        {
            return ((Number) fieldValue).doubleValue() == value.getLongValue().doubleValue();
        }
        String text = value.getLongValue() != null ? value.getLongValue().toString() : value.getStringValue();
        return text.equals(fieldValue.toString());
    }

    /** The values of a clause: one for "=", a list for "in". */
    private static List<SingleValueOperand> values(TerminalClause clause) throws SearchException
    {
        Operand operand = clause.getOperand();
        List<SingleValueOperand> values = new ArrayList<SingleValueOperand>();
        if (clause.getOperator() == Operator.EQUALS && operand instanceof SingleValueOperand)
        {
            values.add((SingleValueOperand) operand);
        }
        else if (clause.getOperator() == Operator.IN && operand instanceof MultiValueOperand)
        {
            for (Operand element : ((MultiValueOperand) operand).getValues())
            {
                if (!(element instanceof SingleValueOperand))
                {
                    throw new SearchException("The clause " + clause + " has a value that is not a number or a text");
                }
                values.add((SingleValueOperand) element);
            }
        }
        else
        {
            // Other operators, such as "!=", "not in", ">" or "~", throw here, though the host's
            // JQL takes them.
            throw new SearchException("The clause " + clause + " uses '" + clause.getOperator().getDisplayString() + "' with a value it doesn't take");
        }
        return values;
    }
}
