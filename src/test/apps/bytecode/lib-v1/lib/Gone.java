/*
 * Empty public class that Linkage's missingClass case instantiates with new.
 */
package lib;

public class Gone {
}
