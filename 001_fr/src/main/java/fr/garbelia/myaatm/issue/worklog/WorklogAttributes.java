/*
 * Collects the values entered for a worklog, either as an empty holder tied to an issue or by
 * reading them out of custom field parameters. Most values stay strings until a getter converts
 * them: the start date is parsed in the user's locale, estimates are formatted through lazily
 * fetched duration utilities, and the comment level becomes a cached CommentVisibility. The
 * project comes from the issue or is looked up by key or id through the project manager. Create,
 * edit and activate flags plus an error field prefix tell the caller in which context the worklog
 * is being entered.
 */
package fr.garbelia.myaatm.issue.worklog;

import com.atlassian.core.user.preferences.Preferences;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.datetime.DateTimeFormatter;
import com.atlassian.jira.datetime.DateTimeFormatterFactory;
import com.atlassian.jira.datetime.DateTimeStyle;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.view.CustomFieldParams;
import com.atlassian.jira.issue.fields.CommentVisibility;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.JiraDurationUtils;
import com.opensymphony.util.TextUtils;

import java.util.Collection;
import java.util.Date;
import java.util.Locale;

/**
 *
 * Holds all the attributes of a worklog
 */
public class WorklogAttributes 
{
    
    // Service
    protected ProjectManager              projectManager=null;
    
    
    
    protected DateTimeFormatterFactory dateTimeFormatterFactory;
    protected JiraAuthenticationContext jiraAuthenticationContext;
    
	protected boolean isCreateIssue;       /* Is it a creation of issue */
	protected boolean isEditIssue;         /* Is it an edition of issue */
	protected boolean isActivated;         /* is the worklog added to custom field */


    // Values
    protected String        adjustEstimate="auto";  
    protected String        timeLogged;
    protected String        startDate;
    protected Integer		worklogType;
    protected String        newEstimate;
    protected String        adjustmentAmount;
    protected String        commentLevel;
    protected String        authorName;
    protected String        comment;
    /**
     * Held as a number of type Long, unlike the string newEstimate; this class only sets and
     * returns it.
     */
    protected Long			nextNewEstimate;
    
    /**
     * Built by getCommentVisibility on its first call; null means it has not been built yet.
     */
    private CommentVisibility commentVisibility = null;
    private String groupLevel=null;
    private Long roleLevelId=null;
    private Issue                  issue;
    private Project                project=null;
    /**
     * In the parameter constructor this becomes the custom field id followed by a colon, so an id
     * of customfield_10000 gives customfield_10000:.
     */
    private String                 errorFieldPrefix;
    
    
    /**
     * An issue in creation does not exist
     */
    public WorklogAttributes(DateTimeFormatterFactory _dateTimeFormatterFactory,final JiraAuthenticationContext _jiraAuthenticationContext, final Issue _issue)
    {
       // Taken from the component accessor, so every instance, including one built from
       // parameters, can resolve projects by key or id.
       projectManager = ComponentAccessor.getProjectManager();
       dateTimeFormatterFactory = _dateTimeFormatterFactory;
       jiraAuthenticationContext = _jiraAuthenticationContext;
       issue          = _issue;
       // A null issue, as when an issue is being created, leaves the project null until
       // setProjectByKey or setProjectById sets it.
       project        = issue == null ? null : issue.getProjectObject();
    }

