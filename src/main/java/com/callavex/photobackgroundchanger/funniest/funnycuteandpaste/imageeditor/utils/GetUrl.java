/*
 * Builds a form body from ArtModel key/value pairs, writes it to the URL, requires a 200 reply and
 * reads the whole reply before handing it to JSONObject, releasing the connection whatever
 * happens.
 */
package com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.utils;

import com.callavex.photobackgroundchanger.funniest.funnycuteandpaste.imageeditor.models.ArtModel;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Blocking form POST (application/x-www-form-urlencoded); the answer is parsed as a JSON object.
 * Call it off the main thread. Any failure is thrown to the caller.
 */
public class GetUrl {

    public JSONObject getJSONRequest(String url, List<ArtModel> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (ArtModel param : params) {
            // The '&' goes only between pairs, so pairs (a,1),(b,2) give "a=1&b=2" and an empty
            // list sends an empty body.
            if (body.length() > 0) body.append('&');
            // Encoding each key and value separately escapes any '&' or '=' inside them, so a
            // value cannot split into extra pairs.
            body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // A connect taking over 15 s or a read stalling over 60 s throws, and that exception
            // reaches the caller.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Closing the stream here finishes the request body before getResponseCode sends it
            // and waits.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            // Other 2xx codes such as 201 or 204 throw too, and their body is never read.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + code);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) answer.write(buffer, 0, n);
            }
            // A reply that is not a JSON object, such as an array or an empty body, makes the
            // constructor throw JSONException.
            return new JSONObject(answer.toString("UTF-8"));
        } finally {
            // Runs after the return value is built and after every exception, so no path leaves
            // the connection open.
            connection.disconnect();
        }
    }
}
