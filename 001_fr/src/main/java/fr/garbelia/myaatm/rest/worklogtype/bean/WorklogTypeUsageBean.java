/*
 * Bundles a worklog type with how much it is used: the total worklog count, per-project counts,
 * project ids and the number of projects affected, all fixed at construction.
 */
package fr.garbelia.myaatm.rest.worklogtype.bean;

import java.util.Collection;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * REST representation of worklog type usage.
 * 
 * 
 */
@XmlRootElement(name = "worklogTypeUsage")
public class WorklogTypeUsageBean {

	@XmlElement
	private WorklogTypeBean worklogType;
	
	@XmlElement
	private long usageWorklogCount;
	
	@XmlElement
	private long impactedProjectCount;
	
	@XmlElement
	private Collection<String> projectIds;
	
	@XmlElement
	private Map<String, Integer> usageInProjects;
	
	public WorklogTypeUsageBean(WorklogTypeBean _worklogType, long _usageWorklogCount, Map<String, Integer> _usageInProjects, Collection<String> _projectIds) {
        worklogType = _worklogType;
        usageWorklogCount = _usageWorklogCount;
        projectIds = _projectIds;
        usageInProjects = _usageInProjects;
        // When per-project counts are given, their keys replace the passed project ids. For
        // example, {"10"=3,"11"=5} yields projectIds ["10","11"] and impactedProjectCount 2; with
        // both arguments null the count is 0.
        if (_usageInProjects != null) {
        	projectIds = usageInProjects.keySet();
        }
        
        impactedProjectCount = projectIds != null ? projectIds.size() : 0;
	}

}
