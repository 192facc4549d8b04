package fr.garbelia.myaatm.issue.customfields;

import com.atlassian.jira.bc.JiraServiceContext;
import com.atlassian.jira.bc.issue.worklog.WorklogResult;
import com.atlassian.jira.issue.Issue;

import fr.garbelia.myaatm.issue.worklog.WorklogAttributes;

/**
 * Interface pour les types de champs personnalisés pouvant faire des validations sur la saisie de worklog
 *
 */
public interface ValidableWorklogCFType {
    
    /**
     * Validation du worklog en cours de saisie (ajout ou modification)
     */
    WorklogResult validateWorklog(JiraServiceContext jiraServiceContext, WorklogAttributes worklog, Issue issue);
}
