package fr.garbelia.myaa;

/**
 * Product accessor exported by another plug-in of the suite, handed in by the host.
 */
public interface ProductAccessor {
}
