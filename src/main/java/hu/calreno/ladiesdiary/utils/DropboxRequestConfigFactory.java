/*
 * Lazily builds one Dropbox request config backed by the OkHttp3 requestor and returns that same
 * instance on every later call.
 */
package hu.calreno.ladiesdiary.utils;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;

public class DropboxRequestConfigFactory {

    private static DbxRequestConfig sDbxRequestConfig;

    public static DbxRequestConfig getRequestConfig(){
        // Create Dropbox request config
        if(sDbxRequestConfig == null){
            sDbxRequestConfig = DbxRequestConfig.newBuilder("holgynaptar")
                    .withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
                    .build();
        }
        return sDbxRequestConfig;
    }
}
