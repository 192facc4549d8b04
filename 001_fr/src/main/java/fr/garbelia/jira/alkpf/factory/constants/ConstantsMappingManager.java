/*
 * Resolves a status named by a model by scanning all the host's statuses and comparing names
 * without case. The first match wins, and an unknown name throws rather than returning null.
 */
package fr.garbelia.jira.alkpf.factory.constants;

import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.status.Status;

import fr.garbelia.jira.alkpf.factory.exception.FactoryException;

/**
 * Finds the host's constants that a model names (statuses by their name).
 */
public class ConstantsMappingManager {

    private final ConstantsManager constantsManager;

    public ConstantsMappingManager(ConstantsManager _constantsManager) {
        this.constantsManager = _constantsManager;
    }

    public Status getStatus(String _name) throws FactoryException {
        for (Status status : constantsManager.getStatuses()) {
            if (status.getName().equalsIgnoreCase(_name)) {
                return status;
            }
        }
        // Reached only when no status matched, including when the host has none.
        throw new FactoryException("No status named [" + _name + "]");
    }
}
