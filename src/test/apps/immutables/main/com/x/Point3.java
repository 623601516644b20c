/*
 * Subclass that adds z and a second x, which hides Point's x field.
 */
package com.x;

public class Point3 extends Point {
    public int z;
    public int x;
}
