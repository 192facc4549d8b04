/*
 * Subclasses choose only the scheme manager class. On each call, `getContextMap` looks that
 * manager up as an OSGi component, takes the project from the `JiraHelper`, and asks the manager
 * for the schemes of the project's generic value. Nothing is cached between renders.
 */
package fr.garbelia.commons.scheme.webfragment.contextproviders;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.plugin.webfragment.contextproviders.AbstractJiraContextProvider;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.SchemeManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.I18nBean;

import java.util.HashMap;
import java.util.Map;

import org.ofbiz.core.entity.GenericEntityException;

/**
 * Context of a project's scheme web fragment: "i18n", and for the project of the page, "project"
 * and its "schemes" from the scheme manager of {@link #getSchemeManagerClass()}.
 */
public abstract class ASchemeContextProvider extends AbstractJiraContextProvider {
	protected I18nBean i18nBean;

	public abstract Class getSchemeManagerClass();

	public Map getContextMap(ApplicationUser user, JiraHelper jiraHelper) {
		Map context = new HashMap();
		context.put("i18n", getI18nBean());
		// A null helper, or a page with no project, leaves only "i18n" in the map, so templates
		// must cope with "project" and "schemes" being absent.
		Project project = jiraHelper == null ? null : jiraHelper.getProject();
		if (project != null) {
			// The class from `getSchemeManagerClass` must name a `SchemeManager` component, or
			// this cast fails.
			SchemeManager schemeManager = (SchemeManager) ComponentAccessor.getOSGiComponentInstanceOfType(getSchemeManagerClass());
			context.put("project", project);
			try {
				context.put("schemes", schemeManager.getSchemes(project.getGenericValue()));
			}
			catch (GenericEntityException e) {
				// The checked entity exception is rethrown unchecked because this method can't
				// declare it, so the fragment fails to render instead of showing no schemes.
				throw new RuntimeException(e);
			}
		}
		return context;
	}

	/**
	 * Builds a new bean on every call; subclasses can override this to supply another one.
	 */
	protected I18nBean getI18nBean() {
		return new I18nBean();
	}
}
