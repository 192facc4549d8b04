package com.garbelia.jira.plugin.settings.web.action;

import com.garbelia.jira.plugin.settings.Product;
import com.garbelia.jira.plugin.settings.Setting;
import com.garbelia.jira.plugin.settings.directory.SettingsProviderDirectory;
import com.garbelia.jira.plugin.settings.managers.SettingsManager;
import com.garbelia.jira.plugin.settings.providers.SettingsProvider;
import com.garbelia.jira.plugin.settings.validators.SettingsValidator;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.security.xsrf.RequiresXsrfCheck;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.webresource.api.assembler.PageBuilderService;
import com.atlassian.webresource.api.assembler.RequiredResources;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Web action editing the sets of settings.
 * 
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class EditSetOfSettings extends BrowseSetOfSettings {

	// Initialize Log4j logs
	private static Logger log = Logger.getLogger(EditSetOfSettings.class);

	private static final long serialVersionUID = 1L;

	// Per instance, so the map built by one request is not shared with other requests.
	private Map editableParam;

	// Hides the parent field of the same name; the getter and setter used here are the parent's,
	// so this field is never written.
	private String selectedSettingsProviderId;

	private SettingsProvider editedSettingsProvider;

	/**
	 * Constructor
	 * 
	 */
	public EditSetOfSettings(I18nHelper _i18nHelper, PageBuilderService _pageBuilderService) {
		super(_i18nHelper, _pageBuilderService);
	}

	@Override
	@SupportedMethods({ RequestMethod.GET })
	@RequiresXsrfCheck
	public String doDefault() throws Exception {
		addResourceForProject();

		// Null when the id is missing or unknown to the directory.
		editedSettingsProvider = (SettingsProvider) this.getSettingsProviders().get(getSelectedSettingsProviderId());

		/**
		 * this property contains all parameters (String key, Setting) that are
		 * editable in the page
		 */
		editableParam = buildEditableParam();

		return super.doDefault();
	}

	/**
	 * Only global admins have the ADMINISTER (0) permission.
	 * 
	 * @return
	 * @throws Exception
	 */
	protected boolean hasAdminPermission() throws Exception {
		// Permission id 0 is the global ADMINISTER permission, per the Javadoc above.
		return ComponentAccessor.getPermissionManager().hasPermission(0, getLoggedInUser());
	}

	@Override
	@SupportedMethods({ RequestMethod.PUT })
	@RequiresXsrfCheck
	protected void doValidation() {
		addResourceForProject();

		editedSettingsProvider = (SettingsProvider) this.getSettingsProviders().get(getSelectedSettingsProviderId());

		// Uses the cached map; if no GET has run yet, it is built on demand.
		Map editedParam = getEditableParam();

		// We browse all parameters contains in the servlet request
		Enumeration enumOnParams = this.getHttpRequest().getParameterNames();
		while (enumOnParams.hasMoreElements()) {
			String paramName = (String) enumOnParams.nextElement();

			/**
			 * We want to update only value from the editableParam elements
			 * 
			 * TODO: not strict enough, it may happen that a parameter with the
			 * same name is contained in the form even if not related to the
			 * plugin
			 */
			Setting setting = (Setting) editedParam.get(paramName);
			// Request parameters that name no editable setting are skipped.
			if (setting != null) {
				Object value = request.getParameterMap().get(paramName);

				String settingManagerKey = setting.getSettingManagerKey();

				// This writes into the shared Setting, so a value that then fails validation still
				// shows when the form is redisplayed.
				setting.setSettingValue((String) ((Object[]) value)[0]);

				SettingsManager<? extends Object> settingsManager = (SettingsManager<? extends Object>) this.settingsProviderDirectory
						.getSettingsManagers().get(settingManagerKey);
				if (settingsManager != null) {
					SettingsValidator settingsValidator = settingsManager.getSettingsValidator();

					// The validator receives this action, so it can attach errors to the field
					// named by paramName.
					settingsValidator.validate(this, paramName, (String) ((Object[]) value)[0]);
				} else {
					log.error("[" + settingManagerKey + "] is not a known Settings Manager ! Not able to save "
							+ setting.getParameterKey());
				}
			}
		}
	}

	@Override
	@SupportedMethods({ RequestMethod.GET, RequestMethod.PUT })
	@RequiresXsrfCheck
	protected String doExecute() throws Exception {
		// License checking is switched off by this constant, so the branch below never runs.
		boolean doCheckLicense = false;
		if (doCheckLicense) {
			boolean isLicenseValid = Product.getInstance().isLicenseValid();
			if (!isLicenseValid) {
				return "error";
			}
		}

		// Might be not necessary, because I already use the check admin
		// permission in execute()
		if (!isSystemAdministrator()) {
			return getRedirect("/login.jsp?os_destination=" + this.getHttpRequest().getRequestURI());
		}

		addResourceForProject();

		Map editedParam = getEditableParam();

		// We browse all parameters contains in the servlet request
		Enumeration enumOnParams = request.getParameterNames();
		while (enumOnParams.hasMoreElements()) {
			String paramName = (String) enumOnParams.nextElement();

			/**
			 * We want to update only value from the editableParam elements
			 * 
			 * TODO: not strict enough, it may happen that a parameter with the
			 * same name is contained in the form even if not related to the
			 * plugin
			 */
			Setting setting = (Setting) editedParam.get(paramName);
			if (setting != null) {
				// Servlet parameter maps hold String arrays; only the first value of a repeated
				// parameter is used.
				Object value = request.getParameterMap().get(paramName);

				String settingManagerKey = setting.getSettingManagerKey();
				SettingsManager<? extends Object> settingsManager = (SettingsManager<? extends Object>) this.settingsProviderDirectory
						.getSettingsManagers().get(settingManagerKey);
				if (settingsManager != null) {
					// Values are stored under the setting's parameter key, which is also its key
					// in the editable map.
					settingsManager.setValue(setting.getParameterKey(), (String) ((Object[]) value)[0]);
				} else {
					log.error("[" + settingManagerKey + "] is not a known Settings Manager ! Not able to save "
							+ setting.getParameterKey());
				}
			}
		}

		// Redirects after saving, so a browser reload repeats the GET instead of resubmitting the
		// edit.
		return getRedirect(getRedirectUrl());
	}

	public void addResourceForProject() {
		RequiredResources resources = pageBuilderService.assembler().resources();
		// The CSS resource is required on every path that renders the page, including validation
		// failures.
		resources.requireWebResource("fr.garbelia.jira-plugin-settings-management:ALKSettingCSS");
	}

	public String execute() throws Exception {
		// This check of permission is here to redirect the user and request a
		// login. If I don't do that, the user is blocked in the page
		if (!isSystemAdministrator()) {
			return getRedirect("/login.jsp?os_destination=" + request.getRequestURI());
		}
		return super.execute();
	}

	/**
	 * for each setting of each provider, reads its current value and returns
	 * a Map with "String ParameterKey, Settings" entries. This is a
	 * requierement in order to differentiate the different parameter values
	 * the user changes in the form
	 * 
	 * @return
	 */
	protected Map buildEditableParam() {
		Map param = new HashMap();

		// Declared but never incremented or read.
		int editSequence = 0;
		for (Iterator itOnProvider = this.getSettingsProviders().values().iterator(); itOnProvider.hasNext();) {
			SettingsProvider settingsProvider = (SettingsProvider) itOnProvider.next();

			for (Iterator itOnSettings = settingsProvider.getSettings().values().iterator(); itOnSettings.hasNext();) {
				Setting setting = (Setting) itOnSettings.next();

				String settingManagerKey = setting.getSettingManagerKey();

				SettingsManager<? extends Object> settingsManager = (SettingsManager<? extends Object>) this.settingsProviderDirectory
						.getSettingsManagers().get(settingManagerKey);
				if (settingsManager != null) {
					setting.setSettingValue(settingsManager.getValue(setting.getParameterKey()));
					// Entries are keyed by parameter key; two providers with the same key leave
					// only the one iterated last.
					param.put(setting.getParameterKey(), setting);
				} else {
					// A setting whose manager is unknown is left out of the map, so it can be
					// neither shown nor saved.
					log.error("[" + settingManagerKey + "] is not a known Settings Manager ! Not able read "
							+ setting.getParameterKey());
				}
			}

		}

		return param;
	}

	/**
	 * @return the editableParam
	 */
	public Map getEditableParam() {
		// Lazy build for requests where doDefault has not filled the map.
		if (editableParam == null) {
			editableParam = buildEditableParam();
		}
		return editableParam;
	}

	/**
	 * Return the value of the current edited Setting <b>settingKey</b> from the
	 * <b>editableParam</b> Map.
	 * 
	 * @param _settingKey
	 * @return
	 */
	public Object getSettingValue(String _settingKey) {
		Object value = null;
		Setting setting = (Setting) getEditableParam().get(_settingKey);
		// Returns null for keys outside the editable map, as well as for settings whose value is
		// null.
		if (setting != null) {
			value = setting.getSettingValue();
		}
		return value;
	}

	public SettingsProvider getEditedSettingsProvider() {
		return editedSettingsProvider;
	}

	public SettingsProviderDirectory getSettingsProviderDirectory() {
		return settingsProviderDirectory;
	}
}