    /**
     * Builds the attributes from the custom field parameters
     * 
     * @param _relevantParams
     */
    public WorklogAttributes(DateTimeFormatterFactory _dateTimeFormatterFactory,final JiraAuthenticationContext _jiraAuthenticationContext, final CustomFieldParams _relevantParams)
    {
    	// Delegates with no issue, so the issue-based estimate getters have nothing to read; the
    	// project is set from the projectKey parameter further down.
    	this(_dateTimeFormatterFactory,_jiraAuthenticationContext, (Issue) null);
        
        // Each value is the first entry stored under its key, or null when the key is absent.
        timeLogged = getValuesForKey(_relevantParams, "timeLogged");
        startDate     = getValuesForKey(_relevantParams, "startDate");
        newEstimate     = getValuesForKey(_relevantParams, "newEstimate");
        adjustmentAmount     = getValuesForKey(_relevantParams, "adjustmentAmount");
        adjustEstimate     = getValuesForKey(_relevantParams, "adjustEstimate");
        String strWorklogType =  getValuesForKey(_relevantParams, "worklogType");
        // The worklogType parameter must be present and numeric, since Integer.valueOf throws
        // NumberFormatException otherwise; for example "3" gives 3.
        worklogType = Integer.valueOf(strWorklogType);
        authorName     = getValuesForKey(_relevantParams, "authorName");
        commentLevel     = getValuesForKey(_relevantParams, "commentLevel");
        comment     = getValuesForKey(_relevantParams, "comment");
        
        // Replaces the null project left by the delegated constructor.
        setProjectByKey(getValuesForKey(_relevantParams,"projectKey"));
        
        // Boolean.valueOf gives true only for "true" in any letter case; a missing key gives null
        // and therefore false.
        isCreateIssue = Boolean.valueOf(getValuesForKey(_relevantParams, "isCreateIssue"));
    	isEditIssue = Boolean.valueOf(getValuesForKey(_relevantParams, "isEditIssue"));
    	isActivated = Boolean.valueOf(getValuesForKey(_relevantParams, "activate"));
        
        errorFieldPrefix     = _relevantParams.getCustomField().getId() + ":";
      }

    /**
     * Returns the first value of the collection for the key, or null when the parameters hold no
     * collection for it; an empty collection would make next() throw NoSuchElementException.
     */
    public String getValuesForKey(final CustomFieldParams relevantParams, final String key)
    {
        String value = null;
        final Collection<String> valuesColl = relevantParams.getValuesForKey(key);
        if (valuesColl != null)
        {
            value =  valuesColl.iterator().next();
        }

        return value;
    }

    public String getTimeLogged()
    {
        return timeLogged;
    }

    public String getStartDate()
    {
        return startDate;
    }
	
	/**
	 * Tries the date-time picker style first and then the date-only picker style, both in the
	 * authenticated user's locale; returns null when startDate is null or neither style can parse
	 * it.
	 */
	public Date getParsedStartDate()
	{
		final DateTimeFormatter dateTimeFormatter = dateTimeFormatterFactory.formatter().withLocale(jiraAuthenticationContext.getLocale());

		try
		{
            // A value the first style cannot parse raises IllegalArgumentException, which sends
            // control to the date-only attempt below.
            return getStartDate() == null ? null : dateTimeFormatter.withStyle(DateTimeStyle.DATE_TIME_PICKER).parse(getStartDate());
		}
		catch (final IllegalArgumentException e)
		{
			try
            {
                return getStartDate() == null ? null : dateTimeFormatter.withStyle(DateTimeStyle.DATE_PICKER).parse(getStartDate());
            }
			catch (final IllegalArgumentException pe)
			{
                // unparseable date
                return null;
            }
		}
	}

	public Integer getWorklogType()
    {
        return worklogType;
    }
	
	public String getComment()
    {
        return comment;
    }

    public String getAdjustmentAmount()
    {
        return adjustmentAmount;
    }

    public String getNewEstimate()
    {
        return newEstimate;
    }

    /**
     * Formats the issue's estimate as a duration string, and returns null when there is no issue
     * or the issue has no estimate.
     */
    public String getEstimate()
    {
        String estimate = null;
        if (issue != null)
        {
            final Long timeEstimated = issue.getEstimate();
            if (timeEstimated != null)
            {
                estimate = getJiraDurationUtils().getFormattedDuration(timeEstimated);
            }
        }

        return estimate;
    }

    /**
     * Created from commentLevel on the first call and then reused on later calls.
     */
    public CommentVisibility getCommentVisibility()
    {
       if (commentVisibility == null)
    	   commentVisibility = new CommentVisibility(commentLevel);
        return commentVisibility;
    }

    
    
    

    public String getAdjustEstimate()
    {
        return adjustEstimate;
    }

