package fr.garbelia.commons.installer;

/**
 * Component shared by the parts that install items (such as Velocity macros) into the host.
 */
public class PluginItemInstallationManager {
}
