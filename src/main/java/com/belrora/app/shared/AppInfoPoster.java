package com.belrora.app.shared;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Asks the sticker server for one page of pictures. */
public class AppInfoPoster {

    /**
     * POSTs the page, the page size, the type and the app's package name as form fields and
     * returns the answer's body. Throws when the request fails or the answer is not 200.
     */
    public String postAppInfo(Context context, String url, int page, int pageSize, String type)
            throws IOException {
        String form = "page=" + page + "&page_size=" + pageSize
                + "&type=" + URLEncoder.encode(type, "UTF-8")
                + "&package=" + URLEncoder.encode(context.getPackageName(), "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
