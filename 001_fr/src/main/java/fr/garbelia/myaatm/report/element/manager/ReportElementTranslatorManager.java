package fr.garbelia.myaatm.report.element.manager;

import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;

import fr.garbelia.myaatm.report.element.ReportElementTranslator;
import fr.garbelia.myaatm.report.element.descriptor.ReportElementTranslatorModuleDescriptor;

import java.util.Collection;
import java.util.Map;

/**
 * Looks up report element translators contributed by enabled plugin modules.
 */
public interface ReportElementTranslatorManager
{
    /** Return all available {@link ReportElementTranslator} find in enabled plugins indexed by CustomFieldTypeKey */
    Map<String, ReportElementTranslator> getAllReportElementTranslators();

    /** Return all available {@link ReportElementTranslator} find in enabled plugins indexed by CustomFieldId */
    public Map<String, ReportElementTranslator> getReportElementTranslatorsByCustomfield();

    /** Return all {@link ReportElementTranslatorModuleDescriptor} enabled plugins */
    Collection<ReportElementTranslatorModuleDescriptor> getAllReportElementTranslatorModuleDescriptors();

    /** Find {@link ReportElementTranslator} registered for the given {@link CustomFieldType}. */
    ReportElementTranslator getReportElementTranslatorByCustomfieldType(final CustomFieldType _customFieldType);

    /** Find {@link ReportElementTranslator} registered for the given {@link CustomField}. */
    ReportElementTranslator getReportElementTranslatorByCustomfield(final CustomField _customField);
}
