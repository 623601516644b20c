/*
 * Package-private class, not accessible to classes outside package lib.
 */
package lib;

class Hidden {
}
