package fr.garbelia.jira.alkpf.factory.model;

import fr.garbelia.jira.alkpf.factory.Factories;

/**
 * The base of the model descriptors: the factories built for the model, which describe its fields.
 */
public abstract class AbstractModelDescriptor implements ModelDescriptor {

    /**
     * Null until FactoriesBuilder.getFactories sets it; each later call replaces it.
     */
    protected Factories factories;

    public void setFactories(Factories _factories) {
        this.factories = _factories;
    }
}
