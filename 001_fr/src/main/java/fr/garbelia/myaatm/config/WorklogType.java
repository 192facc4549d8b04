/*
 * A worklog type constant that carries a linked role id, along with two String key constants.
 */
package fr.garbelia.myaatm.config;

import fr.garbelia.common.issue.constants.GenericConstant;

public interface WorklogType extends GenericConstant
{
	public final static String JIRA_CONSTANT_DEFAULT_WORKLOGTYPE = "jira.constant.default.worklogtype";
	
	public final static String LINKED_ROLE = "LINKED_ROLE";
	
	public Long getLinkedRole();
	
	public void setLinkedRole(Long linkedRole);
	
}
