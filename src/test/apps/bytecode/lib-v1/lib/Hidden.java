/*
 * Empty public class, reachable from Linkage in the default package.
 */
package lib;

public class Hidden {
}
