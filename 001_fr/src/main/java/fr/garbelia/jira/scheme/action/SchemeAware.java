package fr.garbelia.jira.scheme.action;

import fr.garbelia.jira.scheme.SchemeManager;
import fr.garbelia.jira.scheme.ao.Scheme;
import fr.garbelia.jira.scheme.ao.SchemeEntity;

/**
 * A class can implement this interface to indicate that its aware of a JIRA scheme ID.
 *
 */
public interface SchemeAware<T, S extends Scheme<SE>, SE extends SchemeEntity<S>>
{
    /**
     * Set from the request before getScheme is called, which resolves the scheme through this ID.
     */
    void setSchemeId(Long schemeId);

    Long getSchemeId();

    S getScheme();

    /**
     * Obtains the {@code SchemeManager}.
     *
     * @return SchemeManager
     */
    SchemeManager<T, S, SE> getSchemeManager();
}
