// Stand-in for the host (Jira): makes scheme objects from the rows of a scheme entity (id, name, description).
package com.atlassian.jira.scheme;

import org.ofbiz.core.entity.GenericValue;

public class SchemeFactory
{
    public Scheme getScheme(GenericValue schemeGV)
    {
        return schemeGV == null ? null : new Scheme(schemeGV.getLong("id"), schemeGV.getEntityName(), schemeGV.getString("name"), schemeGV.getString("description"));
    }
}
