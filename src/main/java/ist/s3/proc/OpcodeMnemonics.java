/*
 * Declares no constants or methods; it only names a type.
 */
package ist.s3.proc;

public interface OpcodeMnemonics {

}
