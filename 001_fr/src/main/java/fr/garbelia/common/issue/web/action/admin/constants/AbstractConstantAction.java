package fr.garbelia.common.issue.web.action.admin.constants;

import com.atlassian.jira.web.action.JiraWebActionSupport;

import fr.garbelia.common.issue.constants.GenericConstant;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;

/**
 * Base of the admin pages of a kind of constant (list and add, edit, delete): how the page names,
 * finds and lists the constants.
 */
public abstract class AbstractConstantAction<T extends GenericConstant> extends JiraWebActionSupport {
    private static final long serialVersionUID = 1L;

    protected abstract String getConstantEntityName();

    protected abstract String getNiceConstantName();

    protected abstract String getIssueConstantField();

    protected abstract T getConstant(String _id);

    protected abstract T getConstantByName(String _name);

    protected abstract String getRedirectPage();

    protected abstract Collection<T> getConstants();

    protected abstract void clearCaches();

    /**
     * The name must be set and not taken, ignoring case, by another constant than the one of _ownId
     * (null: by any constant).
     */
    protected void validateName(String _name, String _ownId) {
        // Null, empty and whitespace-only names are refused.
        if (StringUtils.isBlank(_name)) {
            addError("name", getText("admin.errors.must.specify.a.name.for.the.to.be.added", getNiceConstantName()));
        } else {
            for (T namesake : getConstants()) {
                // The typed name is trimmed and case is ignored, so "Foo " clashes with a stored
                // "foo". The constant with _ownId is skipped, so a rename that keeps its name
                // passes.
                if (_name.trim().equalsIgnoreCase(namesake.getName()) && !String.valueOf(namesake.getId()).equals(_ownId)) {
                    addError("name", getText("admin.errors.constant.already.exists", getNiceConstantName()));
                }
            }
        }
    }
}
