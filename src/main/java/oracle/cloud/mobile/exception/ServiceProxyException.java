/*
 * A checked exception with only a message; MobileBackend and MobileBackendManager throw it.
 */
package oracle.cloud.mobile.exception;

/**
 * A mobile backend or one of its service proxies could not be had or could not complete a call.
 */
public class ServiceProxyException extends Exception {

    public ServiceProxyException(String message) {
        super(message);
    }
}
