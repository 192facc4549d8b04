/*
 * Holds the string keys under which settings and options are stored, plus two integer delay
 * constants. It extends the shared report settings keys interface, so code importing this one also
 * sees the inherited keys.
 */
package fr.garbelia.myaatm.settings;

public interface SettingsKeys extends fr.garbelia.jira.report.core.settings.SettingsKeys
{
	// The Key of the option enabling the browse worklog permission
    public static final String PERMISSIONS_BROWSE_WORKLOG_ENABLE = "jira.option.BROWSE_WORKLOG.permission.enabled";
	// The Key to specify the closed state to be applied
	public static final String WORKLOG_CREATE_CLOSURE_STATE = "Worklog.Create.Closure.State";
	// The Key to specify the closed state to be applied
	public static final String WORKLOG_UPDATE_CLOSURE_STATE = "Worklog.Update.Closure.State";
	/**
	 * The closure, delay period, delayed end date and delay-in-days keys come in create and update
	 * pairs, one for each kind of worklog change.
	 */
	public static final String WORKLOG_CREATE_CLOSURE_END_DATE = "Worklog.Create.Closure.End.Date";
	public static final String WORKLOG_UPDATE_CLOSURE_END_DATE = "Worklog.Update.Closure.End.Date";
	public static final String WORKLOG_CREATE_DELAYED_PERIOD = "Worklog.Create.Delayed.Period";
	public static final String WORKLOG_UPDATE_DELAYED_PERIOD = "Worklog.Update.Delayed.Period";
	public static final String WORKLOG_UPDATE_DELAYED_END_DATE = "Worklog.Update.Delayed.End.Date";
	public static final String WORKLOG_CREATE_DELAYED_END_DATE = "Worklog.Create.Delayed.End.Date";
	public static final String WORKLOG_UPDATE_DELAY_DAYS = "Worklog.Update.Delay.In.Days";
	public static final String WORKLOG_CREATE_DELAY_DAYS = "Worklog.Create.Delay.In.Days";

	public static final String BETA_FEATURES = "Myaatm.Beta.Features";
	public static final String ALL_WORKLOG_TYPES_BY_DEFAULT = "All.Worklog.Types.by.default";
	/**
	 * -1 marks that no update delay applies, and the default update delay is that same value.
	 */
	public static final int NO_UPDATE_DELAY = -1;
	public static final int DEFAULT_UPDATE_DELAY = NO_UPDATE_DELAY;

	/**
	 * Both are read and set as boolean application options by the timesheet manager, which sets
	 * them only to true.
	 */
	public static final String MINYAA_TIMESHEET_ACTIVATED = "minyaa.timesheet.activated";
	public static final String MINYAA_TIMESHEET_CONFIGURED = "minyaa.timesheet.configured";

	/**
	 * Looked up as a user through the settings accessor to supply the default searcher in the
	 * values generator.
	 */
	public static final String DEFAULT_AUTO_TRANSITION_SERVICE_SEARCHER_USER = "default.autotransitionservice.searcher.user";

    public static final String JIRA_LF_MENU_BGCOLOUR = "jira.lf.menu.bgcolour";
    public static final String JIRA_LF_MENU_TEXTCOLOUR = "jira.lf.menu.textcolour";
}
