/*
 * Declares an empty interface with no methods or constants.
 */
package fr.garbelia.myaatm.config.manager;

public interface Reason {
}
