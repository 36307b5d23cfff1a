// Replacement for the upload SDK behind ImageUploader (obfuscated com.c.a.b.h, its upload manager):
// on a background thread it POSTs the file as multipart/form-data (fields token, key and file) to
// the upload service, reports progress while it writes, stops when the cancel signal says so, and
// tells the completion handler on the main thread the status (-1 for an I/O error, -2 when
// cancelled) and the JSON reply.
package com.c.a.b;

import android.os.Handler;
import android.os.Looper;

import com.garvinex.suite.utils.net.UrlResolver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public final class h {

    private static final String UPLOAD_URL = "https://upload.service.example/";
    private static final int CHUNK_SIZE = 8192;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void a(final String filePath, final String key, final String token, final f completion, final i options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(filePath, key, token, completion, options);
            }
        }).start();
    }

    private void upload(String filePath, final String key, String token, f completion, final i options) {
        HttpURLConnection connection = null;
        try {
            File file = new File(filePath);
            InputStream in = new FileInputStream(file);
            try {
                String boundary = "----upload" + System.currentTimeMillis();
                Map<String, String> fields = new LinkedHashMap<>();
                if (options.params != null) {
                    fields.putAll(options.params);
                }
                fields.put("token", token);
                fields.put("key", key);
                StringBuilder head = new StringBuilder();
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    head.append("--").append(boundary).append("\r\n")
                            .append("Content-Disposition: form-data; name=\"").append(field.getKey()).append("\"\r\n\r\n")
                            .append(field.getValue()).append("\r\n");
                }
                head.append("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName()).append("\"\r\n")
                        .append("Content-Type: ").append(options.mimeType != null ? options.mimeType : "application/octet-stream")
                        .append("\r\n\r\n");
                byte[] headBytes = head.toString().getBytes("UTF-8");
                byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
                long fileLength = file.length();

                connection = (HttpURLConnection) new URL(UrlResolver.serviceUrl(UPLOAD_URL)).openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                connection.setFixedLengthStreamingMode((int) (headBytes.length + fileLength + tailBytes.length));
                OutputStream out = connection.getOutputStream();
                out.write(headBytes);
                byte[] buffer = new byte[CHUNK_SIZE];
                long sent = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (options.cancellationSignal != null && options.cancellationSignal.a()) {
                        finish(completion, key, new com.c.a.a.g(-2, "cancelled by user"), null);
                        return;
                    }
                    out.write(buffer, 0, read);
                    sent += read;
                    final double percent = (double) sent / fileLength;
                    if (options.progressHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                options.progressHandler.a(key, percent);
                            }
                        });
                    }
                }
                out.write(tailBytes);
                out.close();
            } finally {
                in.close();
            }

            int status = connection.getResponseCode();
            String text = readAll(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
            JSONObject reply = null;
            try {
                reply = new JSONObject(text);
            } catch (JSONException ignored) {
            }
            // The JVM's streaming connection gives no body with a 401: the status line's text stands in.
            String error = status == 200 ? null : reply != null ? reply.optString("error", text)
                    : text.length() > 0 ? text : connection.getResponseMessage();
            finish(completion, key, new com.c.a.a.g(status, error), reply);
        } catch (IOException e) {
            finish(completion, key, new com.c.a.a.g(-1, e.toString()), null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void finish(final f completion, final String key, final com.c.a.a.g info, final JSONObject reply) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                completion.a(key, info, reply);
            }
        });
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[CHUNK_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
