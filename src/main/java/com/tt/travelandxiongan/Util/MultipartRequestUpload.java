/*
 * Builds a multipart/form-data POST body in memory. It contains one text part per form field (the
 * caller's fields plus the login token, from VolleyRequestUtil.formParams), then an optional file
 * part, then the closing boundary. The reply bytes are decoded with the same charset rule as the
 * form requests and passed to the listener. The listener then parses them as JSON or reports an
 * error. Uploads are not cached and are sent once, with a 30-second timeout.
 */
package com.tt.travelandxiongan.Util;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.Map;

/**
 * Uploads one file as a multipart/form-data POST, together with the form fields and the login
 * token (mobileToken). The JSON reply goes to the listener.
 */
public class MultipartRequestUpload extends Request<String> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * A per-instance boundary with a timestamp makes it unlikely to appear inside the file bytes;
     * the same value must appear in both the header and the body.
     */
    private final String boundary = "----TravelAndBoundary" + System.currentTimeMillis();
    private final String filePartName;
    private final File file;
    private final Map<String, String> params;
    private final VolleyListenerInterface listener;

    public MultipartRequestUpload(String url, String filePartName, File file, Map<String, String> params,
                                  VolleyListenerInterface listener) {
        // Network errors go straight to the listener's error path; successful replies arrive
        // through deliverResponse.
        super(Method.POST, url, listener.errorListener());
        this.filePartName = filePartName;
        this.file = file;
        // The fields are copied once here, with null entries dropped and the token added, so later
        // changes to the caller's map are not sent.
        this.params = VolleyRequestUtil.formParams(params);
        this.listener = listener;
        setShouldCache(false);
        // No retries (0), so a timed-out upload is not sent a second time.
        setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        // The whole file is read into memory, so the body size equals the file size plus the part
        // headers.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                write(bos, TWO_HYPHENS + boundary + LINE_END);
                write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                write(bos, "Content-Type: text/plain; charset=UTF-8" + LINE_END);
                write(bos, LINE_END);
                // Each text part is a boundary line, headers, a blank line, then the value
                // followed by CRLF.
                write(bos, entry.getValue() + LINE_END);
            }
            if (file != null) {
                // The type is guessed from the file extension, for example "photo.jpg" gives
                // image/jpeg; unknown extensions fall back to octet-stream.
                String contentType = URLConnection.guessContentTypeFromName(file.getName());
                if (contentType == null) {
                    contentType = "application/octet-stream";
                }
                write(bos, TWO_HYPHENS + boundary + LINE_END);
                write(bos, "Content-Disposition: form-data; name=\"" + filePartName + "\"; filename=\""
                        + file.getName() + "\"" + LINE_END);
                write(bos, "Content-Type: " + contentType + LINE_END);
                write(bos, LINE_END);
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                }
                write(bos, LINE_END);
            }
            // The closing boundary ends with two extra hyphens, marking the last part.
            write(bos, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            // A read error is only logged; the request still sends whatever bytes were written
            // before it.
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    /**
     * Header lines and field values are written as UTF-8, so non-ASCII field names and values keep
     * their characters.
     */
    private static void write(ByteArrayOutputStream bos, String text) throws UnsupportedEncodingException {
        byte[] bytes = text.getBytes("UTF-8");
        bos.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return Response.success(VolleyRequestUtil.decode(response), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.responseListener().onResponse(response);
    }
}
