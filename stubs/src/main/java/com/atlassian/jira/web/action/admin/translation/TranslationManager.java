// Stand-in for the host (Jira): the translations of issue constants (name and description), by
// constant and locale.
package com.atlassian.jira.web.action.admin.translation;

public class TranslationManager
{
    private final java.util.Map<String, String[]> translations = new java.util.concurrent.ConcurrentHashMap<String, String[]>();

    public void setIssueConstantTranslation(com.atlassian.jira.issue.IssueConstant issueConstant, String issueConstantType, java.util.Locale locale,
            String translatedName, String translatedDescription)
    {
        translations.put(issueConstantType + ":" + issueConstant.getId() + ":" + locale, new String[] { translatedName, translatedDescription });
    }

}
