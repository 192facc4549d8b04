// Stand-in for the host's ActiveObjects (net.java.ao): a query of whole rows, with a where clause
// (SQL, with ? for its parameters) and an order clause ("COLUMN [ASC|DESC], ...").
package net.java.ao;

public class Query
{
    private String whereClause;
    private Object[] whereParams = new Object[0];
    private String orderClause;

    public static Query select()
    {
        return new Query();
    }

    public Query where(String clause, Object... params)
    {
        whereClause = clause;
        whereParams = params == null ? new Object[0] : params;
        return this;
    }

    public Query order(String clause)
    {
        orderClause = clause;
        return this;
    }

    public String getWhereClause()
    {
        return whereClause;
    }

    public Object[] getWhereParams()
    {
        return whereParams;
    }

    public String getOrderClause()
    {
        return orderClause;
    }
}
