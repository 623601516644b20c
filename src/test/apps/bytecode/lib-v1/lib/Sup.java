/*
 * Empty public class that Linkage's SubOfSup extends as its superclass.
 */
package lib;

public class Sup {
}
