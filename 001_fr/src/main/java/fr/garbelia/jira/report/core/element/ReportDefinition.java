/*
 * Ordered selection of report elements named by parameters. Each parameter is looked up in a
 * provider's element map and validated. The key joins the parameters with "," and the description
 * joins element descriptions with ", " and ends with ".", so parameters "a" and "b" give key "a,b"
 * and a description like "DescA, DescB.". Elements sit in a LinkedHashMap, so they keep parameter
 * order, which getReportElementKey and getLastReportElement rely on.
 */
package fr.garbelia.jira.report.core.element;

import com.google.common.collect.Iterables;

import fr.garbelia.jira.report.core.exception.InvalidReportElementException;
import fr.garbelia.jira.report.core.provider.IReportDefinitionProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportDefinition {

    private String key = "";

    private String description = "";

    private LinkedHashMap<String, ReportElement> reportElements = new LinkedHashMap<String, ReportElement>();

    public ReportDefinition(final IReportDefinitionProvider _rDP, final Object[] _params)
            throws InvalidReportElementException {

        // Defaults to accepting only supported custom field types.
        this(_rDP, _params, true);
    }

    public ReportDefinition(final IReportDefinitionProvider _rDP, final Object[] _params,
            boolean _onlySupportedCustomfieldType) throws InvalidReportElementException {

        for (int i = 0; i < _params.length; i++) {
            if (i > 0) {
                this.description += ", ";
                this.key += ",";
            }
            this.key += _params[i];
            ReportElement rc = _rDP.getReportElements().get(_params[i]);
            try {
                _rDP.validate(rc, _onlySupportedCustomfieldType);
            } catch (InvalidReportElementException iree) {
                // Prefixes the parameter to the validation message with no separator.
                throw new InvalidReportElementException("" + _params[i] + iree.getMessage());
            }

            // Elements are stored under their own key; a repeated element keeps its first
            // position, though the key and description still list it twice.
            this.reportElements.put(rc.getKey(), rc);
            this.description += rc.getDescription();
        }
        // With no parameters the key stays empty and the description is just ".".
        this.description += ".";
    }

    public String getkey() {
        return this.key;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Replaces any definition already stored under the same key.
     */
    public static ReportDefinition addReportDefinition(Map<String, ReportDefinition> _rdMap, ReportDefinition _rd) {
        _rdMap.put(_rd.getkey(), _rd);
        return _rd;
    }

    public static ReportDefinition addReportDefinition(final IReportDefinitionProvider _rDp,
            Map<String, ReportDefinition> _rdMap, Object... _params) {

        return addReportDefinition(_rdMap, new ReportDefinition(_rDp, _params));

    }

    public Map<String, ReportElement> getReportElements() {
        return reportElements;
    }

    /**
     * The index is 1-based: 1 gives the first element, while 0 or a value past the size makes
     * Iterables.get throw IndexOutOfBoundsException.
     */
    public String getReportElementKey(int _index) {
        return Iterables.get(reportElements.values(), _index - 1).getKey();
    }

    public boolean contains(final String _key) {
        return reportElements.containsKey(_key);
    }

    /**
     * On an empty definition the list index becomes -1, which ArrayList rejects with an
     * IndexOutOfBoundsException.
     */
    public Map.Entry<String, ReportElement> getLastReportElement() {
        List<Map.Entry<String, ReportElement>> entryList = new ArrayList<Map.Entry<String, ReportElement>>(
                reportElements.entrySet());
        Map.Entry<String, ReportElement> lastEntry = entryList.get(entryList.size() - 1);
        return lastEntry;
    }
}
