/*
 * Name and description accessors of a scheme, plus the column names that queries and inserts use
 * for those fields.
 */
package fr.garbelia.jira.scheme.ao;

/**
 * Define a {@code Scheme} object.
 *
 */
public interface SchemeModel
{
    static final String ID          = "ID";
    static final String NAME        = "NAME";
    static final String DESCRIPTION = "DESCRIPTION";

    String getName();

    void setName(String _name);

    String getDescription();

    void setDescription(String _description);
}
