/*
 * Public class CircB whose only content is its superclass, CircA.
 */
package lib;

public class CircB extends CircA {
}
