/*
 * Serves a Jira admin page that lists the registered settings providers and reads their current
 * values from the application properties. Users who are not system administrators are sent to the
 * login page by execute; everyone else goes through normal action dispatch. doDefault and
 * doExecute accept only GET, and doExecute also requires an XSRF check. The redirect URL built
 * here carries a fresh XSRF token so that the follow-up request passes that check.
 */
package com.garbelia.jira.plugin.settings.web.action;

import com.garbelia.jira.plugin.settings.directory.SettingsProviderDirectory;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.security.xsrf.RequiresXsrfCheck;
import com.atlassian.jira.security.xsrf.XsrfTokenGenerator;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.webresource.api.assembler.PageBuilderService;

import java.util.Map;

/**
 * Web action listing the sets of settings.
 * 
 */
@SuppressWarnings( { "rawtypes" })
public class BrowseSetOfSettings extends JiraWebActionSupport {

	private static final long serialVersionUID = 1L;

	protected SettingsProviderDirectory settingsProviderDirectory;

	protected final I18nHelper i18nHelper;

	protected final PageBuilderService pageBuilderService;

	private String selectedSettingsProviderId;

	/**
	 * Constructor
	 * 
	 */
	public BrowseSetOfSettings(I18nHelper _i18nHelper, PageBuilderService _pageBuilderService) {
		i18nHelper = _i18nHelper;
		pageBuilderService = _pageBuilderService;
		// Looked up once per action instance from the OSGi registry; every provider lookup below
		// goes through this reference.
		settingsProviderDirectory = ComponentAccessor
				.getOSGiComponentInstanceOfType(SettingsProviderDirectory.class);
	}

	/**
	 * @return token to protect from XSRF Attack
	 */
	private String getAtlToken() {
		XsrfTokenGenerator xsrfTokenGenerator = ComponentAccessor
				.getComponentOfType(XsrfTokenGenerator.class);
		// The token is generated from the current HTTP request, so it can only be built while a
		// request is being served.
		String token = xsrfTokenGenerator.generateToken(getHttpRequest());
		return token;
	}

	@Override
	@SupportedMethods({ RequestMethod.GET })
	public String doDefault() throws Exception {
		return super.doDefault();
	}

	@Override
	@SupportedMethods({ RequestMethod.GET })
	@RequiresXsrfCheck
	protected String doExecute() throws Exception {
		return super.doExecute();
	}

	public String execute() throws Exception {
		// This check of permission is here to redirect the user and request a
		// login. If I don't do that, the user is blocked in the page
		if (!isSystemAdministrator()) {
			log.warn("Access to [" + getClass() + "] requires SysAdmin priviledges ...");
			// After login the user is sent back to this path; getRequestURI drops the query
			// string, so any request parameters are lost.
			return getRedirect("/login.jsp?os_destination=" + request.getRequestURI());
		}
		return super.execute();
	}

	protected String getRedirectUrl() {
		StringBuffer urlBuffer = new StringBuffer();
		// Produces BrowseSetOfSettings.jspa?atl_token=<token>, so the redirected GET can satisfy
		// RequiresXsrfCheck.
		urlBuffer.append("BrowseSetOfSettings.jspa?").append("atl_token=").append(getAtlToken());
		return urlBuffer.toString();
	}

	public String getText(String string, Object parameters) {
		// Passes the parameters object to the injected helper, while the single-key overload below
		// uses the inherited lookup.
		return i18nHelper.getText(string, parameters);
	}

	public String getText(String key) {
		return super.getText(key);
	}

	public Map getSettingsProviders() {
		return settingsProviderDirectory.getSettingsProviders();
	}

	public String getSettingStringValue(String _settingKey) {
		// Reads the Jira application properties by key directly, not the providers' Setting
		// objects.
		return getApplicationProperties().getString(_settingKey);
	}

	public boolean getSettingBooleanValue(String _settingKey) {
		return getApplicationProperties().getOption(_settingKey);
	}

	/**
	 * @return the selectedSettingsProviderId
	 */
	public String getSelectedSettingsProviderId() {
		return selectedSettingsProviderId;
	}

	/**
	 * @param selectedSettingsProviderId
	 *            the selectedSettingsProviderId to set
	 */
	public void setSelectedSettingsProviderId(String selectedSettingsProviderId) {
		this.selectedSettingsProviderId = selectedSettingsProviderId;
	}

	public SettingsProviderDirectory getSettingsProviderDirectory() {
		return settingsProviderDirectory;
	}
}
