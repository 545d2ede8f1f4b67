/*
 * A single process-wide manager turns backend names into MobileBackend objects: on a cache miss it
 * reads the whole asset config file, takes the entry of that name and caches the new backend, so
 * later lookups share its sign-in and proxies. Both methods are synchronized, so two threads never
 * make two managers or two backends for one name.
 */
package oracle.cloud.mobile.mobilebackend;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import oracle.cloud.mobile.config.BaseConfig;
import oracle.cloud.mobile.exception.ServiceProxyException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gives the app's mobile backends by name, from the JSON config file in the app's assets: an object
 * keyed by backend name, each with baseUrl, authType, mobileBackendID and oAuthTokenEndPoint.
 */
public class MobileBackendManager {

    static final String CONFIG_FILE = "mobile_backend_config.json";

    private static MobileBackendManager manager;

    private final Map<String, MobileBackend> backends = new HashMap<>();

    public static synchronized MobileBackendManager getManager() {
        if (manager == null) {
            manager = new MobileBackendManager();
        }
        return manager;
    }

    public synchronized MobileBackend getMobileBackend(Context ctx, String name) throws ServiceProxyException {
        MobileBackend backend = backends.get(name);
        if (backend == null) {
            // String.valueOf makes a null name look up the key "null"; a missing entry, or one
            // that is no JSON object, gives null here.
            JSONObject settings = readConfig(ctx).optJSONObject(String.valueOf(name));
            if (settings == null) {
                throw new ServiceProxyException("No mobile backend named " + name + " in " + CONFIG_FILE);
            }
            backend = new MobileBackend(new BaseConfig(name, settings));
            backends.put(name, backend);
        }
        return backend;
    }

    private static JSONObject readConfig(Context ctx) throws ServiceProxyException {
        try (InputStream in = ctx.getAssets().open(CONFIG_FILE)) {
            // The \A delimiter makes next() return the whole stream as one token.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (IOException | JSONException e) {
            throw new ServiceProxyException("Can`t read " + CONFIG_FILE + ": " + e.getMessage());
        }
    }
}
