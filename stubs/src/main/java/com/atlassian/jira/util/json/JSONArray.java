// Stand-in for the host (Jira): a JSON array; its text is JSON.
package com.atlassian.jira.util.json;

import java.util.ArrayList;
import java.util.List;

public class JSONArray
{
    private final List<Object> values = new ArrayList<Object>();

    public JSONArray put(Object value)
    {
        values.add(value);
        return this;
    }

    public int length()
    {
        return values.size();
    }

    public Object get(int index) throws JSONException
    {
        if (index < 0 || index >= values.size())
        {
            throw new JSONException("JSONArray[" + index + "] not found.");
        }
        // A stored null is returned here, where org.json's get throws as for a missing index.
        return values.get(index);
    }

    @Override
    public String toString()
    {
        StringBuilder text = new StringBuilder("[");
        for (Object value : values)
        {
            text.append(text.length() > 1 ? "," : "").append(JSONObject.valueToString(value));
        }
        return text.append(']').toString();
    }
}
