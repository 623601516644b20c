/*
 * CircA extends CircB, and lib-v1's CircB in turn extends CircA.
 */
package lib;

public class CircA extends CircB {
}
