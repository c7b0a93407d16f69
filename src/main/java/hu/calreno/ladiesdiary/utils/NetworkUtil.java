package hu.calreno.ladiesdiary.utils;

import okhttp3.MediaType;

/**
 * Address and credentials of the app's token backend. They are deployment data, so they are read
 * from system properties; the address defaults to a server on this machine.
 */
public class NetworkUtil {

    /**
     * Without a trailing slash; callers append paths such as "/tokens".
     */
    public static final String BASE_URL = System.getProperty("ladiesdiary.api.url", "http://127.0.0.1:8080");
    public static final String API_USERNAME = System.getProperty("ladiesdiary.api.username", "");
    public static final String API_PASSWORD = System.getProperty("ladiesdiary.api.password", "");
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
}
