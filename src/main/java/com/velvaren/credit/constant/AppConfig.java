package com.velvaren.credit.constant;

/**
 * App settings.
 */
public class AppConfig {
    /**
     * Root of the backend, ending with "/"; request paths ("api/...") are appended to it. Points at
     * this machine. The system property credit.baseurl overrides the default, and a test may
     * assign this field (before AppConstant is first used, since its page URLs are built from it).
     */
    public static String baseurl = withSlash(System.getProperty("credit.baseurl", "http://127.0.0.1:8080/"));

    /**
     * Signing secret: the last part of every request's sign text.
     */
    public static String sKey = "velvaren-credit-sign-key";

    /**
     * MyLog prints only in debug mode.
     */
    public static boolean isDebugMode = false;

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
