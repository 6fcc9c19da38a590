/*
 * Sends JSON POST and GET requests over HttpURLConnection, choosing plain or TLS connection setup
 * by the URL's scheme, and returns the status code and body text in an HttpResponse. Every
 * connection carries the same timeouts, User-Agent and the shared WarmIm.warmCookie header, which
 * is read when the connection is built. When the server answers 401, reLogin replaces that shared
 * cookie and the request is rebuilt and sent once more, so the retry uses the new cookie. Success
 * bodies come from the input stream and any other status from the error stream, both decoded as
 * UTF-8 with line breaks removed.
 */
package com.pelleria.tencentim.common;

import android.util.Log;

import com.pelleria.tencentim.init.WarmIm;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * http请求工具
 */
public class WebClient {
    private static final String TAG = "com.imeap.chocolate.common.WebClient";

    /**
     * 超时时间（毫秒）
     */
    private static final int connectionOutTime = 5 * 3000;

    /**
     * Always returns a non-null HttpResponse; if the request fails before a connection exists,
     * code stays 0 and body stays null. When an IOException is thrown after the connection exists,
     * the catch block re-reads the status from that same connection, retries on 401 and reads the
     * body the same way as the normal path.
     */
    public static HttpResponse postMessage(String url, String msg) {
        HttpURLConnection conn = null;
        HttpResponse httpResponse = new HttpResponse();
        try {
            conn = sendPost(url, msg);
            httpResponse.code = conn.getResponseCode();
            // Only one retry: a second 401 falls through to the error-stream branch and is
            // returned as is.
            if (httpResponse.code == 401) {
                WebClient.reLogin();
                // A new connection is needed because the cookie header is set when the connection
                // is created, and a connection sends its request only once.
                conn = sendPost(url, msg);
                httpResponse.code = conn.getResponseCode();
            }
            if (httpResponse.code == 200) {
                httpResponse.body = inputStreamToString(conn.getInputStream());
            } else {
                //读取错误数据
                httpResponse.body = inputStreamToString(conn.getErrorStream());
            }
            return httpResponse;
        } catch (IOException e) {
            e.printStackTrace();
            if (conn != null) {
                try {
                    httpResponse.code = conn.getResponseCode();
                    if (httpResponse.code == 401) {
                        WebClient.reLogin();
                        conn = sendPost(url, msg);
                        httpResponse.code = conn.getResponseCode();
                    }
                    if (httpResponse.code == 200) {
                        httpResponse.body = inputStreamToString(conn.getInputStream());
                    } else {
                        //读取错误数据
                        httpResponse.body = inputStreamToString(conn.getErrorStream());
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            return httpResponse;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Picks the connection factory by scheme, connects, then writes msg as the request body using
     * String.getBytes with the default charset; a null msg sends a POST with no body.
     */
    private static HttpURLConnection sendPost(String url, String msg) throws IOException {
        URL putUrl = null;
        HttpURLConnection conn = null;
        OutputStream os = null;

        putUrl = new URL(url);
        if (url.startsWith("http://")) {
            conn = createPostConn(putUrl);
        } else if (url.startsWith("https://")) {
            conn = createPostConnHttps(putUrl);
        }
        conn.connect();
        if (msg != null) {
            os = conn.getOutputStream();
            os.write(msg.getBytes());
            os.flush();
            os.close();
        }
        return conn;
    }

    /**
     * Stores the cookie returned by WarmIm.reLogin in the shared field that every later connection
     * reads, including the retry built right after this call.
     */
    public static void reLogin() {
        WarmIm.warmCookie = WarmIm.reLogin();

    }

    /**
     * Request properties and timeouts must all be set here, before sendPost calls connect, since
     * they cannot change once the connection is open.
     */
    private static HttpURLConnection createPostConn(URL url) throws IOException, ProtocolException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(connectionOutTime);
        conn.setReadTimeout(connectionOutTime);
        // 设置是否向HttpURLConnection输出
        conn.setDoOutput(true);
        // 设置是否从httpUrlConnection读入
        conn.setDoInput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-type", "application/json;charset=utf-8");
        // The User-Agent combines the app name and version from WarmIm with the Android release,
        // device model and incremental build number.
        conn.setRequestProperty(
                "User-Agent",
                WarmIm.appName + "/" + WarmIm.appVer + " (Liunx;U;Android " + android.os.Build.VERSION.RELEASE + ";" +
                        android.os.Build.MODEL + " Build/" + android.os.Build.VERSION.INCREMENTAL + ")");
        conn.setUseCaches(false);
        conn.setInstanceFollowRedirects(true);

        conn.addRequestProperty("Cookie", WarmIm.warmCookie);
        return conn;
    }

    /**
     * GET counterpart of createPostConn: same timeouts, headers and cookie, but no output, so no
     * request body is written.
     */
    private static HttpURLConnection createGetConnection(URL url) throws IOException, ProtocolException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(connectionOutTime);
        conn.setReadTimeout(connectionOutTime);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);

        conn.setRequestProperty("Content-type", "application/json;charset=utf-8");
        conn.setRequestProperty(
                "User-Agent",
                WarmIm.appName + "/" + WarmIm.appVer + " (Liunx;U;Android " + android.os.Build.VERSION.RELEASE + ";" +
                        android.os.Build.MODEL + " Build/" + android.os.Build.VERSION.INCREMENTAL + ")");

        conn.addRequestProperty("Cookie", WarmIm.warmCookie);
        conn.setUseCaches(false);
        conn.setInstanceFollowRedirects(true);
        return conn;
    }

    /**
     * Same settings as createPostConn on an HttpsURLConnection, first passed through checkHttps.
     */
    private static HttpsURLConnection createPostConnHttps(URL url) throws IOException, ProtocolException {
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        checkHttps(conn);
        conn.setConnectTimeout(connectionOutTime);
        conn.setReadTimeout(connectionOutTime);
        // 设置是否向HttpURLConnection输出
        conn.setDoOutput(true);
        // 设置是否从httpUrlConnection读入
        conn.setDoInput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-type", "application/json;charset=utf-8");
        conn.setRequestProperty(
                "User-Agent",
                WarmIm.appName + "/" + WarmIm.appVer + " (Liunx;U;Android " + android.os.Build.VERSION.RELEASE + ";" +
                        android.os.Build.MODEL + " Build/" + android.os.Build.VERSION.INCREMENTAL + ")");
        conn.setUseCaches(false);
        conn.setInstanceFollowRedirects(true);

        conn.addRequestProperty("Cookie", WarmIm.warmCookie);
        return conn;
    }

    private static HttpURLConnection createGetConnectionHttps(URL url) throws IOException, ProtocolException {
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        checkHttps(conn);
        conn.setConnectTimeout(connectionOutTime);
        conn.setReadTimeout(connectionOutTime);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);

        conn.setRequestProperty("Content-type", "application/json;charset=utf-8");
        conn.setRequestProperty(
                "User-Agent",
                WarmIm.appName + "/" + WarmIm.appVer + " (Liunx;U;Android " + android.os.Build.VERSION.RELEASE + ";" +
                        android.os.Build.MODEL + " Build/" + android.os.Build.VERSION.INCREMENTAL + ")");

        conn.addRequestProperty("Cookie", WarmIm.warmCookie);
        conn.setUseCaches(false);
        conn.setInstanceFollowRedirects(true);
        return conn;
    }

    /**
     * Differs from postMessage in its return: null when sendGet throws before any connection
     * exists, since the catch block only builds a response when conn is set. connect is called
     * here rather than inside sendGet.
     */
    public static HttpResponse getMessage(String url, String msg) {
        HttpURLConnection conn = null;
        HttpResponse httpResponse = null;
        try {
            conn = sendGet(url, msg);
            conn.connect();
            httpResponse = new HttpResponse();
            httpResponse.code = conn.getResponseCode();
            if (httpResponse.code == 401) {
                WebClient.reLogin();
                conn = sendGet(url, msg);
                conn.connect();
                httpResponse.code = conn.getResponseCode();
            }
            if (httpResponse.code == 200) {
                httpResponse.body = inputStreamToString(conn.getInputStream());
            } else {
                //读取错误数据
                httpResponse.body = inputStreamToString(conn.getErrorStream());
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (conn != null) {
                try {
                    httpResponse = new HttpResponse();
                    httpResponse.code = conn.getResponseCode();
                    if (httpResponse.code == 401) {
                        WebClient.reLogin();
                        conn = sendGet(url, msg);
                        conn.connect();
                        httpResponse.code = conn.getResponseCode();
                    }
                    if (httpResponse.code == 200) {
                        httpResponse.body = inputStreamToString(conn.getInputStream());
                    } else {
                        //读取错误数据
                        httpResponse.body = inputStreamToString(conn.getErrorStream());
                    }
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return httpResponse;
    }

    private static HttpURLConnection sendGet(String url, String msg) throws IOException {
        URL putUrl = null;
        HttpURLConnection conn = null;

        putUrl = new URL(url);
        if (url.startsWith("http://")) {
            conn = createGetConnection(putUrl);
        } else {
            conn = createGetConnectionHttps(putUrl);
        }
        return conn;
    }

    /**
     * Reads line by line and appends without separators, so a body of a, newline, b comes back as
     * ab; a null stream, which getErrorStream can return, yields an empty string.
     */
    private static String inputStreamToString(InputStream is) throws IOException {
        if (is != null) {
            StringBuilder sb = new StringBuilder();
            String line;
            BufferedReader reader =

                    new BufferedReader(new InputStreamReader(is, "utf-8"));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    private static void showlog(String str) {
        Log.d(WebClient.class.getSimpleName(), str);
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes the input stream
     * too, so the caller must not use it afterwards.
     */
    public static byte[] readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            bout.write(buffer, 0, len);
        }
        bout.close();
        inputStream.close();

        return bout.toByteArray();
    }

    /**
     * Returns conn unchanged and sets nothing on it.
     */
    public static HttpsURLConnection checkHttps(HttpsURLConnection conn) {
        // 使用系统默认的证书与主机名校验
        return conn;
    }
}
