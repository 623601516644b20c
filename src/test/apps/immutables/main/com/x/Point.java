/*
 * Plain mutable holder with public fields of all eight primitive types, a link to another Point,
 * an Object and an int array.
 */
package com.x;

public class Point {
    public int x;
    public int y;
    public Point next;
    public String name;
    public long l;
    public double d;
    public char c;
    public boolean b;
    public byte by;
    public short s;
    public float f;
    public Object any;
    public int[] values;
}
