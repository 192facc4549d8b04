package fr.garbelia.commons.model;

/**
 * Adds a plug-in's entity model (OfBiz entities and their groups) to the host's entity engine.
 */
public interface PluginModelManager {
    /**
     * May run more than once, such as on each enable event; a later call overwrites entries of the
     * same name.
     */
    void applyPluginModel();
}
