/*
 * Builds a catalogue of report elements, each keyed by a short code and pairing a source field
 * name with a label, a value class and, for bucketed dates, a format. It also defines the default
 * reports as ordered sequences of those codes. Custom field elements are added at the end of the
 * catalogue, and only when an application option allows them. Each custom field is handled by a
 * third-party translator if one exists, otherwise by a validated generic element. initReports
 * fills the inherited definition map and then applies extend and override property keys;
 * subclasses replace the definition list and the property keys.
 */
package fr.garbelia.myaatm.report.workload.provider;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;

import fr.garbelia.jira.report.core.element.ReportDefinition;
import fr.garbelia.jira.report.core.element.ReportElement;
import fr.garbelia.jira.report.core.element.ReportElementOnComponent;
import fr.garbelia.jira.report.core.element.ReportElementOnCustomField;
import fr.garbelia.jira.report.core.element.ReportElementOnDate;
import fr.garbelia.jira.report.core.element.ReportElementOnFixVersion;
import fr.garbelia.jira.report.core.element.ReportElementOnIssue;
import fr.garbelia.jira.report.core.element.ReportElementOnIssueField;
import fr.garbelia.jira.report.core.element.ReportElementOnIssuePriority;
import fr.garbelia.jira.report.core.element.ReportElementOnIssueResolution;
import fr.garbelia.jira.report.core.element.ReportElementOnIssueStatus;
import fr.garbelia.jira.report.core.element.ReportElementOnIssueType;
import fr.garbelia.jira.report.core.element.ReportElementOnParentIssue;
import fr.garbelia.jira.report.core.element.ReportElementOnSubTask;
import fr.garbelia.jira.report.core.element.ReportElementOnSubTaskOnly;
import fr.garbelia.jira.report.core.element.ReportElementOnVersion;
import fr.garbelia.jira.report.core.element.ReportElementOnWorklogAuthorsGroup;
import fr.garbelia.jira.report.core.exception.InvalidReportElementException;
import fr.garbelia.jira.report.core.provider.AReportDefinitionProvider;
import fr.garbelia.jira.report.core.provider.IReportDefinitionProvider;
import fr.garbelia.jira.report.core.util.Delay;
import fr.garbelia.jira.report.core.util.GroupOrUser;
import fr.garbelia.logger.Logger;
import fr.garbelia.myaatm.report.element.ReportElementOnThirdPartCustomField;
import fr.garbelia.myaatm.report.element.ReportElementTranslator;
import fr.garbelia.myaatm.report.element.manager.ReportElementTranslatorManager;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.jfree.chart.axis.QuarterDateFormat;

public class WorkloadReportDefinitionProvider extends AReportDefinitionProvider implements IReportDefinitionProvider, IWorkloadReportDefinitionProvider {
    private static final Logger log = Logger.getLogger(WorkloadReportDefinitionProvider.class);

    /**
     * Subclasses hide this key with their own, and getKey returns the one matching the concrete
     * class.
     */
    public final static String KEY = "default";

    /**
     * Both are fetched once, when the class is initialised, and are shared by every instance and
     * subclass.
     */
    protected static ApplicationProperties applicationProperties = ComponentAccessor.getApplicationProperties();
    protected static CustomFieldManager customFieldManager = ComponentAccessor.getCustomFieldManager();

    /**
     * Filled lazily by getReportElementTranslatorManager; it stays null until a lookup succeeds.
     */
    protected ReportElementTranslatorManager reportElementTranslatorManager;

    /**
     * Registration happens inside the constructor, so the directory receives the object before any
     * subclass constructor body has run.
     */
    public WorkloadReportDefinitionProvider(WorkloadReportDefinitionProviderDirectory _directory) {
        _directory.register(this);
    }

    @Override
    public String getKey() {
        return KEY;
    }

