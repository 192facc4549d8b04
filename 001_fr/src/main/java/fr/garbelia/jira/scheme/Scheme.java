/*
 * Declares an empty generic interface whose type parameter must be a SchemeEntity.
 */
package fr.garbelia.jira.scheme;

import fr.garbelia.jira.scheme.ao.SchemeEntity;

public interface Scheme<SE extends SchemeEntity>
{
}
