package fr.garbelia.myaatm.service;

import com.garbelia.jira.common.workflow.autotransition.service.AbstractAutoTransitionService;
import com.atlassian.configurable.ObjectConfiguration;
import com.atlassian.configurable.ObjectConfigurationException;
import com.atlassian.jira.component.ComponentAccessor;

import fr.garbelia.myaatm.autotransition.DefaultAutoTransitionComponentAccessor;

/**
 * The scheduled service that performs the automatic transitions on the issues of a project (or of
 * a project category), as the searcher user.
 */
public class AutoTransitionService extends AbstractAutoTransitionService {
    /**
     * The id and the file path are what getObjectConfiguration passes on to build this service's
     * configuration.
     */
    public static final String CONFIGURATION_ID = "MYAATM_AUTO_TRANSITION_SERVICE";

    public static final String CONFIGURATION_FILE = "services/fr/garbelia/myaatm/service/autotransitionservice.xml";

    @Override
    protected AutoTransitionComponentAccessor getAutoTransitionComponentAccessor() {
        // Looked up from the OSGi container on each call, so this works only while that component
        // is registered.
        return ComponentAccessor.getOSGiComponentInstanceOfType(DefaultAutoTransitionComponentAccessor.class);
    }

    public ObjectConfiguration getObjectConfiguration() throws ObjectConfigurationException {
        return getObjectConfiguration(CONFIGURATION_ID, CONFIGURATION_FILE, null);
    }
}
