/*
 * Wraps an Active Objects WorklogType entity as the config-level WorklogType. The entity goes to
 * the GenericConstantImpl base, and id and linked role calls read from or write to it.
 */
package fr.garbelia.myaatm.ao;

import fr.garbelia.common.issue.constants.GenericConstantImpl;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Implementation of WorklogType with active objects.
 */
public class WorklogTypeImpl extends GenericConstantImpl implements fr.garbelia.myaatm.config.WorklogType {

    private WorklogType worklogType;

    public WorklogTypeImpl(WorklogType _worklogType) {
        super(_worklogType);
        worklogType = _worklogType;
    }

    @Override
    public int getId() {
        return worklogType.getId();
    }

    @Override
    public String getIconUrlHtml() {
        // Escapes the stored icon URL for HTML, so it can be put straight into markup.
        return StringEscapeUtils.escapeHtml(worklogType.getIconUrl());
    }

    @Override
    public Long getLinkedRole() {
        return worklogType.getLinkedRole();
    }

    @Override
    public void setLinkedRole(Long _linkedRole) {
        // The new role is only held on the entity until its save() is called.
        worklogType.setLinkedRole(_linkedRole);
    }
}
