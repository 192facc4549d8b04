/*
 * Wraps one property set, stored under the entity name TimesheetConfig, that holds a timesheet's
 * period, start date and aggregation criteria. It also holds the scheme entity that points at that
 * set through its itemId. The no-argument constructor creates a new property set together with a
 * matching timesheetConfig entity. The other constructor takes an existing entity and loads the
 * set lazily on the first getter or setter call. Setters write straight through to the property
 * set.
 */
package fr.garbelia.myaatm.timesheet.scheme;

import com.opensymphony.module.propertyset.PropertySet;

import fr.garbelia.commons.scheme.util.PropertySetUtil;

import org.ofbiz.core.entity.GenericEntityException;

public class TimesheetConfig {
    private TimesheetSchemeEntity timesheetSchemeEntity;
    protected PropertySet config;

    public TimesheetConfig() {
        try {
            config = PropertySetUtil.createPropertySet(getEntityName(), null);
            timesheetSchemeEntity = new TimesheetSchemeEntity(
                    "timesheetConfig",
                    new Long(config.getLong("id")));
        } catch (GenericEntityException e) {
            e.printStackTrace();
        }

    }

    public TimesheetConfig(TimesheetSchemeEntity _timesheetSchemeEntity) {
        timesheetSchemeEntity = _timesheetSchemeEntity;
    }

    public static PropertySet getConfig(Long _itemId) {
        return PropertySetUtil.getPropertySet(getEntityName(), _itemId);
    }

    public PropertySet getConfig() {
        if (config == null) {
            Long itemId = timesheetSchemeEntity.getItemId();
            // Loaded at most once per wrapper; later calls reuse the same set.
            config = getConfig(itemId);
        }
        return config;
    }

    protected static String getEntityName() {
        return "TimesheetConfig";
    }

    public String getStartDate() {
        String startDate = getConfig().getString("startDate");
        return startDate;
    }

    public void setStartDate(String _startDate) {
        getConfig().setString("startDate", _startDate);
    }

    public String getPeriod() {
        String period = getConfig().getString("period");
        return period;
    }

    public void setPeriod(String _period) {
        getConfig().setString("period", _period);
    }

    public String getAggregationCriteria() {
        String aggregationCriteria =
                getConfig().getString("aggregationCriteria");
        // A missing value falls back to RS,PR,IS, the same text as the manager's default
        // aggregation criteria.
        if (aggregationCriteria == null)
            aggregationCriteria = "RS,PR,IS";
        return aggregationCriteria;
    }

    public void setAggregationCriteria(String _aggregationCriteria) {
        getConfig().setString("aggregationCriteria", _aggregationCriteria);
    }

    public TimesheetSchemeEntity getTimesheetSchemeEntity() {
        return timesheetSchemeEntity;
    }
}
