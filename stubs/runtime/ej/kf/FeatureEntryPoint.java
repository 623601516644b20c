// Runtime library stand-in for the simulator (the platform's own library can't be had).
package ej.kf;

/** The entry point of a feature, named by its *.kf file (entryPoint=...). */
public interface FeatureEntryPoint {
    void start();

    void stop();
}
