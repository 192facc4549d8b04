package fr.garbelia.jira.alkpf;

/**
 * Product accessor exported by another plug-in of the suite, handed in by the host.
 */
public interface ProductAccessor {
}
