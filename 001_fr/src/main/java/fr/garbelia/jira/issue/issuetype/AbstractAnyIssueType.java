/*
 * Issue type placeholder built from fixed constructor values rather than a stored record. Plain
 * getters return those values, while translated name and description are looked up by key in an
 * I18nHelper chosen for the logged-in user, built for a locale string, or passed in by the caller.
 * Sequence, icon URL and ordering are constants shared by every instance.
 */
package fr.garbelia.jira.issue.issuetype;

import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.avatar.AvatarManager;
import com.atlassian.jira.icon.IconType;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.I18nHelper;

import java.util.Locale;

public class AbstractAnyIssueType implements IssueType {

    /**
     * Factory that yields an I18nHelper for a user or a locale.
     */
    private final I18nHelper.BeanFactory i18n;

    private final JiraAuthenticationContext jiraAuthenticationContext;

    private final AvatarManager avatarManager;

    protected final String id;
    protected final boolean isSubTask;
    protected final String name;
    protected final String description;
    protected final String nameKey;
    protected final String descriptionKey;

    public AbstractAnyIssueType(I18nHelper.BeanFactory _i18n, JiraAuthenticationContext _jiraAuthenticationContext, AvatarManager _avatarManager,
                                String _id, boolean _isSubTask, String _name, String _description, String _nameKey, String _descriptionKey) {
        i18n = _i18n;
        jiraAuthenticationContext = _jiraAuthenticationContext;
        avatarManager = _avatarManager;
        id = _id;
        isSubTask = _isSubTask;
        name = _name;
        description = _description;
        nameKey = _nameKey;
        descriptionKey = _descriptionKey;
    }

    /**
     * A fresh helper is requested on each call, so translations follow whoever is logged in at
     * that moment.
     */
    protected I18nHelper getI18nBean() {
        return this.i18n.getInstance(jiraAuthenticationContext.getLoggedInUser());
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Long getSequence() {
        // Same sequence of -1 for every instance.
        return -1l;
    }

    @Override
    public String getCompleteIconUrl() {
        return null;
    }

    @Override
    public String getIconUrl() {
        // Relative image path; the complete URL and HTML forms below return null.
        return "/images/icons/issuetypes/all_unassigned.png";
    }

    @Override
    public String getIconUrlHtml() {
        return null;
    }

    @Override
    public String getNameTranslation() {
        return getI18nBean().getText(nameKey);
    }

    @Override
    public String getDescTranslation() {
        return getI18nBean().getText(descriptionKey);
    }

    @Override
    public String getNameTranslation(String _locale) {
        // The string becomes the language part of a new Locale with no country, e.g. "fr" gives a
        // French locale.
        return i18n.getInstance(new Locale(_locale)).getText(nameKey);
    }

    @Override
    public String getDescTranslation(String _locale) {
        return i18n.getInstance(new Locale(_locale)).getText(descriptionKey);
    }

    @Override
    public String getNameTranslation(I18nHelper _i18n) {
        return _i18n.getText(nameKey);
    }

    @Override
    public String getDescTranslation(I18nHelper _i18n) {
        return _i18n.getText(descriptionKey);
    }

    @Override
    public int compareTo(Object o) {
        // Returns 0 for any argument, so every instance ranks equal to any other issue type.
        return 0;
    }

    @Override
    public boolean isSubTask() {
        return isSubTask;
    }

    @Override
    public Avatar getAvatar() {
        // No avatar id is stored for these issue types
        final Long avatarId = null;
        // avatarId is null here, so getAvatar returns null.
        return avatarId != null ? getAvatarOrDefault(avatarId) : null;
    }

    private Avatar getAvatarOrDefault(Long avatarId)
    {
        // When the id has no avatar, falls back to the manager's default issue-type icon.
        Avatar assignedAvatar = avatarManager.getById(avatarId);
        if ((null == assignedAvatar))
        {
            assignedAvatar = avatarManager.getById(avatarManager.getDefaultAvatarId(IconType.ISSUE_TYPE_ICON_TYPE));
        }
        return assignedAvatar;
    }
}
