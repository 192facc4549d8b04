/*
 * Declares an empty class with no fields, constructors or methods.
 */
package fr.garbelia.jira.report.core.util;

public class Delay
{
}
