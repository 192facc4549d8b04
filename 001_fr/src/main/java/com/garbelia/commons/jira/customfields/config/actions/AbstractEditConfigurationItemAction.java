package com.garbelia.commons.jira.customfields.config.actions;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigManager;
import com.atlassian.jira.web.action.JiraWebActionSupport;

import fr.garbelia.logger.Logger;

/**
 * Base of the actions that edit one item of a custom field configuration: the configuration named
 * by the request (<code>fieldConfigId</code>), the host's page that configures its custom field, and
 * the return URL that the redirect goes to.
 */
public abstract class AbstractEditConfigurationItemAction extends JiraWebActionSupport
{
  private static final long serialVersionUID = 1L;

  protected final Logger log = Logger.getLogger(getClass());

  private Long fieldConfigId;
  private String returnUrl;

  /**
   * A configuration that exists is required.
   */
  @Override
  protected void doValidation()
  {
    // getCustomFieldConfigureUrl dereferences the configuration, so validation stops the action
    // here when the id is missing or unknown. The message shows the raw id, or "null" when none
    // was sent.
    if (getFieldConfig() == null)
    {
      addErrorMessage(getText("garbelia.customfields.config.noFieldConfig", String.valueOf(fieldConfigId)));
    }
  }

  public Long getFieldConfigId()
  {
    return fieldConfigId;
  }

  public void setFieldConfigId(Long _fieldConfigId)
  {
    fieldConfigId = _fieldConfigId;
  }

  /**
   * Returns the configuration being edited.
   *
   * @return The configuration; null when the id names none
   */
  public FieldConfig getFieldConfig()
  {
    // The configuration is looked up afresh on each call; nothing is cached between getters.
    return fieldConfigId == null ? null : ComponentAccessor.getComponent(FieldConfigManager.class).getFieldConfig(fieldConfigId);
  }

  /**
   * Returns the host's page that configures the custom field of the configuration.
   *
   * @return The URL of the page
   */
  public String getCustomFieldConfigureUrl()
  {
    // Throws NullPointerException when the configuration does not exist, so call this only after
    // validation has passed.
    return "/secure/admin/ConfigureCustomField!default.jspa?customFieldId=" + getFieldConfig().getCustomField().getIdAsLong();
  }

  public String getReturnUrl()
  {
    return returnUrl;
  }

  public void setReturnUrl(String _returnUrl)
  {
    returnUrl = _returnUrl;
  }

  /**
   * Redirects to the return URL when one is set, else to the URL given.
   *
   * @param _url The URL used when no return URL is set
   * @return The redirect result
   */
  @Override
  public String getRedirect(String _url)
  {
    // A return URL sent with the request takes precedence over the page that the subclass chose.
    return super.getRedirect(returnUrl != null ? returnUrl : _url);
  }
}
