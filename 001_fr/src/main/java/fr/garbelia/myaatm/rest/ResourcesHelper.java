/*
 * Shared guard and lookup helper for REST resources. Each assert method checks one condition and,
 * on failure, throws NotAuthorisedWebException or RESTException carrying a message from the
 * authentication context's I18nHelper. The administrator checks run the login check first, so
 * callers always get a non-null user back. It also creates plugin upgrade tasks from a class name
 * through Jira's ComponentClassManager, scoped to this product's plugin.
 */
package fr.garbelia.myaatm.rest;

import com.atlassian.core.util.ClassLoaderUtils;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.plugin.ComponentClassManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.rest.api.util.ErrorCollection;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.Plugin;
import com.atlassian.sal.api.upgrade.PluginUpgradeTask;

import fr.garbelia.jira.apm.api.product.Product;
import fr.garbelia.jira.permission.PluginPermissionManager;
import fr.garbelia.myaatm.product.ProductImpl;
import fr.garbelia.myaatm.rest.exception.NotAuthorisedWebException;
import fr.garbelia.myaatm.rest.exception.RESTException;

public class ResourcesHelper {

	private final ProjectManager projectManager;
	private final JiraAuthenticationContext authContext;
	private final PluginPermissionManager pluginPermissionManager;
	private final ComponentClassManager componentClassManager;

	private final Product product;

	public ResourcesHelper(
			
			JiraAuthenticationContext _authContext, 
			ProjectManager _projectManager,
			final PluginPermissionManager _pluginPermissionManager 
			) {
		super();
		this.authContext = _authContext;
		this.projectManager = _projectManager;
		this.pluginPermissionManager = _pluginPermissionManager;

		// The product comes from the ProductImpl singleton, not from injection. Both the license
		// check and the plugin lookup in getUpgradeTask read it.
		this.product = ProductImpl.getInstance();
		// Fetched from ComponentAccessor at construction time instead of being passed to the
		// constructor.
		this.componentClassManager = ComponentAccessor.getComponentOfType(ComponentClassManager.class);
	}

	public I18nHelper getI18nBean() {
		return authContext.getI18nHelper();
	}

	/**
	 * Assert if License is valid.
	 */
	public void assertLicenseValid() {
		if (!product.isLicenseValid()) {
			// The plugin key is passed as the message argument.
			ErrorCollection errors = ErrorCollection.of(getI18nBean().getText("alk.msg.error.product.without.valid.license", product.getPluginKey()));
			throw new NotAuthorisedWebException(errors);
		}
	}

	/**
	 * Assert that a user is logged in.
	 * 
	 * @return the logged in user
	 */
	public ApplicationUser assertUserLogin() {
		ApplicationUser user = authContext.getUser();
		if (user == null) {
			ErrorCollection errors = ErrorCollection.of(getI18nBean().getText("alk.msg.error.login.required"));
			throw new NotAuthorisedWebException(errors);
		}
		return user;
	}

	/**
	 * Assert that the logged in user is an administrator.
	 * 
	 * @return the logged in user
	 */
	public ApplicationUser assertAdministrator() {
		// Login is checked first, so an anonymous caller gets the login-required error rather than
		// the administrator one.
		ApplicationUser loggedApplicationUser = assertUserLogin();

		boolean isAdministrator = pluginPermissionManager.isAdministrator(loggedApplicationUser);
		if (!isAdministrator) {
			// The user's key and display name are passed as message arguments.
			ErrorCollection errors = ErrorCollection.of(getI18nBean().getText("alk.msg.error.administrator.required",
					loggedApplicationUser.getKey(), loggedApplicationUser.getDisplayName()));

			throw new NotAuthorisedWebException(errors);
		}

		return loggedApplicationUser;
	}

	/**
	 * Assert if user is System admin, otherwise exception.
	 * 
	 * @return the logged in user
	 */
	public ApplicationUser assertSystemAdministrator() {
		// Same order as assertAdministrator: login first, then the system administrator
		// permission.
		ApplicationUser loggedApplicationUser = assertUserLogin();
		boolean isSystemAdministrator = pluginPermissionManager.isSystemAdministrator(loggedApplicationUser);
		if (!isSystemAdministrator) {
			ErrorCollection errors = ErrorCollection.of(getI18nBean().getText("alk.msg.error.sysadministrator.required",
					loggedApplicationUser.getKey(), loggedApplicationUser.getDisplayName()));
			throw new NotAuthorisedWebException(errors);
		}
		return loggedApplicationUser;
	}

	public Project assertProject(String _projectKey) {
		// project key check
		Project project = projectManager.getProjectObjByKey(_projectKey);
		// A missing project raises RESTException rather than NotAuthorisedWebException, with the
		// requested key in the message.
		if (project == null) {
			ErrorCollection errors = ErrorCollection.of(getI18nBean().getText("alk.msg.error.project.not.exists", _projectKey));
			throw new RESTException(errors);
		}
		return project;
	}

	@SuppressWarnings("unchecked")
	public PluginUpgradeTask getUpgradeTask(final String upgradeClassName) {
		PluginUpgradeTask upgradeTask = null;

		try {
			// Loaded relative to this class's class loader. The cast is unchecked, so the class is
			// not verified here to be a PluginUpgradeTask.
			Class<? extends PluginUpgradeTask> upgradeClass = (Class<? extends PluginUpgradeTask>) ClassLoaderUtils.loadClass(upgradeClassName, this.getClass());
			// Looking up this product's own plugin makes the task get built in that plugin's
			// context.
			final Plugin plugin = ComponentAccessor.getPluginAccessor().getPlugin(product.getPluginKey());
			upgradeTask = componentClassManager.newInstanceFromPlugin(upgradeClass, plugin);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		return upgradeTask;
	}

}