    /**
     * Looks the manager up in OSGi on first use. If the lookup fails, the field stays null, so
     * each later call retries the lookup, logs the error again and returns null; callers must
     * handle null, as getReportElementsOnCustomfield does.
     */
    public ReportElementTranslatorManager getReportElementTranslatorManager(){
        if (this.reportElementTranslatorManager == null){
            this.reportElementTranslatorManager = ComponentAccessor.getOSGiComponentInstanceOfType(ReportElementTranslatorManager.class);
        }
        if (this.reportElementTranslatorManager == null){
            log.error("Fails to get ReportElementTranslatorManager component ! ");

        }
        return this.reportElementTranslatorManager;
    }

    @Override
    protected Map<String, ReportElement> initReportElements() {
        // LinkedHashMap keeps the order in which elements are put, and putting a code a second
        // time would replace the earlier element.
        Map<String, ReportElement> result = new LinkedHashMap<String, ReportElement>();

        // One formatter instance, using the JVM default time zone, is shared by all four quarter
        // elements; ROMAN_QUARTERS renders the quarter as a Roman numeral, so the second quarter
        // shows as II.
        QuarterDateFormat quarterRomanDateFormatter = new QuarterDateFormat(TimeZone.getDefault(), QuarterDateFormat.ROMAN_QUARTERS);

        //Category
        result.put(WKL_CATEGORY,
                new ReportElement(WKL_CATEGORY,
                        "categoryId",
                        WKL_CATEGORY_DESCR,
                        Long.class));
        //Project From Issue
        result.put(WKL_PROJECT,
                new ReportElement(WKL_PROJECT,
                        "projectId",
                        WKL_PROJECT_DESCR,
                        Long.class));
        //**** ISSUE FIELDS ****
        result.put(WKL_ASSIGNEE,
                new ReportElementOnIssueField(WKL_ASSIGNEE,
                        "assignee",
                        WKL_ASSIGNEE_DESCR,
                        GroupOrUser.class));
        // Reads the same assignee field as AS, but with value class Group and its own i18n key
        // field, so the group element and the single-user element stay separate entries.
        result.put(WKL_ASSIGNEES_GROUP,
                new ReportElementOnIssueField(WKL_ASSIGNEES_GROUP,
                        "assignee",
                        WKL_ASSIGNEES_GROUP_DESCR,
                        Group.class)
                        .setI18nKeyField("assignees"));

        //TimeSpent
        result.put(WKL_ISSUE_TIMESPENT,
                new ReportElementOnIssueField(WKL_ISSUE_TIMESPENT,
                        "timeSpent",
                        WKL_ISSUE_TIMESPENT_DESCR,
                        Delay.class));
        //TimeEstimate
        result.put(WKL_ISSUE_TIMEESTIMATE,
                new ReportElementOnIssueField(WKL_ISSUE_TIMEESTIMATE,
                        "estimate",
                        WKL_ISSUE_TIMEESTIMATE_DESCR,
                        Delay.class));
        //TimeOriginalEstimate
        result.put(WKL_ISSUE_TIMEORIGINALESTIMATE,
                new ReportElementOnIssueField(WKL_ISSUE_TIMEORIGINALESTIMATE,
                        "originalEstimate",
                        WKL_ISSUE_TIMEORIGINALESTIMATE_DESCR,
                        Delay.class));
        //Issue reporter
        result.put(WKL_ISSUE_REPORTER,
                new ReportElementOnIssueField(WKL_ISSUE_REPORTER,
                        "reporter",
                        WKL_ISSUE_REPORTER_DESCR,
                        GroupOrUser.class));
        // Mirrors the assignee pair: the same reporter field, value class Group, and a distinct
        // i18n key field.
        result.put(WKL_ISSUE_REPORTERS_GROUP,
                new ReportElementOnIssueField(WKL_ISSUE_REPORTERS_GROUP,
                        "reporter",
                        WKL_ISSUE_REPORTERS_GROUP_DESCR,
                        Group.class)
                        .setI18nKeyField("reporters"));

        //IssueField Created
        result.put(WKL_ISSUE_CREATED,
                new ReportElementOnIssueField(WKL_ISSUE_CREATED,
                        "created",
                        WKL_ISSUE_CREATED_DESCR,
                        Date.class));
        // A quarter element takes both the shared Roman-quarter formatter and the yyyy.QQ pattern,
        // unlike the month and week elements, which take only a pattern.
        result.put(WKL_ISSUE_CREATED_QUARTER,
                new ReportElementOnIssueField(WKL_ISSUE_CREATED_QUARTER,
                        "created",
                        WKL_ISSUE_CREATED_QUARTER_DESCR,
                        Date.class, quarterRomanDateFormatter, "yyyy.QQ"));
        // Lowercase yyyy is the calendar year, whereas the week elements use the week-based year,
        // so near New Year a date can fall into different years in its month bucket and its week
        // bucket.
        result.put(WKL_ISSUE_CREATED_MONTH,
                new ReportElementOnIssueField(WKL_ISSUE_CREATED_MONTH,
                        "created",
                        WKL_ISSUE_CREATED_MONTH_DESCR,
                        Date.class, "yyyy.MM"));
        // A week element formats with "YYYY_(ww)", the week's own year plus its week-of-year bucket.
        result.put(WKL_ISSUE_CREATED_WEEK,
                new ReportElementOnIssueField(WKL_ISSUE_CREATED_WEEK,
                        "created",
                        WKL_ISSUE_CREATED_WEEK_DESCR,
                        Date.class, "YYYY_(ww)"));
        //IssueField updated
        result.put(WKL_ISSUE_UPDATED,
                new ReportElementOnIssueField(WKL_ISSUE_UPDATED,
                        "updated",
                        WKL_ISSUE_UPDATED_DESCR,
                        Date.class));
        // The updated, due and resolved groups repeat the created group's four variants, changing
        // only the source field.
        result.put(WKL_ISSUE_UPDATED_QUARTER,
                new ReportElementOnIssueField(WKL_ISSUE_UPDATED_QUARTER,
                        "updated",
                        WKL_ISSUE_UPDATED_QUARTER_DESCR,
                        Date.class, quarterRomanDateFormatter, "yyyy.QQ"));
        result.put(WKL_ISSUE_UPDATED_MONTH,
                new ReportElementOnIssueField(WKL_ISSUE_UPDATED_MONTH,
                        "updated",
                        WKL_ISSUE_UPDATED_MONTH_DESCR,
                        Date.class, "yyyy.MM"));
        result.put(WKL_ISSUE_UPDATED_WEEK,
                new ReportElementOnIssueField(WKL_ISSUE_UPDATED_WEEK,
                        "updated",
                        WKL_ISSUE_UPDATED_WEEK_DESCR,
                        Date.class, "YYYY_(ww)"));


        //IssueField DueDate
        result.put(WKL_ISSUE_DUE,
                new ReportElementOnIssueField(WKL_ISSUE_DUE,
                        "dueDate",
                        WKL_ISSUE_DUE_DESCR,
                        Date.class));
        result.put(WKL_ISSUE_DUE_QUARTER,
                new ReportElementOnIssueField(WKL_ISSUE_DUE_QUARTER,
                        "dueDate",
                        WKL_ISSUE_DUE_QUARTER_DESCR,
                        Date.class, quarterRomanDateFormatter, "yyyy.QQ"));
        result.put(WKL_ISSUE_DUE_MONTH,
                new ReportElementOnIssueField(WKL_ISSUE_DUE_MONTH,
                        "dueDate",
                        WKL_ISSUE_DUE_MONTH_DESCR,
                        Date.class, "yyyy.MM"));
        result.put(WKL_ISSUE_DUE_WEEK,
                new ReportElementOnIssueField(WKL_ISSUE_DUE_WEEK,
                        "dueDate",
                        WKL_ISSUE_DUE_WEEK_DESCR,
                        Date.class, "YYYY_(ww)"));

        //IssueField ResolutionDate
        result.put(WKL_ISSUE_RESOLVED,
                new ReportElementOnIssueField(WKL_ISSUE_RESOLVED,
                        "resolutionDate",
                        WKL_ISSUE_RESOLVED_DESCR,
                        Date.class));
        result.put(WKL_ISSUE_RESOLVED_QUARTER,
                new ReportElementOnIssueField(WKL_ISSUE_RESOLVED_QUARTER,
                        "resolutionDate",
                        WKL_ISSUE_RESOLVED_QUARTER_DESCR,
                        Date.class, quarterRomanDateFormatter, "yyyy.QQ"));
        result.put(WKL_ISSUE_RESOLVED_MONTH,
                new ReportElementOnIssueField(WKL_ISSUE_RESOLVED_MONTH,
                        "resolutionDate",
                        WKL_ISSUE_RESOLVED_MONTH_DESCR,
                        Date.class, "yyyy.MM"));
        result.put(WKL_ISSUE_RESOLVED_WEEK,
                new ReportElementOnIssueField(WKL_ISSUE_RESOLVED_WEEK,
                        "resolutionDate",
                        WKL_ISSUE_RESOLVED_WEEK_DESCR,
                        Date.class, "YYYY_(ww)"));


        //**** WORKLOG FIELDS ****
        //Worklog Author
        result.put(WKL_WORKER,
                new ReportElement(WKL_WORKER,
                        "author",
                        WKL_WORKER_DESCR,
                        GroupOrUser.class));
        // The single worker element is a plain ReportElement on the worklog author, but its group
        // variant needs a worklog-specific class instead of the ReportElementOnIssueField used for
        // assignees and reporters.
        result.put(WKL_WORKERS_GROUP,
                new ReportElementOnWorklogAuthorsGroup(WKL_WORKERS_GROUP,
                        "author",
                        WKL_WORKERS_GROUP_DESCR,
                        Group.class)
                        .setI18nKeyField("authors"));
        //Issue
        result.put(WKL_ISSUE,
                new ReportElementOnIssue(WKL_ISSUE,
                        "issue",
                        WKL_ISSUE_DESCR,
                        Long.class));
        //ParentIssue
        result.put(WKL_PARENT_ISSUE,
                new ReportElementOnParentIssue(WKL_PARENT_ISSUE,
                        "issue",
                        WKL_PARENT_ISSUE_DESCR,
                        Long.class));
        //Subtask
        result.put(WKL_SUBTASK,
                new ReportElementOnSubTask(WKL_SUBTASK,
                        "issue",
                        WKL_SUBTASK_DESCR,
                        Long.class));
        //Subtask Only
        result.put(WKL_SUBTASK_ONLY,
                new ReportElementOnSubTaskOnly(WKL_SUBTASK_ONLY,
                        "issue",
                        WKL_SUBTASK_ONLY_DESCR,
                        Long.class));
        //Component
        result.put(WKL_COMPONENT,
                new ReportElementOnComponent(WKL_COMPONENT,
                        "issue",
                        WKL_COMPONENT_DESCR,
                        Long.class));

        //FixVersion
        result.put(WKL_FIXVERSION,
                new ReportElementOnFixVersion(WKL_FIXVERSION,
                        "issue",
                        WKL_FIXVERSION_DESCR,
                        Long.class));
        //Version
        result.put(WKL_VERSION,
                new ReportElementOnVersion(WKL_VERSION,
                        "issue",
                        WKL_VERSION_DESCR,
                        Long.class));

        //**** ISSUE FIELDS ****
        //Issue type
        result.put(WKL_ISSUE_TYPE,
                new ReportElementOnIssueType(WKL_ISSUE_TYPE,
                        "issuetype",
                        WKL_ISSUE_TYPE_DESCR,
                        String.class));
        //Priority
        result.put(WKL_PRIORITY,
                new ReportElementOnIssuePriority(WKL_PRIORITY,
                        "priority",
                        WKL_PRIORITY_DESCR,
                        String.class));
        //Resolution
        result.put(WKL_RESOLUTION,
                new ReportElementOnIssueResolution(WKL_RESOLUTION,
                        "resolution",
                        WKL_RESOLUTION_DESCR,
                        String.class));
        //Status
        result.put(WKL_STATUS,
                new ReportElementOnIssueStatus(WKL_STATUS,
                        "status",
                        WKL_STATUS_DESCR,
                        String.class));

        //***** Worklog Log Date Informations *****
        //WorklogStartDate
        result.put(WKL_WORKED,
                new ReportElementOnDate(WKL_WORKED,
                        "startDate",
                        WKL_WORKED_DESCR,
                        Date.class));
        // Worklog date buckets use ReportElementOnDate over startDate, with the same week, month
        // and quarter formats as the issue date fields.
        result.put(WKL_WORKED_WEEK,
                new ReportElementOnDate(WKL_WORKED_WEEK,
                        "startDate",
                        WKL_WORKED_WEEK_DESCR,
                        Date.class, "YYYY_(ww)"));
        result.put(WKL_WORKED_MONTH,
                new ReportElementOnDate(WKL_WORKED_MONTH,
                        "startDate",
                        WKL_WORKED_MONTH_DESCR,
                        Date.class, "yyyy.MM"));
        // Reuses the same quarter formatter instance as the issue quarter elements.
        result.put(WKL_WORKED_QUARTER,
                new ReportElementOnDate(WKL_WORKED_QUARTER,
                        "startDate",
                        WKL_WORKED_QUARTER_DESCR,
                        Date.class, quarterRomanDateFormatter, "yyyy.QQ"));
        //Worklog TypeId
        result.put(WKL_WORKLOGTYPE,
                new ReportElement(WKL_WORKLOGTYPE,
                        "worklogTypeId",
                        WKL_WORKLOGTYPE_DESCR,
                        String.class));
        //Worklog Status
        result.put(WKL_WORKLOGSTATUS,
                new ReportElement(WKL_WORKLOGSTATUS,
                        "worklogStatus",
                        WKL_WORKLOGSTATUS_DESCR,
                        String.class));

        //extend with customfield
        result.putAll(getReportElementsOnCustomfield());

        // Custom field elements come last in iteration order, after all the built-in codes.
        return result;
    }

