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
public class ConstantsFactory
{
    private final ConstantsManager constantsManager;
    private final TranslationManager translationManager;

    public ConstantsFactory(ConstantsManager constantsManager, TranslationManager translationManager)
    {
        this.constantsManager = constantsManager;
        this.translationManager = translationManager;
    }

    public IssueType getIssueType(String name, String style, String iconUrl, String description) throws FactoryException
    {
        IssueConstant issueType = constantsManager.getConstantByNameIgnoreCase(ConstantsManager.ISSUE_TYPE_CONSTANT_TYPE, name);
        return issueType != null ? (IssueType) issueType : constantsManager.insertIssueType(name, null, style, description, iconUrl);
    }

    public Status getStatus(String name, String iconUrl, String description) throws FactoryException
    {
        IssueConstant status = constantsManager.getConstantByNameIgnoreCase(ConstantsManager.STATUS_CONSTANT_TYPE, name);
        return status != null ? (Status) status : constantsManager.createStatus(name, description, iconUrl);
    }

    /** Gives the constant of that type and name its name and description in the locale. */
    public void translateIssueConstant(Locale locale, String constantType, String name, String translatedName, String translatedDescription)
        throws FactoryException
    {
        IssueConstant issueConstant = constantsManager.getConstantByNameIgnoreCase(constantType, name);
        if (issueConstant == null)
            throw new FactoryException("No " + constantType + " named [" + name + "] to translate");
        translationManager.setIssueConstantTranslation(issueConstant, constantType, locale, translatedName, translatedDescription);
    }
}
