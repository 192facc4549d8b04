/*
 * Action for choosing the worklog type scheme a project uses, built on the shared project scheme
 * selection base. It hands the base class the injected worklog type scheme manager. It then turns
 * the schemes the base returns into SchemeIdentity values of id, name and description for display.
 */
package fr.garbelia.myaatm.worklogtype.scheme.actions;

import com.atlassian.jira.project.Project;

import fr.garbelia.jira.scheme.SchemeIdentity;
import fr.garbelia.jira.scheme.SchemeManager;
import fr.garbelia.jira.scheme.action.AbstractSelectProjectScheme;
import fr.garbelia.myaatm.worklogtype.scheme.WorklogTypeSchemeManager;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeScheme;
import fr.garbelia.myaatm.worklogtype.scheme.ao.WorklogTypeSchemeEntity;

import java.util.List;
import java.util.stream.Collectors;

public class SelectWorklogTypeScheme extends AbstractSelectProjectScheme<WorklogTypeScheme, WorklogTypeSchemeEntity>
{
	private final WorklogTypeSchemeManager worklogTypeSchemeManager;
	
	public SelectWorklogTypeScheme(final WorklogTypeSchemeManager _worklogTypeSchemeManager)
	{
		worklogTypeSchemeManager = _worklogTypeSchemeManager;
	}

	@Override
    public SchemeManager<Project, WorklogTypeScheme, WorklogTypeSchemeEntity>
    getSchemeManager()
    {
		return worklogTypeSchemeManager;
	}

	/**
	 * Keeps the order of getSchemes(), so an empty scheme list gives an empty list.
	 */
	public List<SchemeIdentity> getSelectableSchemes() {
		return getSchemes().stream().map(worklogTypeScheme -> {
			SchemeIdentity schemeIdentity = new SchemeIdentity(
			        worklogTypeScheme.getId(),
                    worklogTypeScheme.getName(),
                    worklogTypeScheme.getDescription()
            );
			return schemeIdentity;
		}).collect(Collectors.toList());
	}
}
