package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the maker's book server, which can't be had here: a small HTTP server on
 * 127.0.0.1 that picks its own port. It answers ApiClient's calls (230, gexin, book, chapter,
 * progress, progress/upload) from its data file books.json and the state it keeps (registered
 * users, push client ids, uploaded read progress), and draws the PNGs it serves: one solid
 * colour each, at the size the data gives.
 */
public class BookServer {
    private static final String DOWN_SHELF = "7";
    private final HttpServer http;
    private final JSONObject data;
    private final String base;
    // the splash task runs from an hour before the server started
    private final long splashBegin = System.currentTimeMillis() - 3600000L;
    private int nextUserId = 1000;
    private final Map<String, String> clientIds = new HashMap<>();
    private final Map<String, String> progress = new HashMap<>();
    // a slow server answers each call this many milliseconds late
    private volatile long delay;

    private BookServer() throws IOException, JSONException {
        InputStream in = BookServer.class.getResourceAsStream("books.json");
        data = new JSONObject(new String(readAll(in), "UTF-8"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    public static BookServer start() throws IOException, JSONException {
        BookServer server = new BookServer();
        server.http.start();
        return server;
    }

    public String url() {
        return base;
    }

    public void setDelay(long millis) {
        delay = millis;
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath().substring(1);
        try {
            Thread.sleep(delay);
            if (path.equals("img")) {
                Map<String, String> q = query(uri);
                send(exchange, 200, "image/png", png(Integer.parseInt(q.get("w")), Integer.parseInt(q.get("h")), q.get("c")));
            } else if (path.startsWith("page/") || path.startsWith("ad/")) {
                String html = "<html><body><h1>" + path + "</h1></body></html>";
                send(exchange, 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
            } else {
                JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), "UTF-8"));
                JSONObject reply = answer(path, request);
                if (reply == null) {
                    send(exchange, 404, "text/plain", "unknown call".getBytes("UTF-8"));
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes("UTF-8"));
                }
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private synchronized JSONObject answer(String call, JSONObject request) throws JSONException {
        JSONObject pub = request.optJSONObject("pub");
        String userId = pub == null ? "" : pub.optString("userId");
        switch (call) {
            case "230":
                return makeUp230(request, userId);
            case "gexin":
                clientIds.put(userId, request.optString("clientId"));
                return status("0");
            case "book":
                return book(request.optString("bookId"));
            case "chapter":
                return chapter(request.optString("bookId"), request.optString("chapterId"));
            case "progress/upload":
                progress.put(userId + "/" + request.optString("bookId"), request.optString("chapterId"));
                return status("0");
            case "progress":
                return readProgress(userId, request.optString("bookId"), request.optString("chapterId"));
            default:
                return null;
        }
    }

    private JSONObject makeUp230(JSONObject request, String userId) throws JSONException {
        JSONObject reply = status("0");
        if (userId.isEmpty()) {
            reply.put("register", new JSONObject().put("userId", "u" + (nextUserId++)));
        }

        JSONObject splash = data.getJSONObject("splash");
        JSONObject action = new JSONObject(splash.getJSONObject("action").toString());
        if (action.has("url")) {
            action.put("url", base + action.getString("url"));
        }
        JSONObject logo = new JSONObject()
                .put("beginTime", String.valueOf(splashBegin))
                .put("endTime", String.valueOf(splashBegin + splash.getLong("hours") * 3600000L))
                .put("url", imageUrl(splash.getInt("width"), splash.getInt("height"), splash.getString("color"), "splash"))
                .put("action", action.toString())
                .put("severIp", base);
        JSONObject pages = data.getJSONObject("pages");
        Iterator<String> keys = pages.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            logo.put(key, base + pages.getString(key));
        }
        reply.put("logo", logo);

        if (request.optBoolean("firstStart")) {
            JSONArray builtin = data.getJSONArray("builtin");
            JSONArray books = new JSONArray();
            for (int i = 0; i < builtin.length(); i++) {
                JSONObject book = findBook(builtin.getString(i));
                books.put(bookInfo(book).put("firstChapterId", book.getJSONArray("chapters").getJSONObject(0).getString("id")));
            }
            reply.put("build", new JSONObject().put("status", 0).put("buildJson", books.toString()));
        }
        return reply;
    }

    private JSONObject book(String bookId) throws JSONException {
        JSONObject book = findBook(bookId);
        if (book == null) {
            return status("1").put("msg", "no such book");
        }
        JSONArray catalogs = new JSONArray();
        JSONArray chapters = book.getJSONArray("chapters");
        for (int i = 0; i < chapters.length(); i++) {
            JSONObject c = chapters.getJSONObject(i);
            catalogs.put(new JSONObject().put("id", c.getString("id")).put("name", c.getString("name")));
        }
        return status("0").put("book", bookInfo(book)).put("catalogs", catalogs);
    }

    private JSONObject chapter(String bookId, String chapterId) throws JSONException {
        JSONObject book = findBook(bookId);
        if (book == null) {
            return status("1").put("msg", "no such book");
        }
        if (book.optBoolean("offShelf")) {
            return status(DOWN_SHELF);
        }
        JSONArray chapters = book.getJSONArray("chapters");
        JSONArray palette = data.getJSONArray("palette");
        for (int i = 0; i < chapters.length(); i++) {
            JSONObject c = chapters.getJSONObject(i);
            if (!c.getString("id").equals(chapterId)) {
                continue;
            }
            JSONObject reply = status("0").put("chapterName", c.getString("name"));
            if (i > 0) {
                reply.put("preChapterId", chapters.getJSONObject(i - 1).getString("id"));
                reply.put("preChapterName", chapters.getJSONObject(i - 1).getString("name"));
            }
            if (i < chapters.length() - 1) {
                reply.put("nextChapterId", chapters.getJSONObject(i + 1).getString("id"));
                reply.put("nextChapterName", chapters.getJSONObject(i + 1).getString("name"));
            }
            JSONArray pics = new JSONArray();
            for (int p = 0; p < c.getInt("pages"); p++) {
                String color = palette.getString((i * c.getInt("pages") + p) % palette.length());
                pics.put(new JSONObject()
                        .put("url", imageUrl(c.getInt("width"), c.getInt("height"), color, chapterId + "_" + p))
                        .put("width", c.getInt("width"))
                        .put("height", c.getInt("height")));
            }
            return reply.put("pics", pics);
        }
        return status("1").put("msg", "no such chapter");
    }

    private JSONObject readProgress(String userId, String bookId, String chapterId) throws JSONException {
        JSONObject reply = status("0");
        String stored = progress.get(userId + "/" + bookId);
        if (stored != null && !stored.equals(chapterId)) {
            JSONObject book = findBook(bookId);
            JSONArray chapters = book.getJSONArray("chapters");
            String name = stored;
            for (int i = 0; i < chapters.length(); i++) {
                if (chapters.getJSONObject(i).getString("id").equals(stored)) {
                    name = chapters.getJSONObject(i).getString("name");
                }
            }
            reply.put("bookId", bookId).put("chapterId", stored).put("tips", new JSONArray().put("Cloud progress: " + name));
        }
        return reply;
    }

    private JSONObject findBook(String bookId) throws JSONException {
        JSONArray books = data.getJSONArray("books");
        for (int i = 0; i < books.length(); i++) {
            if (books.getJSONObject(i).getString("bookId").equals(bookId)) {
                return books.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject bookInfo(JSONObject book) throws JSONException {
        return new JSONObject()
                .put("bookId", book.getString("bookId"))
                .put("bookName", book.getString("bookName"))
                .put("format", book.getInt("format"))
                .put("direction", book.getInt("direction"))
                .put("coverUrl", imageUrl(60, 80, data.getJSONArray("palette").getString(0), "cover_" + book.getString("bookId")));
    }

    private String imageUrl(int width, int height, String color, String key) {
        return base + "img?w=" + width + "&h=" + height + "&c=" + color + "&k=" + key;
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("pub", new JSONObject().put("status", status));
    }

    private static byte[] png(int width, int height, String color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Integer.parseInt(color, 16)).getRGB();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> map = new HashMap<>();
        for (String pair : uri.getRawQuery().split("&")) {
            int eq = pair.indexOf('=');
            map.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return map;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
