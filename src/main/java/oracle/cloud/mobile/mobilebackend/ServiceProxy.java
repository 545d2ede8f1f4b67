/*
 * Base for a backend's service clients: MobileBackend makes each subclass by reflection with a
 * no-argument constructor and only then sets its backend, so getMobileBackend is null inside the
 * constructor.
 */
package oracle.cloud.mobile.mobilebackend;

import oracle.cloud.mobile.config.IConfig;

/**
 * A client of one of a mobile backend's services. {@link MobileBackend#getServiceProxy(Class)}
 * creates it and hands it its backend.
 */
public abstract class ServiceProxy {

    private MobileBackend mobileBackend;

    void setMobileBackend(MobileBackend mobileBackend) {
        this.mobileBackend = mobileBackend;
    }

    protected MobileBackend getMobileBackend() {
        return mobileBackend;
    }

    /**
     * Builds this proxy's settings over its backend's config.
     */
    protected abstract IConfig initConcreteConfig();
}
