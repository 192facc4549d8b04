/*
 * Finds or creates the issue types and statuses a model needs, and sets translations for existing
 * constants. Lookups go through the constants manager by name, ignoring case. An existing constant
 * is returned as it is, with its style, icon and description unchanged; only a newly created one
 * gets the given values. Translation needs the constant to exist already.
 */
package fr.garbelia.jira.alkpf.factory.constants;

import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.IssueConstant;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.web.action.admin.translation.TranslationManager;

import fr.garbelia.jira.alkpf.factory.exception.FactoryException;

import java.util.Locale;

/**
 * Sets up the issue constants of a model: each is found by its name, or created.
 */
public class ConstantsFactory {

    private final ConstantsManager constantsManager;
    private final TranslationManager translationManager;

    public ConstantsFactory(ConstantsManager _constantsManager, TranslationManager _translationManager) {
        this.constantsManager = _constantsManager;
        this.translationManager = _translationManager;
    }

    public IssueType getIssueType(String _name, String _style, String _iconUrl, String _description) throws FactoryException {
        // Case is ignored, so asking for "bug" returns an existing "Bug" rather than creating a
        // second type.
        IssueConstant issueType = constantsManager.getConstantByNameIgnoreCase(ConstantsManager.ISSUE_TYPE_CONSTANT_TYPE, _name);
        // The cast relies on the issue-type constant kind returning issue types; only the create
        // path uses the style, description and icon.
        return issueType != null ? (IssueType) issueType : constantsManager.insertIssueType(_name, null, _style, _description, _iconUrl);
    }

    public Status getStatus(String _name, String _iconUrl, String _description) throws FactoryException {
        IssueConstant status = constantsManager.getConstantByNameIgnoreCase(ConstantsManager.STATUS_CONSTANT_TYPE, _name);
        // An existing status keeps its icon and description; the given values are applied only on
        // creation.
        return status != null ? (Status) status : constantsManager.createStatus(_name, _description, _iconUrl);
    }

    /** Gives the constant of that type and name its name and description in the locale. */
    public void translateIssueConstant(Locale _locale, String _constantType, String _name, String _translatedName, String _translatedDescription)
        throws FactoryException {
        IssueConstant issueConstant = constantsManager.getConstantByNameIgnoreCase(_constantType, _name);
        // Translating a missing constant fails with the type and name in the message instead of
        // creating it.
        if (issueConstant == null) {
            throw new FactoryException("No " + _constantType + " named [" + _name + "] to translate");
        }
        translationManager.setIssueConstantTranslation(issueConstant, _constantType, _locale, _translatedName, _translatedDescription);
    }
}
