package fr.garbelia.myaatm.worklogtype.scheme.bc;

import fr.garbelia.jira.scheme.ao.SchemeModel;

/**
 * The name and description of a scheme, as a request gives them.
 */
public class SchemeModelImpl implements SchemeModel {
    /**
     * Both values start as null and are kept as given, with no check for empty or blank text.
     */
    private String name;
    private String description;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String _name) {
        name = _name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String _description) {
        description = _description;
    }
}
