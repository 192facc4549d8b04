/*
 * Builds two issue type placeholders, a standard one with id "-1" and a sub-task one with id "-2",
 * and indexes both by id in anyIssueTypes so a caller can resolve either from an id string. All
 * three fields are set once in the constructor, and each DefaultIssueTypes instance makes its own
 * pair.
 */
package fr.garbelia.jira.issue.issuetype;

import com.atlassian.jira.avatar.AvatarManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.I18nHelper;

import java.util.HashMap;
import java.util.Map;

public class DefaultIssueTypes {

    public final IssueType anyStandardIssueType;
    public final IssueType anySubTaskIssueType;

    public final Map<String,IssueType> anyIssueTypes;

    public DefaultIssueTypes(I18nHelper.BeanFactory _i18n, JiraAuthenticationContext _jiraAuthenticationContext, AvatarManager _avatarManager){

        anyIssueTypes = new HashMap<>();

        // Name and description are fixed English text; translated forms come from the two keys
        // instead.
        anyStandardIssueType = new AbstractAnyIssueType(_i18n, _jiraAuthenticationContext, _avatarManager,
                "-1",
                false,
                "Any Standard Issue Type",
                "Represents any Standard Issue Types",
                "myaa.any.standard.issueType.name",
                "myaa.any.standard.issueType.description");
        // Keyed by getId, so a lookup with "-1" returns this placeholder and any other id returns
        // null.
        anyIssueTypes.put(anyStandardIssueType.getId(),anyStandardIssueType);

        anySubTaskIssueType = new AbstractAnyIssueType(_i18n, _jiraAuthenticationContext, _avatarManager,
                "-2",
                true,
                "Any Sub Task Issue Type",
                "Represents any Sub Task Issue Types",
                "myaa.any.subTask.issueType.name",
                "myaa.any.subTask.issueType.description");
        anyIssueTypes.put(anySubTaskIssueType.getId(),anySubTaskIssueType);
    }

}
