package fr.garbelia.common.issue.web.action.admin.constants;

import com.atlassian.jira.web.action.admin.translation.TranslationManager;

import fr.garbelia.common.issue.constants.GenericConstant;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ofbiz.core.entity.GenericEntityException;

/**
 * Base of the admin page that lists the constants of a kind, adds one, and makes one the default
 * or moves one up or down.
 */
public abstract class AbstractViewConstants<T extends GenericConstant> extends AbstractConstantAction<T> {
    private static final long serialVersionUID = 1L;

    protected final TranslationManager translationManager;

    protected String name;
    protected String description;
    protected String iconurl;
    /**
     * These hold values from the request; only their setters are here.
     */
    protected String make;
    protected String up;
    protected String down;
    /** Fields of the constant to add beside name, description and icon. */
    protected final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    public AbstractViewConstants(TranslationManager _translationManager) {
        translationManager = _translationManager;
    }

    protected abstract String redirectToView();

    protected abstract String getDefaultPropertyName();

    protected abstract void addConstant() throws GenericEntityException;

    /**
     * Adds the constant from the name, description and icon of the request; a blank name or the
     * name of an existing constant is refused.
     */
    public String doAddConstant() throws Exception {
        // A null own id means any constant with that name, ignoring case, is a clash.
        validateName(name, null);
        if (invalidInput()) {
            return ERROR;
        }
        // If this throws, the caches are not cleared and no redirect happens.
        addConstant();
        // Cleared after the add so that the redirected list shows the new constant.
        clearCaches();
        return redirectToView();
    }

    protected void addField(String _key, Object _value) {
        fields.put(_key, _value);
    }

    /**
     * @return true for the constant that the default property names
     */
    public boolean isDefault(T _constant) {
        // The property holds the default constant's id as a string, so an unset property matches
        // no constant.
        return String.valueOf(_constant.getId()).equals(getApplicationProperties().getString(getDefaultPropertyName()));
    }

    public Collection<T> getViewConstants() {
        return getConstants();
    }

    public String getName() {
        return name;
    }

    public void setName(String _name) {
        name = _name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String _description) {
        description = _description;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String _iconurl) {
        iconurl = _iconurl;
    }

    public void setMake(String _make) {
        make = _make;
    }

    public void setUp(String _up) {
        up = _up;
    }

    public void setDown(String _down) {
        down = _down;
    }
}
