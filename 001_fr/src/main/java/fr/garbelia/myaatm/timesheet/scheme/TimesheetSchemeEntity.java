/*
 * Adapts the platform SchemeEntity to timesheet rows by storing itemType in the type field and
 * itemId in the entity type id. getItemId casts that value back to Long.
 */
package fr.garbelia.myaatm.timesheet.scheme;

import com.atlassian.jira.scheme.SchemeEntity;

public class TimesheetSchemeEntity extends SchemeEntity {
    public TimesheetSchemeEntity(Long _id, String _itemType, Long _itemId, Long _schemeId) {
        super(_id,
                _itemType,
                null,
                _itemId,
                null,
                _schemeId);
    }

    /**
     * Used for entities not yet stored, so no row id or scheme id is set.
     */
    public TimesheetSchemeEntity(String _itemType, Long _itemId) {
        super(_itemType, _itemId);
    }

    public String getItemType() {
        return super.getType();
    }

    public Long getItemId() {
        return (Long) super.getEntityTypeId();
    }

}
