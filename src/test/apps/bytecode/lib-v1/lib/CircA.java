/*
 * Empty public class CircA; lib-v1's CircB declares it as superclass.
 */
package lib;

public class CircA {
}
