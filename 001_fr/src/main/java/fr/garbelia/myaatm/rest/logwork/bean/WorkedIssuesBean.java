/*
 * Wraps an HTML fragment and a filter name for a REST response; with no getters, JAXB reads the
 * annotated fields, and the private no-argument constructor serves JAXB instantiation.
 */
package fr.garbelia.myaatm.rest.logwork.bean;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class WorkedIssuesBean
{
	@XmlElement
	private String html;

	@XmlElement
	private String filterName;

	private WorkedIssuesBean()
	{
		
	}

	public WorkedIssuesBean(String _html, String _filterName)
	{
		html		= _html;
		filterName	= _filterName;
	}
}