    /**
     * Returns an empty map when the allow option is off. Otherwise it walks every custom field and
     * keys each accepted element by the field id. A translator registered for the field takes
     * precedence over the generic element.
     */
    protected Map<String, ReportElement> getReportElementsOnCustomfield() {
        Map<String, ReportElement> result = new LinkedHashMap<String, ReportElement>();
        // getOption reads a boolean application property; the second option is passed to validate
        // to decide whether the field type must be a supported one.
        boolean areCustomfieldAllowed = applicationProperties.getOption("report.option.allow.report.on.customField");
        boolean onlysupportedCustomfieldType = applicationProperties.getOption("report.option.allow.report.on.only.supported.customFieldType");
        if (areCustomfieldAllowed) {
            Iterator<CustomField> iterator = customFieldManager.getCustomFieldObjects().iterator();
            while (iterator.hasNext()) {
                CustomField customField = iterator.next();
                ReportElement reportElement = null;
                // The getter call also assigns the field as a side effect, which is why reading
                // the field directly right after the null check works.
                ReportElementTranslator reportElementTranslator = this.getReportElementTranslatorManager() == null ? null : this.reportElementTranslatorManager.getReportElementTranslatorByCustomfield(customField);
                if (reportElementTranslator != null) {
                    reportElement = new ReportElementOnThirdPartCustomField(customField, reportElementTranslator);
                } else {
                    try {
                        // validate rejects a type by throwing InvalidReportElementException, so
                        // the generic element is created only for types that pass.
                        validate(customField.getCustomFieldType(), onlysupportedCustomfieldType);
                        reportElement = new ReportElementOnCustomField(customField, String.class);
                    } catch (InvalidReportElementException iree) {
                        // A rejected field is logged at info level and skipped, and the loop moves
                        // on to the next custom field.
                        log.info(iree.getMessage());
                    }
                }
                // Null here means the field was rejected, so it gets no entry in the result.
                if (reportElement != null) {
                    result.put(customField.getId(), reportElement);
                }
            }

        }
        return result;
    }

