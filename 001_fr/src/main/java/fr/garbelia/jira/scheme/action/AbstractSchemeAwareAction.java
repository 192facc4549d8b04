/*
 * A base web action that keeps a scheme ID set by the caller and loads the matching scheme through
 * the subclass's scheme manager, keeping it for later calls.
 */
package fr.garbelia.jira.scheme.action;

import com.atlassian.jira.web.action.JiraWebActionSupport;

import fr.garbelia.jira.scheme.ao.Scheme;
import fr.garbelia.jira.scheme.ao.SchemeEntity;
import fr.garbelia.logger.Logger;

public abstract class AbstractSchemeAwareAction<T, S extends Scheme<SE>, SE extends SchemeEntity<S>> extends JiraWebActionSupport
        implements SchemeAware<T, S, SE>
{
    private static final long serialVersionUID = -411826350524242345L;
    protected Logger log = Logger.getLogger(AbstractSchemeAwareAction.class);
    private Long schemeId;
    private S scheme;

    public abstract String getRedirectURL();

    public Long getSchemeId()
    {
        return this.schemeId;
    }

    public void setSchemeId(Long schemeId)
    {
        this.schemeId = schemeId;
    }

    public S getScheme()
    {
        // The lookup runs only while no scheme is cached, so a later setSchemeId does not replace
        // a loaded scheme, and a null result is looked up again on the next call.
        if (scheme == null)
        {
            scheme = getSchemeManager().getSchemeObject(this.schemeId);
            log.debug("using get scheme instead of get scheme object");
        }

        return scheme;
    }
}
