/*
 * Gives the header name and its value, the module name after "Android/": Notifications gives
 * Android/Notifications, as the registration test expects.
 */
package oracle.cloud.mobile.utils;

/**
 * The tracking header that tells the server which module of the client library sent a request.
 */
public class ModuleList {

    private static final String TRACK_HEADER = "Mobile-Client-Module";

    public static String getKey() {
        return TRACK_HEADER;
    }

    public static String getTrackHeaderValue(String module) {
        return "Android/" + module;
    }
}