    /**
     * Each addReportDefinition call lists codes from the outermost grouping level to the
     * innermost. Order therefore matters: CA, WK, PR and CA, PR, WK are both registered as
     * different reports. The new definitions are then merged into the inherited map, and the
     * extend and override keys are applied last, so property-driven changes see the full list.
     */
    @Override
    public void initReports() {

        this.initReportElements();

        // Insertion order is kept, so definitions appear in the order they are declared below.
        Map<String, ReportDefinition> result = new LinkedHashMap<String, ReportDefinition>();

        ReportDefinition.addReportDefinition(this, result,
                WKL_CATEGORY);
        ReportDefinition.addReportDefinition(this, result,
                WKL_CATEGORY, WKL_ISSUE);
        ReportDefinition.addReportDefinition(this, result,
                WKL_CATEGORY, WKL_PROJECT);
        ReportDefinition.addReportDefinition(this, result,
                WKL_CATEGORY, WKL_PROJECT, WKL_ISSUE);
        ReportDefinition.addReportDefinition(this, result,
                WKL_CATEGORY, WKL_WORKER);
        ReportDefinition.addReportDefinition(this, result,
                WKL_CATEGORY, WKL_WORKER, WKL_ISSUE);
        ReportDefinition.addReportDefinition(this, result,
                WKL_CATEGORY, WKL_PROJECT, WKL_WORKER);
        ReportDefinition.addReportDefinition(this, result,
                WKL_CATEGORY, WKL_PROJECT, WKL_WORKER, WKL_ISSUE);
        ReportDefinition.addReportDefinition(this, result,
                WKL_CATEGORY, WKL_WORKER, WKL_PROJECT);
        ReportDefinition.addReportDefinition(this, result,
                WKL_CATEGORY, WKL_WORKER, WKL_PROJECT, WKL_ISSUE);

        // Worker-rooted chains: worker first, then category, project, component and issue.
        ReportDefinition.addReportDefinition(this, result,
                WKL_WORKER);
        ReportDefinition.addReportDefinition(this, result,
                WKL_WORKER, WKL_ISSUE);
        ReportDefinition.addReportDefinition(this, result,
                WKL_WORKER, WKL_CATEGORY);
        ReportDefinition.addReportDefinition(this, result,
                WKL_WORKER, WKL_CATEGORY, WKL_ISSUE);
        ReportDefinition.addReportDefinition(this, result,
                WKL_WORKER, WKL_CATEGORY, WKL_PROJECT);
        ReportDefinition.addReportDefinition(this, result,
                WKL_WORKER, WKL_CATEGORY, WKL_PROJECT, WKL_ISSUE);
        ReportDefinition.addReportDefinition(this, result,
                WKL_WORKER, WKL_CATEGORY, WKL_PROJECT, WKL_COMPONENT);
        ReportDefinition.addReportDefinition(this, result,
                WKL_WORKER, WKL_CATEGORY, WKL_PROJECT, WKL_COMPONENT, WKL_ISSUE);

        // Component chains under category and project, with the worker placed either before or
        // after the component.
        ReportDefinition.addReportDefinition(this, result,
                WKL_CATEGORY, WKL_PROJECT, WKL_COMPONENT);
        ReportDefinition.addReportDefinition(this, result,
                WKL_CATEGORY, WKL_PROJECT, WKL_COMPONENT, WKL_WORKER);
        ReportDefinition.addReportDefinition(this, result,
                WKL_CATEGORY, WKL_PROJECT, WKL_COMPONENT, WKL_WORKER, WKL_ISSUE);
        ReportDefinition.addReportDefinition(this, result,
                WKL_CATEGORY, WKL_PROJECT, WKL_WORKER, WKL_COMPONENT);
        ReportDefinition.addReportDefinition(this, result,
                WKL_CATEGORY, WKL_PROJECT, WKL_WORKER, WKL_COMPONENT, WKL_ISSUE);

        // Entries already present under an equal key are replaced; any other existing entries are
        // kept.
        this.getReportDefinitions().putAll(result);
        this.extendedReportDefinitionsKeys(this.getReportDefinitions());
    }

    /**
     * Subclasses override this to pass their own Extend and Override property keys; this version
     * passes the issue-report keys used by the default provider.
     */
    public void extendedReportDefinitionsKeys(Map<String, ReportDefinition> _reportDefinitions) {
        extendedReportDefinitionsKeys(_reportDefinitions,
                "ReportDefintion.WorkloadIssueReport.Extend",
                "ReportDefintion.WorkloadIssueReport.Override");
    }
}
