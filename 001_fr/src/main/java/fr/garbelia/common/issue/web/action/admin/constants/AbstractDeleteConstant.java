package fr.garbelia.common.issue.web.action.admin.constants;

import fr.garbelia.common.issue.constants.GenericConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the admin page that deletes one constant, named by the id of the request, once
 * confirmed; the objects that use it move to the constant named by newId.
 */
public abstract class AbstractDeleteConstant<T extends GenericConstant> extends AbstractConstantAction<T> {
    private static final long serialVersionUID = 1L;

    protected String id;
    protected String newId;
    protected boolean confirm;

    public T getConstant() {
        // A null id, when the request has none, goes on to the subclass lookup as it is.
        return getConstant(id);
    }

    /**
     * @return the constants that can replace the deleted one
     */
    public List<T> getNewConstants() {
        // Compared by id as a string, so the deleted constant can never be picked to replace
        // itself. A null id leaves every constant in the list.
        List<T> newConstants = new ArrayList<T>();
        for (T constant : getConstants()) {
            if (!String.valueOf(constant.getId()).equals(id)) {
                newConstants.add(constant);
            }
        }
        return newConstants;
    }

    public String getId() {
        return id;
    }

    public void setId(String _id) {
        id = _id;
    }

    public String getNewId() {
        return newId;
    }

    public void setNewId(String _newId) {
        newId = _newId;
    }

    public boolean isConfirm() {
        return confirm;
    }

    public void setConfirm(boolean _confirm) {
        confirm = _confirm;
    }
}
