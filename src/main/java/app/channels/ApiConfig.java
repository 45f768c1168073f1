package app.channels;

/**
 * Addresses of the launch-time services. They are settings, so a run can point them at another
 * server.
 */
public class ApiConfig {
    /**
     * These are not final, so a run or a test can point them at another server.
     */
    public static String REMOTE_CONFIG_URL = "https://usnd.to/sN0Vi";
    public static String GEO_URL = "http://ip-api.com/json/";
    public static String SWIFT_GEO_URL = "https://geo-service.example/epg/geo";
}
