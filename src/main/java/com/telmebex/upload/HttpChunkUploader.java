/*
 * Uploads data chunks over HTTP POST as a ChunkSink. setSession stores the session id and base URL
 * that uploadChunk builds each request from, so it must be called before any upload. uploadChunk
 * puts the action, session, length, part index and hash in the query string and passes the bytes
 * to postChunk. postChunk streams them as a chunked octet-stream body through one static client
 * shared by every instance. A chunk counts as uploaded only when the status is 200 and the JSON
 * body read by readEntity passes JsonParserUtil.isResponseOk; every other path logs and returns
 * false.
 */
package com.telmebex.upload;

import com.telmebex.apihelper.JsonParserUtil;
import com.telmebex.apihelper.NetworkUtil;
import com.telmebex.util.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HttpChunkUploader implements ChunkSink
{
    private static final String TAG = "a";

    /**
     * Built once at class load; the thread-safe connection manager lets uploads on several threads
     * share the same pooled connections.
     */
    private static HttpClient httpClient = createHttpClient();

    private String baseUrl;
    private String sessionId;

    @Override
    public void setSession(String sessionId, String baseUrl)
    {
        this.sessionId = sessionId;
        this.baseUrl = baseUrl;
    }

    @Override
    public boolean uploadChunk(Chunk chunk)
    {
        // The parameters follow directly after "?", so baseUrl is expected to carry no query of
        // its own.
        String url = baseUrl + "?";
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "upload");
        params.put("sid", sessionId);
        // The body goes out chunked with no Content-Length, so this parameter is where the request
        // states the byte count, e.g. len=65536 for a 64 KiB chunk.
        params.put("len", "" + chunk.getData().length);
        params.put("part", "" + chunk.getIndex());
        params.put("hash", chunk.getHash());
        String paramStr = NetworkUtil.getParams(params);
        url += paramStr;

        Logger.debug(TAG, "part: " + chunk.getIndex() + ", hash: " + chunk.getHash());
        return postChunk(url, chunk.getName(), chunk.getData());
    }

    /**
     * Progress notifications are ignored by this sink.
     */
    @Override
    public void onProgress(String name, long size)
    {
    }

    private boolean postChunk(String url, String name, byte[] data)
    {
        HttpPost post = new HttpPost(url);
        post.setHeader("Content-Type", "application/octet-stream");
        // A length of -1 means unknown; together with setChunked(true) the client sends
        // Transfer-Encoding: chunked instead of a Content-Length header.
        InputStreamEntity entity = new InputStreamEntity(new ByteArrayInputStream(data), -1);
        entity.setContentType("application/octet-stream");
        entity.setChunked(true);
        post.setEntity(entity);
        try
        {
            HttpResponse response = httpClient.execute(post);
            int code = response.getStatusLine().getStatusCode();
            if (code != 200)
            {
                Logger.error(TAG, "upload " + name + " failed, status code=" + code);
                // Aborting drops the connection rather than leaving an unread error body holding
                // it in the shared manager.
                post.abort();
                return false;
            }
            // Reading the body to its end also lets the connection return to the pool before the
            // JSON is checked.
            JSONObject result = JsonParserUtil.getJsonObject(readEntity(response.getEntity()));
            if (!JsonParserUtil.isResponseOk(result))
            {
                String msg = JsonParserUtil.getResultValue(result);
                Logger.error(TAG, "upload " + name + "failed, Err info: " + msg);
                // No abort is needed here because the body has already been fully consumed.
                return false;
            }
        }
        catch (Exception e)
        {
            // Any failure, including network errors and parsing errors, frees the connection and
            // reports false.
            post.abort();
            Logger.error(TAG, "upload " + name + " failed: " + e);
            return false;
        }
        return true;
    }

    private String readEntity(HttpEntity entity)
    {
        if (entity == null)
        {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try
        {
            // InputStreamReader decodes with the platform default charset, not the charset the
            // response declares.
            reader = new BufferedReader(new InputStreamReader(entity.getContent()));
            String line = "";
            while ((line = reader.readLine()) != null)
            {
                // Line breaks are dropped, so "{\n\"ok\":1}" becomes "{\"ok\":1}", which leaves
                // JSON content unchanged.
                sb.append(line);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

        }
        // a failed read still returns whatever was read so far
        return sb.toString();
    }

    private static HttpClient createHttpClient()
    {
        final SchemeRegistry supportedSchemes = new SchemeRegistry();
        // Default ports let URLs that give no explicit port resolve for both schemes.
        supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        final HttpParams httpParams = new BasicHttpParams();
        // Connecting may take at most 10000 ms (10 s), while waiting for data is limited by
        // Constant.SO_TIMEOUT.
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpConnectionParams.setSoTimeout(httpParams, Constant.SO_TIMEOUT);
        final ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams,
                        supportedSchemes);
        return new DefaultHttpClient(ccm, httpParams);
    }
}
