/*
 * Worklog type built on GenericConstantImpl. When the inherited genericConstant is a
 * GenericConstantOfBizImpl, the linked role is read from and written to the "linkedRole" field of
 * the underlying GenericValue. In every other case both calls are forwarded to the worklogType
 * field.
 */
package fr.garbelia.myaatm.config;

import com.atlassian.jira.security.roles.ProjectRoleManager;

import fr.garbelia.common.issue.constants.GenericConstantImpl;
import fr.garbelia.common.issue.constants.GenericConstantOfBizImpl;

import org.ofbiz.core.entity.GenericValue;

public class WorklogTypeImpl extends GenericConstantImpl implements WorklogType
{
	private ProjectRoleManager	projectRoleManager;
	private WorklogType			worklogType;
	
	public WorklogTypeImpl(final GenericValue gv)
	{
		super(gv);
	}
	
	/**
	 * Final, so subclasses cannot change where the linked role is stored or read.
	 */
	@Override
	public final Long getLinkedRole()
	{
		if (genericConstant instanceof GenericConstantOfBizImpl)
		{
			return (getGenericValue().getLong("linkedRole"));
		}
		else
		{
			return (worklogType.getLinkedRole());
		}
	}
	
	@Override
	public final void setLinkedRole(Long linkedRole)
	{
		if (genericConstant instanceof GenericConstantOfBizImpl)
		{
			getGenericValue().set("linkedRole", linkedRole);
		}
		else
		{
			worklogType.setLinkedRole(linkedRole);
		}
	}
	
}
