/*
 * Empty public class CircB in package lib, extending Object implicitly.
 */
package lib;

public class CircB {
}
