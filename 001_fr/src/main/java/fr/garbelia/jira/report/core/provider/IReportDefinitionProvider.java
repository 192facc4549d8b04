package fr.garbelia.jira.report.core.provider;

import fr.garbelia.jira.report.core.element.ReportDefinition;
import fr.garbelia.jira.report.core.element.ReportElement;
import fr.garbelia.jira.report.core.exception.InvalidReportElementException;

import java.util.Map;

/**
 * A source of report elements (by key) and of the report definitions built on them, registered
 * under its key.
 */
public interface IReportDefinitionProvider {

  /**
   * The key the provider is registered under.
   */
  String getKey();

  /** Builds the report definitions; called once the plug-in is enabled. */
  void initReports();

  /**
   * These are keyed by element key; the comma-separated keys given to getReportDefinition refer to
   * these entries.
   */
  Map<String, ReportElement> getReportElements();

  Map<String, ReportDefinition> getReportDefinitions();

  /** The definition of that key, or one built from the comma-separated element keys. */
  ReportDefinition getReportDefinition(String _reportKey);

  void validate(ReportElement _reportElement) throws InvalidReportElementException;

  /**
   * The flag is passed on to the implementation, which decides what it allows.
   */
  void validate(ReportElement _reportElement, boolean _onlySupportedCustomfieldType) throws InvalidReportElementException;
}
