/*
 * Declares an empty class with no fields, constructors or methods.
 */
package fr.garbelia.jira.scheme;

public class AbstractScheme
{
}
