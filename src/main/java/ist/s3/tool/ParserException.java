/*
 * Checked exception type with no fields and only the implicit constructor.
 */
package ist.s3.tool;

public class ParserException extends Exception {

}
