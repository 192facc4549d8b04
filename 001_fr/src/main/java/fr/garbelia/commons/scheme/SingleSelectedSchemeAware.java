package fr.garbelia.commons.scheme;

/**
 * Marks a project scheme selection where the project takes one scheme at most.
 */
public interface SingleSelectedSchemeAware
{
}
