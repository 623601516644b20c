/*
 * Sup is an interface here, so no class can extend it.
 */
package lib;

public interface Sup {
}
