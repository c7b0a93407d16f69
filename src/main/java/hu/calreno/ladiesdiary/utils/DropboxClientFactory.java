/*
 * Keeps one process-wide Dropbox client, created by the first init call from either an access
 * token or a credential. While a client exists, later init calls leave it unchanged, and getClient
 * throws until one of them has run.
 */
package hu.calreno.ladiesdiary.utils;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;

public class DropboxClientFactory {

    private static DbxClientV2 sDbxClient;

    /**
     * The token path builds its own request config instead of using the shared one from
     * DropboxRequestConfigFactory.
     */
    public static void init(String accessToken) {
        if (sDbxClient == null) {
            // Create Dropbox client
            DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("holgynaptar")
                    .withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
                    .build();

            sDbxClient = new DbxClientV2(requestConfig, accessToken);
        }
    }

    public static void init(DbxCredential credential) {

        // The copy is built on every call, even when a client already exists, and marks the access
        // token as already expired.
        DbxCredential cr = new DbxCredential(
                credential.getAccessToken(),
                -1L, // a valid expiration time in the past
                credential.getRefreshToken(),
                credential.getAppKey());
        if (sDbxClient == null) {
            sDbxClient = new DbxClientV2(DropboxRequestConfigFactory.getRequestConfig(), cr);
        }
    }

    public static DbxClientV2 getClient() {
        if (sDbxClient == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return sDbxClient;
    }

}
