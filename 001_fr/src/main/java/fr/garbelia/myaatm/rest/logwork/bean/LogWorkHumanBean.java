/*
 * Carries display-ready strings for one worklog (start date, worklog type name, time spent) nested
 * in LogWorkBean as humanBean; the type name is set through setWorklogTypeName but read back
 * through getWorklogType.
 */
package fr.garbelia.myaatm.rest.logwork.bean;

import javax.xml.bind.annotation.XmlElement;

/**
 * Human readable infos for the client
 */
public class LogWorkHumanBean
{
	@XmlElement
	private String	startDate;

	@XmlElement
	private String	worklogTypeName;

	@XmlElement
	private String	timeSpent;

	// getters / setters
	public String getStartDate()
	{
		return startDate;
	}

	public void setStartDate(String startDate)
	{
		this.startDate = startDate;
	}

	public String getWorklogType()
	{
		return worklogTypeName;
	}

	public void setWorklogTypeName(String worklogTypeName)
	{
		this.worklogTypeName = worklogTypeName;
	}

	public String getTimeSpent()
	{
		return timeSpent;
	}

	public void setTimeSpent(String timeSpent)
	{
		this.timeSpent = timeSpent;
	}
}
