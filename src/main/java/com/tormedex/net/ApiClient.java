/*
 * Client for the book store's JSON calls. Each public method builds a parameter object; request
 * adds the shared pub block of user id, package and OS level, POSTs it to the ServerConfig base
 * url followed by the call code, and parses the reply body as JSON. Typed calls wrap the reply in
 * a bean, while the others hand back the raw JSONObject. Transport failures come out as
 * HttpRequestException and malformed bodies as JSONException.
 */
package com.tormedex.net;

import android.content.Context;
import android.os.Build;

import com.iss.httpclient.core.HttpRequestException;
import com.tormedex.bean.BookReadProgressBeanInfo;
import com.tormedex.bean.GeXinResBeanInfo;
import com.tormedex.bean.MakeUp230BeanInfo;
import com.tormedex.service.LoadParams;
import com.tormedex.utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 书城接口: 每个调用以 JSON POST 到 getBasicUrl() + 调用号
 */
public class ApiClient {
    private final Context context;

    private ApiClient(Context context) {
        // The application context is kept, so the client never holds an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns a new client on every call; nothing is cached between requests.
     */
    public static ApiClient getInstance(Context context) {
        return new ApiClient(context);
    }

    public MakeUp230BeanInfo requestMakeUp230(boolean firstStart, boolean noUserId) throws HttpRequestException, JSONException {
        JSONObject params = new JSONObject();
        params.put("firstStart", firstStart);
        params.put("noUserId", noUserId);
        return new MakeUp230BeanInfo().parseJSON(request("230", params));
    }

    public GeXinResBeanInfo requestGeXin(String clientId) throws HttpRequestException, JSONException {
        JSONObject params = new JSONObject();
        params.put("clientId", clientId);
        return new GeXinResBeanInfo().parseJSON(request("gexin", params));
    }

    /**
     * 书籍信息与目录
     */
    public JSONObject requestBookCatalog(String bookId) throws HttpRequestException, JSONException {
        return request("book", new JSONObject().put("bookId", bookId));
    }

    /**
     * 漫画章节的图片
     */
    public JSONObject requestComicChapter(String bookId, String chapterId, LoadParams params) throws HttpRequestException, JSONException {
        JSONObject json = new JSONObject().put("bookId", bookId).put("chapterId", chapterId);
        // loadType and extra are sent only when params is present; a null params sends just the
        // two ids.
        if (params != null) {
            json.put("loadType", params.type).put("extra", params.extra);
        }
        return request("chapter", json);
    }

    public void uploadReadProgress(String bookId, String chapterId, String time) throws HttpRequestException, JSONException {
        // The reply is read and parsed but discarded, so only transport or parse errors reach the
        // caller.
        request("progress/upload", new JSONObject().put("bookId", bookId).put("chapterId", chapterId).put("time", time));
    }

    public BookReadProgressBeanInfo getReadProgress(String type, String bookId, String chapterId, int offset) throws HttpRequestException, JSONException {
        JSONObject json = new JSONObject().put("type", type).put("bookId", bookId).put("chapterId", chapterId).put("offset", offset);
        return new BookReadProgressBeanInfo().parseJSON(request("progress", json));
    }

    public Map<String, String> getPublicParams() {
        Map<String, String> params = new HashMap<>();
        // userId is taken from SpUtils as stored; the os value joins the prefix and the SDK level,
        // e.g. API 28 gives "android28".
        params.put("userId", SpUtils.getInstance(context).getUserId());
        params.put("pkg", context.getPackageName());
        params.put("os", "android" + Build.VERSION.SDK_INT);
        return params;
    }

    private JSONObject request(String code, JSONObject params) throws HttpRequestException, JSONException {
        // The caller's params object is changed in place by adding pub, which replaces any pub it
        // already had.
        params.put("pub", new JSONObject(getPublicParams()));
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(ServerConfig.getBasicUrl() + code).openConnection();
            // Connecting waits up to 5 s and each read up to 10 s; a timeout surfaces as an
            // IOException and so as an HttpRequestException.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(params.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes, throws before the body is
            // read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new HttpRequestException("call " + code + " answered " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads in 4 KB chunks until read signals the end of the stream.
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            in.close();
            // The whole body is decoded as UTF-8; text that is not a JSON object throws
            // JSONException to the caller.
            return new JSONObject(body.toString("UTF-8"));
        } catch (IOException e) {
            // I/O failures from opening, writing or reading are wrapped, with the call code in the
            // message.
            throw new HttpRequestException("call " + code + " failed", e);
        } finally {
            // disconnect runs on success and on every failure path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
