// Stand-in for the host (Jira): a JSON object, keys in the order they were put; its text is JSON.
package com.atlassian.jira.util.json;

import java.util.LinkedHashMap;
import java.util.Map;

public class JSONObject
{
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public JSONObject put(String key, Object value) throws JSONException
    {
        if (key == null)
        {
            throw new JSONException("Null key.");
        }
        // A null value is kept and written out as null, unlike Jira's JSONObject, whose put with a
        // null value removes the key.
        values.put(key, value);
        return this;
    }

    public JSONObject getJSONObject(String key) throws JSONException
    {
        Object value = values.get(key);
        if (!(value instanceof JSONObject))
        {
            throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONObject.");
        }
        return (JSONObject) value;
    }

    @Override
    public String toString()
    {
        StringBuilder text = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : values.entrySet())
        {
            text.append(text.length() > 1 ? "," : "").append(quote(entry.getKey())).append(':').append(valueToString(entry.getValue()));
        }
        return text.append('}').toString();
    }

    static String valueToString(Object value)
    {
        if (value == null)
        {
            return "null";
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof JSONObject || value instanceof JSONArray)
        {
            return value.toString();
        }
        return quote(value.toString());
    }

    static String quote(String string)
    {
        StringBuilder text = new StringBuilder("\"");
        for (char c : string.toCharArray())
        {
            if (c == '"' || c == '\\')
            {
                text.append('\\').append(c);
            }
            else if (c < ' ')
            {
                text.append(String.format("\\u%04x", (int) c));
            }
            else
            {
                text.append(c);
            }
        }
        return text.append('"').toString();
    }
}
