/*
 * Base for report definition providers. Report elements come from the subclass's
 * initReportElements and are cached on first use. Named report definitions are kept in insertion
 * order. A definition not found by key is built on demand from comma-separated element keys.
 * Custom field elements are checked against unsupported and supported field type lists.
 * extendedReportDefinitionsKeys adds definitions listed in application properties, and can clear
 * the existing ones first.
 */
package fr.garbelia.jira.report.core.provider;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.impl.DateCFType;
import com.atlassian.jira.issue.customfields.impl.DateTimeCFType;
import com.atlassian.jira.issue.customfields.impl.ProjectCFType;
import com.atlassian.jira.issue.customfields.impl.URLCFType;
import com.atlassian.jira.issue.customfields.impl.VersionCFType;
import com.atlassian.jira.issue.fields.CustomField;

import fr.garbelia.jira.report.core.element.ReportDefinition;
import fr.garbelia.jira.report.core.element.ReportElement;
import fr.garbelia.jira.report.core.element.ReportElementOnCustomField;
import fr.garbelia.jira.report.core.exception.InvalidReportElementException;
import fr.garbelia.logger.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AReportDefinitionProvider implements IReportDefinitionProvider {

  private final static Logger log = Logger.getLogger(AReportDefinitionProvider.class);

  /**
   * Null until getReportElements first runs. refreshReportElements replaces it outright.
   */
  private Map<String, ReportElement> reportElements = null;
  /**
   * A LinkedHashMap keeps definitions in the order they were added.
   */
  private Map<String, ReportDefinition> reportDefintions = new LinkedHashMap<String, ReportDefinition>();
  /**
   * Both lists are built lazily by their getters, which return the live lists, so adding to them
   * changes later validation.
   */
  private List<Class<? extends CustomFieldType>> supportedCustomFieldType;
  private List<Class<? extends CustomFieldType>> unsupportedCustomFieldType;

  /**
   * Static, fetched once when the class loads, and shared by every provider instance.
   */
  protected static CustomFieldManager customFieldManager = ComponentAccessor.getCustomFieldManager();
  protected static ApplicationProperties applicationProperties = ComponentAccessor.getApplicationProperties();

  protected AReportDefinitionProvider() {
  }

  protected abstract Map<String, ReportElement> initReportElements();

  public abstract void initReports();

  /**
   * Calls initReportElements only on the first call, then returns the cached map.
   */
  public Map<String, ReportElement> getReportElements() {
    if (this.reportElements == null) {
      this.reportElements = this.initReportElements();
    }
    return this.reportElements;
  }

  public Collection<ReportElement> getReportElementsValues() {
    return getReportElements().values();
  }

  public void refreshReportElements() {
    this.reportElements = this.initReportElements();
  }

  public Map<String, ReportDefinition> getReportDefinitions() {
    return this.reportDefintions;
  }

  /**
   * Both flags are true here. Subclasses may override them to forbid on-demand creation or to stop
   * storing created definitions.
   */
  public boolean isDynamicReportDefinitionAllowed() {
    return true;
  }

  public boolean isDynamicReportDefinitionMemorised() {
    return true;
  }

  public boolean onlySupportedCustomfieldType() {
    boolean onlySupportedCustomfieldType = applicationProperties.getOption("report.option.allow.report.on.only.supported.customFieldType");
    return onlySupportedCustomfieldType;
  }

  public ReportDefinition getReportDefinition(String _reportKey) {
    boolean onlySupportedCustomfieldType = onlySupportedCustomfieldType();
    return getReportDefinition(_reportKey, onlySupportedCustomfieldType);
  }

  /**
   * On a miss, the key is split on commas: "priority,customfield_10000" gives two element keys for
   * a new ReportDefinition. When memorised, the method returns whatever addReportDefinition
   * returns.
   */
  public ReportDefinition getReportDefinition(String _reportKey, boolean _onlySupportedCustomfieldType) {
    ReportDefinition reportDefinition = getReportDefinitions().get(_reportKey);
    if (reportDefinition == null) {
      if (!isDynamicReportDefinitionAllowed()) {
        throw new InvalidReportElementException("Dynamic Report Defintion Creation is not allowed !");
      }
      reportDefinition = new ReportDefinition(this, _reportKey.split(","), _onlySupportedCustomfieldType);
      if (isDynamicReportDefinitionMemorised()) {
        reportDefinition = ReportDefinition.addReportDefinition(getReportDefinitions(), reportDefinition);
      }
    }
    return reportDefinition;
  }

  @Override
  public void validate(ReportElement _reportElement) throws InvalidReportElementException {
    validate(_reportElement, true);
  }

  @Override
  public void validate(ReportElement _reportElement, boolean _onlySupportedCustomfieldType) throws InvalidReportElementException {
    // A null element is rejected. Elements that are not on a custom field pass with no further
    // check.
    if (_reportElement == null)
      throw new InvalidReportElementException("Unknow ReportElement type !");
    if (_reportElement instanceof ReportElementOnCustomField) {
      // The element key is used as the custom field id to find the field and its type.
      CustomField cf = customFieldManager.getCustomFieldObject(_reportElement.getKey());
      CustomFieldType cft = cf.getCustomFieldType();
      validate(cft, _onlySupportedCustomfieldType);
    }
  }

  public void validate(CustomFieldType _customFieldType) throws InvalidReportElementException {
    validate(_customFieldType, true);
  }

  public void validate(CustomFieldType _customFieldType, boolean _onlySupportedCustomfiedlType) throws InvalidReportElementException {

    // unsupported
    for (Iterator iterator = getUnsupportedCustomFieldType().iterator(); iterator.hasNext();) {
      Class cftClass = (Class) iterator.next();
      if (cftClass.isAssignableFrom(_customFieldType.getClass())) {
        throw new InvalidReportElementException(_customFieldType.getClass().getName() + " is unsupported for such Reporting !");
      }
    }

    // supported
    if (!getSupportedCustomFieldType().contains(_customFieldType.getClass())) {
      if (_onlySupportedCustomfiedlType) {
        throw new InvalidReportElementException(_customFieldType.getClass().getName() + " is not explicitely supported for such Reporting !");
      } else
        log.info(_customFieldType.getClass().getName() + " is not explicitely suppxorted for such Reporting !");
    }
  }

  /**
   * Five field types are supported by default, added on the first call.
   */
  public List<Class<? extends CustomFieldType>> getSupportedCustomFieldType() {
    if (this.supportedCustomFieldType == null) {
      this.supportedCustomFieldType = new ArrayList<Class<? extends CustomFieldType>>();
      this.supportedCustomFieldType.add(DateCFType.class);
      this.supportedCustomFieldType.add(DateTimeCFType.class);
      this.supportedCustomFieldType.add(URLCFType.class);
      this.supportedCustomFieldType.add(VersionCFType.class);
      this.supportedCustomFieldType.add(ProjectCFType.class);
    }
    return this.supportedCustomFieldType;
  }

  public List<Class<? extends CustomFieldType>> getUnsupportedCustomFieldType() {
    if (this.unsupportedCustomFieldType == null) {
      this.unsupportedCustomFieldType = new ArrayList<Class<? extends CustomFieldType>>();
    }
    return this.unsupportedCustomFieldType;
  }

  /**
   * The property holds reports split by ";" and keys split by ","; all whitespace is removed
   * first. For example, "a, b; c" gives the key sets [a,b] and [c]. A null or empty property
   * leaves the map untouched.
   */
  public void extendedReportDefinitionsKeys(Map<String, ReportDefinition> _reportDefinitions, String _extendParamKey, String _overrideParamKey) {
    String extendReports = applicationProperties.getString(_extendParamKey);
    boolean ovverideReports = applicationProperties.getOption(_overrideParamKey);
    if (extendReports != null && !extendReports.equals("")) {
      String[] arrayOfExtendReports = extendReports.replaceAll("\\s", "").split(";");
      // split drops trailing empty strings, so a value like ";;" yields length 0, and the map is
      // then neither cleared nor extended.
      if (arrayOfExtendReports.length > 0) {
        // The override option clears every existing definition before the listed ones are added.
        if (ovverideReports) {
          _reportDefinitions.clear();
        }
        for (String extendReport : arrayOfExtendReports) {
          String[] arrayOfKeys = extendReport.split(",");
          ReportDefinition.addReportDefinition(this, _reportDefinitions, arrayOfKeys);
        }
      }
    }
  }

}
