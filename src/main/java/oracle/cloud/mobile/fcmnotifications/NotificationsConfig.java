/*
 * Wraps the backend's BaseConfig for the notifications proxy and holds the preference keys,
 * broadcast action and MCS endpoint paths the package shares. Getters delegate to BaseConfig or
 * its parser. The login and logout URLs are the base URL with a fixed path appended.
 */
package oracle.cloud.mobile.fcmnotifications;

import oracle.cloud.mobile.config.BaseConfig;
import oracle.cloud.mobile.config.IConfig;

public class NotificationsConfig implements IConfig {

    /**
     * Key for the boolean that McsRegistrationIntentService writes after each registration
     * attempt.
     */
    public static final String SENT_TOKEN_TO_SERVER = "sent_toke_to_server";
    /**
     * Action of the local broadcast sent when a registration run finishes.
     */
    public static final String REGISTRATION_COMPLETE = "registration_complete";
    public static final String UNAME = "user name";
    public static final String PASS = "password";
    
    public NotificationsConfig(BaseConfig baseConfig) {
        this.baseConfig = baseConfig;
    }

    public BaseConfig getBaseConfig() {
        return baseConfig;
    }

    public String getBaseUrl() {
        return baseConfig.getUrl();
    }

    public String getOAuthEndPoint() {
        return baseConfig.getParser().getString("oAuthTokenEndPoint");
    }

    public String getAuthType() {
        return baseConfig.getAuthType();
    }

    public String getMobileBackendID() {
        return baseConfig.getParser().getString("mobileBackendID");
    }

    public String getLogoutURL() {
        // The path is appended as is, with no slash added or removed: a base URL ending in the
        // host gives that URL followed by /mobile/platform/users/logout.
        return getBaseUrl() + NotificationsConfig.AUTH_LOGOUT_URL;
    }

    public String getLoginURL() {
        return getBaseUrl() + NotificationsConfig.AUTH_LOGIN_URL;
    }

    static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    static final String EXTRA_MESSAGE = "message";
    static final String MOBILE_BACKEND_NAME = "mobile_backend_name";
    /**
     * Key under which MCSFirebaseInstanceIDService stores the latest Firebase token.
     */
    static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_SENDER_ID = "sender_id";
    static final String PROPERTY_APP_VERSION = "appVersion";

    static final String REGISTER_DEVICE_URL = "/mobile/platform/devices/register";
    static final String DEREGISTER_DEVICE_URL = "/mobile/platform/devices/deregister";
    public static final String AUTH_LOGIN_URL = "/mobile/platform/users/login";
    public static final String AUTH_LOGOUT_URL = "/mobile/platform/users/logout";

    private BaseConfig baseConfig;
}
