// Stand-in for the host (Jira): the translations of issue constants (none in the stand-in).
package com.atlassian.jira.web.action.admin.translation;

public class TranslationManager
{
}
