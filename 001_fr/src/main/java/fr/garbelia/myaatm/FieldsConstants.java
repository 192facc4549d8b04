package fr.garbelia.myaatm;

/**
 * Constants for the REST API
 */
public class FieldsConstants {

    /**
     * Fields for a Worklog Type
     */
    public interface WorklogType {
        /**
         * name of the worklog type.
         */
        public final static String NAME = "name";

        /**
         * description of the worklog type.
         */
        public final static String DESCRIPTION = "description";

        /**
         * linked user role.
         */
        public final static String LINKED_ROLE = "linkedRole";

        /**
         * color of the icon
         */
        public final static String COLOR = "color";

        /**
         * URL of the worklog type's icon.
         */
        public final static String ICON_URL = "iconUrl";

        /**
         * sequence of the worklog type.
         */
        public final static String SEQUENCE = "sequence";
    }

    /**
     * Fields for a Worklog Type Scheme
     */
    public interface WorklogTypeScheme {

        /**
         * name of the worklog type scheme.
         */
        public final static String NAME = "name";

        /**
         * description of the worklog type scheme.
         */
        public final static String DESCRIPTION = "description";
    }
}
