/*
 * Pairs a normal and a delegate Jira service context. swithToNormal and swithToDelegated choose
 * which one the inherited JiraServiceContext calls answer from.
 */
package fr.garbelia.myaatm.bc;

import com.atlassian.jira.bc.JiraServiceContext;

public interface ExtendedJiraServiceContext extends JiraServiceContext
{
	public JiraServiceContext getDelegateJiraServiceContext();
	
	public JiraServiceContext getNormalJiraServiceContext();
	
	public void swithToNormal();
	
	public void swithToDelegated();
	
	public boolean isSameUser();
}
