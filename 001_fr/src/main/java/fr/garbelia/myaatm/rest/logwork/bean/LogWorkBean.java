/*
 * JAXB-mapped REST representation of a single worklog, written under the root element logWork. The
 * protected constructor fills the id, author, comment, visibility, time and date values from a
 * Jira Worklog and takes the worklog type id as a separate argument. Expand, issueId, timeSpent,
 * timeRemaining, adjustEstimate and humanBean stay null until a setter fills them. The public
 * no-argument constructor lets JAXB create instances when unmarshalling.
 */
package fr.garbelia.myaatm.rest.logwork.bean;

import com.atlassian.jira.issue.worklog.Worklog;

import fr.garbelia.myaatm.rest.bind.DateTimeAdapter;

import java.net.URI;
import java.util.Date;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * REST bean for logWork entity
 */
@XmlRootElement(name = "logWork")
public class LogWorkBean
{
	// REST URL of this logWork
	@XmlElement
	private URI					self;

	/**
	 * Never filled from the Worklog; it holds whatever setExpand was given.
	 */
	@XmlElement
	private String				expand;

	@XmlElement
	private String				issueId;

	/**
	 * worklog's id
	 */
	@XmlElement
	private Long				worklogId;

	// Time logged in seconds
	@XmlElement
	private Long				timeLogged;

	/**
	 * Time spent, JIRA style
	 */
	@XmlElement
	private String				timeSpent;

	/**
	 * Like adjustEstimate below, a plain string that the Worklog constructor does not fill and
	 * this bean does not parse.
	 */
	@XmlElement
	private String				timeRemaining;

	@XmlElement
	private String				adjustEstimate;

	// user key of the person who made the worklog
	@XmlElement
	private String				authorName;

	// date of start of the original default work JIRA Worklog
	@XmlJavaTypeAdapter(DateTimeAdapter.class)
	private Date				startDate;

	// created date
	@XmlJavaTypeAdapter(DateTimeAdapter.class)
	private Date				created;

	// updated date
	@XmlJavaTypeAdapter(DateTimeAdapter.class)
	private Date				updated;

	// updateAuthorName
	@XmlElement
	private String				updateAuthorName;

	/**
	 * Not a Worklog property, which is why the constructor receives it as a separate argument.
	 */
	@XmlElement
	private Integer				worklogTypeId;

	@XmlElement
	private String				comment;

	/**
	 * Filled from the worklog's group level by the constructor.
	 */
	@XmlElement
	private String				commentLevel;

	/**
	 * Id of the worklog's role level; the constructor leaves it null when the worklog has no role
	 * level, instead of calling getId on null.
	 */
	@XmlElement
	private Long				projectRoleId;

	/**
	 * Human readable infos for the client
	 */
	@XmlElement
	private LogWorkHumanBean	humanBean;

	/**
	 * constructors
	 */
	public LogWorkBean()
	{
	}

	/**
	 * The worklog must be non-null because its getters are called directly; _self is stored as
	 * given, with no URI built here.
	 */
	protected LogWorkBean(Worklog _worklog, Integer _worklogTypeId, String status, URI _self)
	{
		self = _self;

		worklogId = _worklog.getId();
		authorName = _worklog.getAuthorKey();
		comment = _worklog.getComment();
		commentLevel = _worklog.getGroupLevel();
		timeLogged = _worklog.getTimeSpent();
		worklogTypeId = _worklogTypeId;

		// created/updated/startDate
		startDate = _worklog.getStartDate();
		// DateTimeAdapter converts these Date values, together with startDate, when the bean is
		// marshalled.
		created = _worklog.getCreated();
		updated = _worklog.getUpdated();
		// Like authorName, this holds a user key, here that of the last updater.
		updateAuthorName = _worklog.getUpdateAuthorKey();

		// projectRoleId
		projectRoleId = _worklog.getRoleLevel() != null ? _worklog.getRoleLevel().getId() : null;
	}

	protected void init()
	{

	}

	/**
	 * Getters / Setters
	 */
	public String getExpand()
	{
		return expand;
	}

	public void setExpand(String expand)
	{
		this.expand = expand;
	}

	public String getIssueId()
	{
		return issueId;
	}

	public void setIssueId(String issueId)
	{
		this.issueId = issueId;
	}

	public Long getTimeLogged()
	{
		return timeLogged;
	}

	public void setTimeLogged(Long timeLogged)
	{
		this.timeLogged = timeLogged;
	}

	public String getTimeRemaining()
	{
		return timeRemaining;
	}

	public void setTimeRemaining(String timeRemaining)
	{
		this.timeRemaining = timeRemaining;
	}

	public String getAdjustEstimate()
	{
		return adjustEstimate;
	}

	public void setAdjustEstimate(String adjustEstimate)
	{
		this.adjustEstimate = adjustEstimate;
	}

	public Date getStartDate()
	{
		return startDate;
	}

	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}

	public String getAuthorName()
	{
		return authorName;
	}

	public void setAuthorName(String authorName)
	{
		this.authorName = authorName;
	}

	public Integer getWorklogTypeId()
	{
		return worklogTypeId;
	}

	public void setWorklogTypeId(Integer worklogTypeId)
	{
		this.worklogTypeId = worklogTypeId;
	}

	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public String getCommentLevel()
	{
		return commentLevel;
	}

	public void setCommentLevel(String commentLevel)
	{
		this.commentLevel = commentLevel;
	}

	public Long getWorklogId()
	{
		return worklogId;
	}

	public void setWorklogId(Long worklogId)
	{
		this.worklogId = worklogId;
	}

	public URI getSelf()
	{
		return self;
	}

	public void setSelf(URI self)
	{
		this.self = self;
	}

	public String getTimeSpent()
	{
		return timeSpent;
	}

	public void setTimeSpent(String timeSpent)
	{
		this.timeSpent = timeSpent;
	}

	public LogWorkHumanBean getHumanBean()
	{
		return humanBean;
	}

	public void setHumanBean(LogWorkHumanBean humanBean)
	{
		this.humanBean = humanBean;
	}

	public Date getCreated()
	{
		return created;
	}

	public void setCreated(Date created)
	{
		this.created = created;
	}

	public Date getUpdated()
	{
		return updated;
	}

	public void setUpdated(Date updated)
	{
		this.updated = updated;
	}

	public Long getProjectRoleId()
	{
		return projectRoleId;
	}

	public void setProjectRoleId(Long projectRoleId)
	{
		this.projectRoleId = projectRoleId;
	}

	public String getUpdateAuthorName()
	{
		return updateAuthorName;
	}

	public void setUpdateAuthorName(String updateAuthorName)
	{
		this.updateAuthorName = updateAuthorName;
	}
}
