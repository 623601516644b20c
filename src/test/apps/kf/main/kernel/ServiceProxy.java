/*
 * Proxy for Service in which each method passes the call unchanged to the object returned by
 * getReference and returns its result.
 */
package kernel;

import ej.kf.Proxy;

public class ServiceProxy extends Proxy<Service> implements Service {
    public String ping() {
        return getReference().ping();
    }

    public String contexts() {
        return getReference().contexts();
    }

    public String fill(int kilobytes) {
        return getReference().fill(kilobytes);
    }
}
