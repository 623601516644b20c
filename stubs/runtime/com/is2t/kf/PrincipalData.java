// Runtime library stand-in for the simulator (the platform's own library can't be had).
package com.is2t.kf;

/** The six fields of a module's principal (the first one: its common name). */
public class PrincipalData {
    public char[][] fields;
}
