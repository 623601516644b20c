/*
 * Empty class whose Class object Lang7 uses to locate note.txt.
 */
package pkg;

public class Note {
}
