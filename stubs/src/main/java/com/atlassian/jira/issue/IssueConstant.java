// Stand-in for the host (Jira): what issue types, statuses, priorities and resolutions share.
package com.atlassian.jira.issue;

import com.atlassian.jira.util.I18nHelper;

@SuppressWarnings("rawtypes")
public interface IssueConstant extends Comparable
{
    String getId();

    String getName();

    String getDescription();

    Long getSequence();

    String getCompleteIconUrl();

    String getIconUrl();

    String getIconUrlHtml();

    String getNameTranslation();

    String getDescTranslation();

    String getNameTranslation(String locale);

    String getDescTranslation(String locale);

    String getNameTranslation(I18nHelper i18n);

    String getDescTranslation(I18nHelper i18n);
}
