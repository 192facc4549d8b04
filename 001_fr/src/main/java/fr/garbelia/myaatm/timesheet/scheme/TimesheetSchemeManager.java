/*
 * Declares timesheet scheme operations on top of Jira's SchemeManager: finding a project's scheme,
 * reading and creating its config and template entities, converting rows to TimesheetSchemeEntity
 * objects, and creating the default scheme. The constants supply i18n keys for the default
 * scheme's name and description, and the values written into a new default config.
 */
package fr.garbelia.myaatm.timesheet.scheme;

import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.scheme.SchemeEntity;
import com.atlassian.jira.scheme.SchemeManager;

import fr.garbelia.myaatm.timesheet.exception.TimesheetException;

import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;

public interface TimesheetSchemeManager extends SchemeManager {
    String DEFAULT_NAME_KEY = "admin.schemes.timesheet.default.name";
    String DEFAULT_DESCRIPTION_KEY = "admin.schemes.timesheet.default.description";

    //default for parameterizing scheme entities
    String DEFAULT_PERIOD = "+1W";
    String DEFAULT_START_DATE = "BOW";
    /**
     * RS,PR,IS is also what TimesheetConfig.getAggregationCriteria returns when its property set
     * stores no value.
     */
    String DEFAULT_AGGREGATION_CRITERIA = "RS,PR,IS";

    String getSchemeEntityName();

    String getEntityName();

    String getAssociationType();

    String getSchemeDesc();

    GenericValue getTimesheetScheme(GenericValue project) throws GenericEntityException;

    TimesheetSchemeEntity getTimesheetConfigSchemeEntity(GenericValue scheme) throws GenericEntityException;

    /**
     * Unlike the other lookups, wraps database failures in TimesheetException instead of exposing
     * GenericEntityException.
     */
    TimesheetConfig getDefaultTimesheetConfig() throws TimesheetException;

    TimesheetConfig getTimesheetConfig(GenericValue scheme) throws GenericEntityException;

    TimesheetConfig getTimesheetConfig(TimesheetSchemeEntity timesheetSchemeEntity) throws GenericEntityException;

    List getTimesheetTemplatesSchemeEntities(GenericValue scheme) throws GenericEntityException;

    Map getSchemeEntityFields(GenericValue scheme, SchemeEntity schemeEntity);

    TimesheetSchemeEntity toTimesheetSchemeEntityObject(GenericValue gvSchemeEntities);

    List toTimesheetSchemeEntityObjects(List schemeEntities);

    GenericValue createSchemeEntity(GenericValue scheme, SchemeEntity schemeEntity) throws GenericEntityException;

    GenericValue copySchemeEntity(GenericValue scheme, GenericValue entity) throws GenericEntityException;

    GenericValue getDefaultTimesheetScheme() throws GenericEntityException;

    Scheme getDefaultTimesheetSchemeObject() throws GenericEntityException;

    String getDefaultDescriptionKey();

    String getDefaultNameKey();

    /**
     * itemType selects one kind of entity row; null returns all rows of the scheme.
     */
    List getTimesheetSchemeEntities(GenericValue scheme, String itemType) throws GenericEntityException;

    List getEntities(GenericValue scheme) throws GenericEntityException;

}
