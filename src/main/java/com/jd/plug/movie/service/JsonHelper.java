package com.jd.plug.movie.service;

import com.jd.plug.movie.models.HttpArgs;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the movie server: every call is one POST of the function code and its arguments.
 */
public class JsonHelper {

    /**
     * The movie server's address, ending in "/". The host or a test points it at its own server.
     */
    public static String serverUrl = "http://localhost:8089/";

    private static final int TIMEOUT = 10000;

    /**
     * Posts fun and the arguments, form-encoded in UTF-8, and returns the reply text. Network
     * failures are thrown as they come.
     *
     * @param fun     function code
     * @param args    arguments, or null for none
     * @param charset the reply's charset name, or null for UTF-8
     */
    public static String jsonData(int fun, HttpArgs args, String charset) throws Exception {
        StringBuilder body = new StringBuilder("fun=" + fun);
        if (args != null) {
            for (NameValuePair pair : args.getPars()) {
                body.append('&').append(URLEncoder.encode(pair.getName(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }
        byte[] data = body.toString().getBytes("UTF-8");

        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();

            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1)
                reply.write(buf, 0, n);
            in.close();
            return reply.toString(charset == null ? "UTF-8" : charset);
        } finally {
            conn.disconnect();
        }
    }
}
