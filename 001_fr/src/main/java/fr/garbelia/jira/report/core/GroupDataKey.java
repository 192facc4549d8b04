/*
 * Represents one step of a group path as a key name, a value and a context map. When built from a
 * ReportElement, it takes the element's key, asks the element for the node value of the raw
 * object, and lets the element fill the context. toString renders a one-entry JSON object, and
 * AGroupData keys its child groups by that text through GroupDataPath. As a result, the context
 * plays no part in which group a key names.
 */
package fr.garbelia.jira.report.core;

import com.atlassian.jira.util.json.JSONException;
import com.atlassian.jira.util.json.JSONObject;

import fr.garbelia.jira.report.core.element.ReportElement;

import java.util.HashMap;
import java.util.Map;

public class GroupDataKey {

    private String key;

    private Object value;

    private Map<String, Object> context;

    public GroupDataKey(final ReportElement _reportElement, final Object _value) {
        this.setKey(_reportElement.getKey());
        this.setValue(_reportElement.getNodeValue(_value));
        _reportElement.buildContext(getContext(), _value);
    }

    public GroupDataKey(String _key, final Object _value) {
        this.setKey(_key);
        this.setValue(_value);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String _key) {
        this.key = _key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(final Object _value) {
        this.value = _value;
    }

    public Map<String, Object> getContext() {
        if (context == null) {
            context = new HashMap<String, Object>();
        }
        return context;
    }

    public void setContext(Map<String, Object> context) {
        this.context = context;
    }

    public void addContext(final Map<String, Object> _context) {
        getContext().putAll(_context);
    }

    public void addContext(final String _key, final Object _value) {
        getContext().put(_key, _value);
    }

    @Override
    public String toString() {
        try {
            // On a JSON error the text is assembled by hand, with no escaping of key or value.
            return new JSONObject().put(key, value).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "{\"" + this.key + "\":\"" + this.value + "\"}";
        }
    }

}
