/*
 * Keeps one backend's request headers: authenticate turns a name and password into a Basic
 * Authorization header plus the backend ID header, after which isAuthorized is true;
 * getHTTPHeaders hands out copies.
 */
package oracle.cloud.mobile.authorization;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Signs a user in to one mobile backend and gives the headers that each request to it carries.
 * Basic authorization: the credentials are sent with every request, so signing in asks no server.
 */
public class AuthorizationAgent {

    static final String BACKEND_ID_HEADER = "Mobile-Backend-ID";

    private final String mobileBackendID;
    private final Map<String, String> headers = new HashMap<>();

    public AuthorizationAgent(String mobileBackendID) {
        this.mobileBackendID = mobileBackendID;
    }

    public void authenticate(String userName, String password) {
        byte[] credentials = (userName + ":" + password).getBytes(StandardCharsets.UTF_8);
        // With NO_WRAP the value stays on one line; for example jdoe and secret give Basic
        // amRvZTpzZWNyZXQ=. A second call replaces both headers.
        headers.put("Authorization", "Basic " + Base64.encodeToString(credentials, Base64.NO_WRAP));
        headers.put(BACKEND_ID_HEADER, mobileBackendID);
    }

    public boolean isAuthorized() {
        return headers.containsKey("Authorization");
    }

    /**
     * A copy of the signed-in user's headers, which the caller may add to.
     */
    public Map<String, String> getHTTPHeaders() {
        return new HashMap<>(headers);
    }
}
