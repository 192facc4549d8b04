package fr.garbelia.common.issue.web.action.admin.constants;

import fr.garbelia.common.issue.constants.GenericConstant;

/**
 * Base of the admin page that edits one constant, named by the id of the request.
 */
public abstract class AbstractEditConstant<T extends GenericConstant> extends AbstractConstantAction<T> {
    private static final long serialVersionUID = 1L;

    protected String id;
    protected String name;
    protected String description;
    protected String iconurl;
    protected String color;

    public T getConstant() {
        return getConstant(id);
    }

    /**
     * Fills the form with the constant's values.
     */
    @Override
    public String doDefault() throws Exception {
        T constant = getConstant();
        if (constant == null) {
            addErrorMessage(getText("admin.errors.no.constant.found", getNiceConstantName(), id));
            return ERROR;
        }
        setName(constant.getName());
        setDescription(constant.getDescription());
        setIconurl(constant.getIconUrl());
        setColor(constant.getColor());
        return INPUT;
    }

    /**
     * The constant must exist, and the name must be set and not taken by another constant.
     */
    @Override
    protected void doValidation() {
        if (getConstant() == null) {
            addErrorMessage(getText("admin.errors.no.constant.found", getNiceConstantName(), id));
        }
        validateName(name, id);
    }

    public String getId() {
        return id;
    }

    public void setId(String _id) {
        id = _id;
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

    public String getColor() {
        return color;
    }

    public void setColor(String _color) {
        color = _color;
    }
}
