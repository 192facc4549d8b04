/*
 * Names the tables, columns and item types used by timesheet schemes. These are the scheme and
 * entity tables; the id, itemType, itemId and scheme columns; the timesheetConfig item with its
 * three property keys; and the timesheetTemplates item with its keys.
 */
package fr.garbelia.myaatm.timesheet.scheme;

public interface TimesheetSchemeConstants {

    String SCHEME_ENTITY_NAME = "TimesheetScheme";
    String TIMESHEET_ENTITY_NAME = "TimesheetEntity";

    String SCHEME_DESC = "Timesheet";

    String SCHEME_ID = "id";

    String SCHEME_ENTITY_ID = "id";
    String SCHEME_ENTITY_ITEM_TYPE = "itemType";
    String SCHEME_ENTITY_ITEM_ID = "itemId";
    String SCHEME_ENTITY_SCHEME = "scheme";

    String TIMESHEET_CONFIG = "timesheetConfig";
    String TIMESHEET_CONFIG_START_DATE = "startDate";
    String TIMESHEET_CONFIG_PERIOD = "period";
    String TIMESHEET_CONFIG_AGGREGATION_CRITERIA = "aggregationCriteria";

    String TIMESHEET_TEMPLATES = "timesheetTemplates";
    String TIMESHEET_TEMPLATES_EVENT = "event";
    String TIMESHEET_TEMPLATES_L10N = "location";
    String TIMESHEET_TEMPLATES_MAIL = "mailTemplate";


}
