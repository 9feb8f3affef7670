package com.rentedex.ctp.monitor.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Plain HTTP calls of the monitor: GET, a form POST and a file upload (multipart). Each returns the
 * response body, or null when the call fails or the answer is not 2xx.
 */
public class HttpClientTemplate {
    private static final Log LOG = LogFactory.getLog(HttpClientTemplate.class);
    private static final int TIMEOUT_MILLIS = 30000;

    public String get(String url) {
        try {
            return read(open(url, "GET"));
        } catch (IOException e) {
            LOG.warn("GET " + url + " failed: " + e.getMessage());
            return null;
        }
    }

    /** Posts the {name, value} pairs as an URL-encoded form. */
    public String postForm(String url, String[][] keyValuePairs) {
        try {
            StringBuilder form = new StringBuilder();
            for (String[] pair : keyValuePairs) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(pair[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
            }
            HttpURLConnection con = open(url, "POST");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            write(con, form.toString().getBytes(StandardCharsets.UTF_8));
            return read(con);
        } catch (IOException e) {
            LOG.warn("POST " + url + " failed: " + e.getMessage());
            return null;
        }
    }

    /** Uploads the file as the "file" part, with the mailer text as the "mailer" part. */
    public String upload(String url, String filePath, String mailer) {
        try {
            String boundary = "----monitor" + System.currentTimeMillis();
            File file = new File(filePath);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"mailer\"\r\n\r\n"
                    + (mailer == null ? "" : mailer) + "\r\n--" + boundary
                    + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
            body.write(head.getBytes(StandardCharsets.UTF_8));
            body.write(Files.readAllBytes(file.toPath()));
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            HttpURLConnection con = open(url, "POST");
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            write(con, body.toByteArray());
            return read(con);
        } catch (IOException e) {
            LOG.warn("upload to " + url + " failed: " + e.getMessage());
            return null;
        }
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod(method);
        con.setConnectTimeout(TIMEOUT_MILLIS);
        con.setReadTimeout(TIMEOUT_MILLIS);
        return con;
    }

    private static void write(HttpURLConnection con, byte[] body) throws IOException {
        con.setDoOutput(true);
        OutputStream out = con.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }

    private static String read(HttpURLConnection con) throws IOException {
        try {
            int code = con.getResponseCode();
            if (code < 200 || code >= 300) {
                LOG.warn(con.getURL() + " answered " + code);
                return null;
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            con.disconnect();
        }
    }
}
