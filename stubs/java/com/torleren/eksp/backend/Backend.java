// Stands in for the app's HTTP backend (the //app/*.ashx pages on its *.example hosts): a small in-memory server on 127.0.0.1.
package com.torleren.eksp.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The app keeps its URLs; settings point them here: {@link #start()} sets http.proxyHost/http.proxyPort (xUtils'
 * HttpURLConnection, and HttpClientUtil through the default ProxySelector) and https.proxyHost/https.proxyPort to a
 * CONNECT relay in front of an HTTPS listener whose self-signed key (stubs/backend.p12) is also the trust store
 * named by javax.net.ssl.trustStore.
 * <p>
 * A request is served by the endpoint registered under its last path segment less ".ashx", whatever the host:
 * http://any.example//app/UserLogin.ashx goes to {@code on("UserLogin", ...)}. Each area registers its endpoints in
 * {@code <Area>Api.register(Backend)}, called by one line in the constructor; its state lives in its Api object
 * ({@link #keep}, {@link #api}), its start data in stubs/data/&lt;area&gt;.json ({@link #data}).
 */
public class Backend {
    static final File DIR = new File(System.getProperty("backend.dir", "stubs"));
    static final String STORE = "backend.p12", PASSWORD = "backend";
    static final Gson GSON = new Gson();
    private static final String[] PROPERTIES = {"http.proxyHost", "http.proxyPort", "https.proxyHost",
            "https.proxyPort", "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword",
            "javax.net.ssl.trustStoreType"};
    /** The fields of a user the app reads besides id and phone. */
    private static final String[] FIELDS = {"nickname", "headimg", "sex", "truename", "birthday", "email",
            "detailaddress", "remarks", "cardid", "macaddress", "medicine"};

    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Map<Class<?>, Object> apis = new HashMap<>();
    private final Map<String, JsonObject> data = new HashMap<>();
    /** Accounts by user id; each is the JSON the app reads as its UserInfo (id, phone, nickname, ...). */
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** Uploaded head images by their file name. */
    public final Map<String, byte[]> headImages = new HashMap<>();
    private int nextUserId = 1;

    private HttpServer http;
    private HttpsServer https;
    private ServerSocket relay;
    private ExecutorService pool;

    public Backend() {
        SyncApi.register(this);
        ShopApi.register(this);
        HealthApi.register(this);
        DoctorApi.register(this);
        BoxApi.register(this);
        AccountApi.register(this);
        CircleApi.register(this);
        StartApi.register(this);
    }

    /** Starts the server, its HTTPS listener and CONNECT relay on free ports of 127.0.0.1 and sets the settings. */
    public static Backend start() {
        try {
            Backend b = new Backend();
            b.listen(0);
            return b;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts it alone: java -cp ... com.torleren.eksp.backend.Backend [port] */
    public static void main(String[] args) throws Exception {
        Backend b = new Backend();
        b.listen(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend: http proxy 127.0.0.1:" + b.http.getAddress().getPort()
                + ", https proxy (CONNECT) 127.0.0.1:" + b.relay.getLocalPort());
    }

    private void listen(int port) throws Exception {
        InetAddress local = InetAddress.getLoopbackAddress();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(local, port), 50);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();

        File store = new File(DIR, STORE).getAbsoluteFile();
        // set before any TLS use: the platform reads its default trust store once
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(local, 0), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.setExecutor(pool);
        https.start();

        relay = new ServerSocket(0, 50, local);
        pool.execute(this::relay);

        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(relay.getLocalPort()));
    }

    /** Stops the listeners and clears the settings. */
    public void stop() {
        http.stop(0);
        https.stop(0);
        try {
            relay.close();
        } catch (Exception ignored) {
        }
        pool.shutdownNow();
        for (String p : PROPERTIES) {
            System.clearProperty(p);
        }
    }

    /** Registers an endpoint by the last path segment without ".ashx", case as the app writes it. */
    public void on(String name, Endpoint e) {
        endpoints.put(name, e);
    }

    /** Keeps an area's Api object (its state) for {@link #api}. */
    public synchronized <T> T keep(T api) {
        apis.put(api.getClass(), api);
        return api;
    }

    public synchronized <T> T api(Class<T> type) {
        return type.cast(apis.get(type));
    }

    /** stubs/data/&lt;area&gt;.json, read once; an empty object when there is no such file. */
    public synchronized JsonObject data(String area) {
        JsonObject o = data.get(area);
        if (o == null) {
            File f = new File(new File(DIR, "data"), area + ".json");
            o = new JsonObject();
            if (f.exists()) {
                try (InputStreamReader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
                    o = JsonParser.parseReader(r).getAsJsonObject();
                } catch (Exception e) {
                    throw new IllegalStateException(f + ": " + e, e);
                }
            }
            data.put(area, o);
        }
        return o;
    }

    public synchronized JsonObject user(String userId) {
        return users.get(userId);
    }

    public synchronized JsonObject userByPhone(String phone) {
        for (JsonObject u : users.values()) {
            if (text(u, "phone").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    /** A new account with the next id and this phone, every other field the app reads empty. */
    public synchronized JsonObject addUser(String phone) {
        JsonObject u = new JsonObject();
        String id = String.valueOf(nextUserId++);
        u.addProperty("id", id);
        u.addProperty("phone", phone);
        for (String f : FIELDS) {
            u.addProperty(f, "");
        }
        users.put(id, u);
        return u;
    }

    /** Keeps the user's new head image and serves it back under its own name; its path on the host. */
    synchronized String headImage(JsonObject u, byte[] img, String suffix) {
        String name = text(u, "id") + "_" + (headImages.size() + 1) + "." + suffix;
        headImages.put(name, img);
        on(name, r -> img);
        u.addProperty("headimg", "http://app-server.example//upload/head/" + name);
        return "upload/head/" + name;
    }

    /** Serves each picture a data file names (".../name.png") as a plain placeholder: one solid colour, by name. */
    void pictures(JsonObject data) {
        Matcher m = Pattern.compile("/(\\w+\\.png)").matcher(data.toString());
        while (m.find()) {
            String name = m.group(1);
            on(name, r -> picture(name));
        }
    }

    private static byte[] picture(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int i = 0; i < 64 * 64; i++) {
            img.setRGB(i % 64, i / 64, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** {"status":"1","isok":"1","info":[...]}: info as given when a collection, else a list of the one item (none for null). */
    public static Map<String, Object> ok(Object info) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "1");
        m.put("isok", "1");
        m.put("info", info instanceof Collection ? info
                : info == null ? new ArrayList<>() : Collections.singletonList(info));
        return m;
    }

    /** {"status":"0","isok":"0","msg":msg,"info":[]} */
    public static Map<String, Object> fail(String msg) {
        Map<String, Object> m = ok(null);
        m.put("status", "0");
        m.put("isok", "0");
        m.put("msg", msg);
        return m;
    }

    /** ok with (a copy of) the rows, or fail(msg) when there are none (the callers clear their lists on that). */
    static Map<String, Object> rows(List<?> rows, String msg) {
        return rows.isEmpty() ? fail(msg) : ok(new ArrayList<>(rows));
    }

    /** One page of the rows, highest key first: those below minid (none or empty: from the top), size at most. */
    static List<JsonObject> page(List<JsonObject> rows, String key, String minid, int size) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows) {
            if (minid == null || minid.isEmpty() || number(text(o, key)) < number(minid)) {
                out.add(o);
            }
        }
        out.sort((a, b) -> Long.compare(number(text(b, key)), number(text(a, key))));
        return new ArrayList<>(out.subList(0, Math.min(size, out.size())));
    }

    /** The objects of a data file's array. */
    static List<JsonObject> list(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The row with this id, or null. */
    static JsonObject find(List<JsonObject> rows, String id) {
        for (JsonObject o : rows) {
            if (text(o, "id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** A field as text, "" when absent. */
    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A whole number, 0 when it is none. */
    static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (name.endsWith(".ashx")) {
                name = name.substring(0, name.length() - 5);
            }
            Endpoint e = endpoints.get(name);
            int status = HttpURLConnection.HTTP_OK;
            Object answer;
            if (e == null) {
                status = HttpURLConnection.HTTP_NOT_FOUND;
                answer = "no endpoint " + name;
            } else {
                try {
                    answer = e.serve(new Request(ex));
                } catch (Exception failure) {
                    failure.printStackTrace();
                    status = HttpURLConnection.HTTP_INTERNAL_ERROR;
                    answer = String.valueOf(failure);
                }
            }
            byte[] out;
            String type = "application/json; charset=utf-8";
            if (answer instanceof byte[]) {
                out = (byte[]) answer;
                type = "application/octet-stream";
            } else {
                out = (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** CONNECT host:443 -> a tunnel to the HTTPS listener. */
    private void relay() {
        while (!relay.isClosed()) {
            try {
                Socket client = relay.accept();
                pool.execute(() -> tunnel(client));
            } catch (Exception e) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket c = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int ch = in.read();
                if (ch < 0) {
                    return;
                }
                head.append((char) ch);
            }
            OutputStream out = c.getOutputStream();
            if (!head.toString().startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            pool.execute(() -> pipe(server, c));
            pipe(c, server);
        } catch (Exception ignored) {
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (Exception ignored) {
        }
    }
}
