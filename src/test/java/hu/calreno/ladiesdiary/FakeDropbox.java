/*
 * Stands in for the Dropbox HTTP transport, so a DbxClientV2 built by client() sends its requests
 * here instead of over the network. Each POST or PUT body is buffered in memory and handled only
 * when the SDK calls finish(). The request is then routed by URL suffix: a token refresh gets a
 * fixed token, an upload stores the body under the lower-cased path from the Dropbox-API-Arg
 * header, and a download returns the stored bytes with metadata or a not-found error. Tests can
 * seed or read the public files map directly, and can set failUploads.
 */
package hu.calreno.ladiesdiary;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test double of the Dropbox HTTP API: files live in a map, keyed by their lower-case path. */
public class FakeDropbox extends HttpRequestor {

    /**
     * Keys are the request paths lower-cased by handle, so "/Diary.txt" and "/diary.txt" share one
     * entry. Values are the request bodies as sent.
     */
    public final Map<String, byte[]> files = new HashMap<>();
    /**
     * While true, every upload answers 500 and leaves files untouched. Downloads still work.
     */
    public boolean failUploads;

    public DbxClientV2 client() {
        // The config sends all of the client's HTTP through this object, and "token" is the access
        // token it is given.
        return new DbxClientV2(DbxRequestConfig.newBuilder("test").withHttpRequestor(this).build(), "token");
    }

    @Override
    public Response doGet(String url, Iterable<Header> headers) {
        // No GET endpoint is served, so any GET gets 404.
        return json(404, "{}");
    }

    @Override
    public Uploader startPut(String url, Iterable<Header> headers) {
        // PUT and POST share one handling path.
        return startPost(url, headers);
    }

    @Override
    public Uploader startPost(final String url, final Iterable<Header> headers) {
        // The SDK writes the request body into getBody() and then calls finish(), so the body is
        // complete by the time handle sees it.
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        return new Uploader() {
            @Override public OutputStream getBody() { return body; }
            @Override public void close() { }
            @Override public void abort() { }
            @Override public Response finish() throws IOException { return handle(url, headers, body.toByteArray()); }
        };
    }

    private Response handle(String url, Iterable<Header> headers, byte[] body) {
        if (url.endsWith("/oauth2/token")) {
            return json(200, "{\"access_token\":\"token\",\"expires_in\":14400,\"token_type\":\"bearer\"}");
        }
        // Only the first "path" string in the header's JSON is used, and it is lower-cased.
        // Without that header, path stays null.
        String path = null;
        for (Header h : headers) {
            if (h.getKey().equalsIgnoreCase("Dropbox-API-Arg")) {
                Matcher m = Pattern.compile("\"path\"\\s*:\\s*\"([^\"]*)\"").matcher(h.getValue());
                if (m.find()) path = m.group(1).toLowerCase();
            }
        }
        if (url.endsWith("/files/upload")) {
            if (failUploads) return json(500, "{}");
            // A second upload to the same path replaces the earlier bytes.
            files.put(path, body);
            return json(200, metadata(path, body.length));
        }
        if (url.endsWith("/files/download")) {
            byte[] data = files.get(path);
            if (data == null) {
                // This status and error shape is what the SDK reads as a not_found path error, so
                // callers see a missing file rather than a generic server failure.
                return json(409, "{\"error_summary\":\"path/not_found/\",\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}}");
            }
            Map<String, List<String>> h = new HashMap<>();
            // For a download the metadata travels in this header, because the response body
            // carries the raw file bytes.
            h.put("Dropbox-API-Result", Collections.singletonList(metadata(path, data.length)));
            h.put("Content-Type", Collections.singletonList("application/octet-stream"));
            return new Response(200, new ByteArrayInputStream(data), h);
        }
        return json(404, "{}");
    }

    private static String metadata(String path, int size) {
        // The name is the last path segment: "/backup/diary.db" gives "diary.db". A path with no
        // slash gives the whole path, since lastIndexOf returns -1 and substring starts at 0.
        String name = path.substring(path.lastIndexOf('/') + 1);
        return "{\"name\":\"" + name + "\",\"id\":\"id:abc\",\"client_modified\":\"2026-01-01T00:00:00Z\","
                + "\"server_modified\":\"2026-01-01T00:00:00Z\",\"rev\":\"0123456789abcdef\",\"size\":" + size
                + ",\"path_lower\":\"" + path + "\",\"path_display\":\"" + path + "\"}";
    }

    private static Response json(int code, String text) {
        InputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        Map<String, List<String>> h = new HashMap<>();
        h.put("Content-Type", Collections.singletonList("application/json"));
        return new Response(code, in, h);
    }
}
