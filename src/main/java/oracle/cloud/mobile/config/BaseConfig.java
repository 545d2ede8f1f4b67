/*
 * Wraps one backend's JSON settings in a Parser and reads its base URL and auth type through it;
 * callers such as MobileBackend reach other keys, like mobileBackendID, through getParser.
 */
package oracle.cloud.mobile.config;

import org.json.JSONObject;

/**
 * The settings of one mobile backend, as the app's config file gives them under the backend's name.
 */
public class BaseConfig implements IConfig {

    private final String backendName;
    private final Parser parser;

    public BaseConfig(String backendName, JSONObject settings) {
        this.backendName = backendName;
        this.parser = new Parser(settings);
    }

    public String getBackendName() {
        return backendName;
    }

    public String getUrl() {
        return parser.getString("baseUrl");
    }

    public String getAuthType() {
        return parser.getString("authType");
    }

    public Parser getParser() {
        return parser;
    }

    /**
     * Reads one backend's settings by key; a missing key gives null.
     */
    public static class Parser {
        private final JSONObject settings;

        Parser(JSONObject settings) {
            this.settings = settings;
        }

        public String getString(String key) {
            // The null fallback makes a missing key give null instead of an empty string; a number
            // or boolean comes back as its text.
            return settings.optString(key, null);
        }
    }
}
