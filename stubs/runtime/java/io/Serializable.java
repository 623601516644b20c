// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.io;

public interface Serializable {
}