    /**
     * Uses the user's jira.user.locale preference when it is set, otherwise the application's
     * default locale.
     */
    public Locale getLocale()
    {
        String locale = getUserPreferences().getString("jira.user.locale");
        if (TextUtils.stringSet(locale))
        {
            return ComponentAccessor.getLocaleManager().getLocale(locale);
        }
        return getApplicationProperties().getDefaultLocale();
    }

    public ApplicationProperties getApplicationProperties()
    {
        return ComponentAccessor.getApplicationProperties();
    }

    public Preferences getUserPreferences()
    {
        // Preferences belong to the user in the authentication context, not to authorName.
        return ComponentAccessor.getUserPreferencesManager().getExtendedPreferences(jiraAuthenticationContext.getUser());
    }
	public void setNextNewEstimate(Long nextNewEstimate) {
		this.nextNewEstimate = nextNewEstimate;
	}

	public Long getNextNewEstimate() {
		return nextNewEstimate;
	}

    public void setAdjustEstimate(String adjustEstimate)
    {
        this.adjustEstimate = adjustEstimate;
    }


    /**
     * Reads the issue without a null check, so unlike getEstimate it needs an issue to have been
     * supplied.
     */
    public String getCurrentEstimate()
    {
        final Long estimate = issue.getEstimate();
        return estimate == null ? null : getJiraDurationUtils().getFormattedDuration(estimate);
    }

    public void setStartDate(String startDate)
    {
        this.startDate = startDate;
    }
    
    public void setComment(String comment)
    {
        this.comment = comment;
    }
    
    public void setWorklogType(Integer worklogType)
    {
        this.worklogType = worklogType;
    }

    protected JiraDurationUtils jiraDurationUtils;
    /**
     * Looked up on first use and kept in the field above for later calls.
     */
    public JiraDurationUtils getJiraDurationUtils()
    {
        if (jiraDurationUtils == null)
            jiraDurationUtils = ComponentAccessor.getComponentOfType(JiraDurationUtils.class);
        return jiraDurationUtils;
    }
    public void setErrorFieldPrefix(String _errorFieldPrefix)
    {
    	errorFieldPrefix=_errorFieldPrefix;
    }
    public String getErrorFieldPrefix()
    {
    	return errorFieldPrefix;
    }
    
    public boolean isCreateIssue() {
		return isCreateIssue;
	}
    
	public void setCreateIssue(boolean isCreateIssue) {
		this.isCreateIssue = isCreateIssue;
	}
	
	public boolean isEditIssue() {
		return isEditIssue;
	}
	
	public void setEditIssue(boolean isEditIssue) {
		this.isEditIssue = isEditIssue;
	}
	
	public boolean isActivated() {
		return isActivated;
	}
	
	public void setActivated(boolean isActivated) {
		this.isActivated = isActivated;
	}
	
	/*
	 * getIs*() aliases of the is*() accessors
	 */ 
	
    public boolean getIsEditIssue() {
    	return isEditIssue();
    }
    
    public boolean getIsCreateIssue() {
    	return isCreateIssue();
    }
    
    public boolean getIsActivated() {
    	return isActivated();
    }
    
    public Project getProject()
    {
        return this.project;
    }
    

    /**
     * Dereferences the project, so a project must have been set from the issue or by key or id
     * first.
     */
    public String getProjectKey()
    {
        return this.project.getKey();
    }
  
    
    
    /**
     * Replaces any project taken from the issue with the project manager's result for the key.
     */
    public void setProjectByKey(String projectKey)
    {
        this.project=projectManager.getProjectObjByKey(projectKey);
    }
    
    
    /**
     * Like getProjectKey, needs a project to have been set.
     */
    public Long getProjectId()
    {
        return this.project.getId();
    }
    
    /**
     * Replaces any project taken from the issue with the project manager's result for the id.
     */
    public void setProjectById(Long projectId)
    {
        this.project=projectManager.getProjectObj(projectId);
    }
    
    public String getAuthorName() {
    	return authorName;
    }
    
    public void setAuthorName(String authorName) {
    	this.authorName = authorName;
    }
    
}
