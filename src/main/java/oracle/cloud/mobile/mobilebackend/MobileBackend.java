/*
 * Pairs one backend's config with its AuthorizationAgent, built from the config's mobileBackendID,
 * and makes each proxy class at most once, so every caller shares one proxy and one sign-in.
 */
package oracle.cloud.mobile.mobilebackend;

import java.util.HashMap;
import java.util.Map;

import oracle.cloud.mobile.authorization.AuthorizationAgent;
import oracle.cloud.mobile.config.BaseConfig;
import oracle.cloud.mobile.exception.ServiceProxyException;

/**
 * One mobile backend of the app's config file, with its sign-in and one proxy per service class.
 */
public class MobileBackend {

    private final BaseConfig config;
    private final AuthorizationAgent authorization;
    private final Map<Class<? extends ServiceProxy>, ServiceProxy> proxies = new HashMap<>();

    MobileBackend(BaseConfig config) {
        this.config = config;
        this.authorization = new AuthorizationAgent(config.getParser().getString("mobileBackendID"));
    }

    public BaseConfig getConfig() {
        return config;
    }

    public AuthorizationAgent getAuthorization() {
        return authorization;
    }

    public synchronized ServiceProxy getServiceProxy(Class<? extends ServiceProxy> proxyClass) throws ServiceProxyException {
        ServiceProxy proxy = proxies.get(proxyClass);
        if (proxy == null) {
            try {
                // The proxy class needs a no-argument constructor; a missing, inaccessible or
                // throwing one, or an abstract class, becomes a ServiceProxyException naming the
                // class.
                proxy = proxyClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new ServiceProxyException("Can`t create service proxy " + proxyClass.getName());
            }
            // The backend is set before the proxy is cached or returned, so no caller sees it
            // without one.
            proxy.setMobileBackend(this);
            proxies.put(proxyClass, proxy);
        }
        return proxy;
    }
}
