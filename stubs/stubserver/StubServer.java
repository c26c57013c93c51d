/*
 * Stand-in for the app's two backend servers, which cannot be had here: the REST API that
 * HttpUtils calls and the socket server that MySocket speaks to. One small loopback program: JDK
 * HttpServer for the REST paths, Java-WebSocket's server for the socket protocol. It keeps state
 * and computes its answers from it (rooms, device codes, users, orders).
 *
 * It serves the pictures it hands out: the game's QR (a link for that game) at qr/map_TYPE.png and a
 * one-colour avatar for each signed-in user at avatar/ID.png. A room closes when its owner's TV
 * sends TVLogoutGame for it.
 *
 * Sign-in is a plain stand-in: GET /scan?code=&user_id=&nick_name= pushes the "login" message to
 * the TV that registered that device code, as a phone scanning the QR would.
 * Membership is billing: every user is "not a member"; nothing here pushes TVPaySuccess by itself.
 * Only test code may call markPaid.
 *
 * Run alone: mvn -q compile && mvn -q exec:java -Dexec.mainClass=stubserver.StubServer -Dexec.args="HTTP_PORT WS_PORT"
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {
    /** Game types as the app sends them, and the map path prefix each one plays. */
    private static final Map<String, Integer> MAP_GAME_TYPE = new LinkedHashMap<>();
    private static final Map<Integer, String> GAME_DESC = new HashMap<>();
    private static final Pattern QR_PATH = Pattern.compile("/qr/map_(\\d+)\\.png");
    private static final Pattern AVATAR_PATH = Pattern.compile("/avatar/(\\d+)\\.png");

    static {
        MAP_GAME_TYPE.put("/game/xuejing", 1);
        MAP_GAME_TYPE.put("/game/HomeSports/Map/XA/XA_Main", 2);
        MAP_GAME_TYPE.put("/game/all/StarterContent/Maps/Bellabex", 3);
        MAP_GAME_TYPE.put("/Game/HomeSports/Map/XA_night/XA_xin", 4);
        GAME_DESC.put(1, "雪山滑雪：沿着雪道一路向下，和好友比比谁更快。");
        GAME_DESC.put(2, "城墙骑行：骑行穿过古城，感受千年城墙，坡度不过5%。");
        GAME_DESC.put(3, "街区跑步：在城市街区里奔跑。");
        GAME_DESC.put(4, "夜游健走：夜色中漫步古城。");
    }

    /** A package on sale: prices in cents. */
    static final class Package {
        final int productType;
        final int months;
        final int price;
        final int savePrice;
        final String description;

        Package(int productType, int months, int price, int savePrice, String description) {
            this.productType = productType;
            this.months = months;
            this.price = price;
            this.savePrice = savePrice;
            this.description = description;
        }
    }

    static final class User {
        int id;
        String nickName = "";
        String avatar = "";
        int score;
        int wins;
        int days;
        String expireAt = "";
        boolean member;
    }

    static final class Room {
        String track;
        int ownerId;
        String address;
        int gameType;
    }

    private final List<Package> packages = new ArrayList<>();
    private final Map<Integer, User> users = new ConcurrentHashMap<>();
    private final Map<String, Room> rooms = new ConcurrentHashMap<>();
    private final Map<String, WebSocket> tvByCode = new ConcurrentHashMap<>();
    private final Map<WebSocket, Integer> userByTv = new ConcurrentHashMap<>();
    private final Map<Integer, List<JsonObject>> messages = new ConcurrentHashMap<>();
    private final List<String> orders = new ArrayList<>();
    private String weather = "晴";
    private int lowTemp = 12;
    private int highTemp = 24;
    private int nextCode = 100000;
    private int nextTrack = 1000;

    private final HttpServer http;
    private final Socket socket;
    private final Timer heart = new Timer("stub-heart", true);
    private final Gson gson = new Gson();

    public StubServer(int httpPort, int socketPort) throws IOException {
        packages.add(new Package(1, 1, 3000, 1000, "连续包月，随时取消"));
        packages.add(new Package(2, 3, 8000, 4000, "季度会员"));
        packages.add(new Package(3, 12, 26800, 21200, "年度会员，最划算"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/", this::handle);
        socket = new Socket(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                socketPort == 0 ? freePort() : socketPort));
        socket.setReuseAddr(true);
    }

    public void start() throws InterruptedException {
        http.start();
        socket.start();
        synchronized (socket) {
            while (!socket.started) {
                socket.wait();
            }
        }
        heart.schedule(new TimerTask() {
            @Override
            public void run() {
                sendHeart();
            }
        }, 20_000, 20_000);
    }

    public void stop() throws InterruptedException {
        heart.cancel();
        http.stop(0);
        socket.stop(1000);
    }

    /** The keep-alive: each TV answers it with a ping frame. */
    public void sendHeart() {
        socket.broadcast("heart");
    }

    public int pingsReceived() {
        return socket.pings.get();
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String socketUrl() {
        return "ws://127.0.0.1:" + socket.getAddress().getPort();
    }

    // ---- what tests may read or set (billing stays "not a member" otherwise) ----

    /** Test code only: makes the user a member for the months and pushes TVPaySuccess to the user's TV. */
    public void markPaid(int userId, int months) {
        User user = user(userId);
        user.member = true;
        user.expireAt = java.time.LocalDate.now().plusMonths(months).toString();
        JsonObject data = new JsonObject();
        data.addProperty("month", months);
        data.addProperty("expire_at", user.expireAt);
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "TVPaySuccess");
        msg.add("data", data);
        userByTv.forEach((tv, id) -> {
            if (id == userId) {
                tv.send(msg.toString());
            }
        });
    }

    /** Whether a TV has told the socket it is signed in as that user. */
    public boolean tvOnline(int userId) {
        return userByTv.containsValue(userId);
    }

    /** The socket messages of that type from that user, oldest first. */
    public List<JsonObject> messages(int userId, String type) {
        List<JsonObject> all = messages.getOrDefault(userId, new ArrayList<>());
        List<JsonObject> ofType = new ArrayList<>();
        synchronized (all) {
            for (JsonObject msg : all) {
                if (type.equals(msg.get("type").getAsString())) {
                    ofType.add(msg);
                }
            }
        }
        return ofType;
    }

    /** The last socket message of that type from that user, or null. */
    public JsonObject lastMessage(int userId, String type) {
        List<JsonObject> ofType = messages(userId, type);
        return ofType.isEmpty() ? null : ofType.get(ofType.size() - 1);
    }

    /** Test code: closes every room. */
    public void clearRooms() {
        rooms.clear();
    }

    public synchronized void setWeather(String wea, int low, int high) {
        weather = wea;
        lowTemp = low;
        highTemp = high;
    }

    public synchronized List<String> orders() {
        return new ArrayList<>(orders);
    }

    // ---- REST ----

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath();
        try {
            switch (path) {
                case "/v1/get_weather":
                    synchronized (this) {
                        JsonObject w = new JsonObject();
                        w.addProperty("wea", weather);
                        w.addProperty("tem1", String.valueOf(lowTemp));
                        w.addProperty("tem2", String.valueOf(highTemp));
                        reply(ex, 200, data(w));
                    }
                    break;
                case "/v2/user_expire_status":
                    reply(ex, 200, "{\"data\":" + user(intParam(q, "user_id")).member + "}");
                    break;
                case "/v2/tv_package":
                    reply(ex, 200, packagesJson());
                    break;
                case "/v2/tv_order_qr":
                    reply(ex, 200, order(intParam(q, "type"), intParam(q, "user_id")));
                    break;
                case "/v2/tv_map_desc": {
                    int type = intParam(q, "type");
                    JsonObject d = new JsonObject();
                    d.addProperty("desc", GAME_DESC.getOrDefault(type, ""));
                    d.addProperty("qr_url", apiUrl() + "qr/map_" + type + ".png");
                    reply(ex, GAME_DESC.containsKey(type) ? 200 : 404, data(d));
                    break;
                }
                case "/v2/tv_create_room":
                    reply(ex, 200, "{\"data\":\"" + createRoom(intParam(q, "user_id")).track + "\"}");
                    break;
                case "/v1/get_ip": {
                    Room room = rooms.get(q.getOrDefault("track", ""));
                    reply(ex, 200, room == null ? "" : room.address);
                    break;
                }
                case "/v2/online_user":
                case "/v2/my_order_game":
                    reply(ex, 200, data(gson.toJsonTree(roomRows(q.containsKey("game_type") ? intParam(q, "game_type") : 0))));
                    break;
                case "/v2/tv_quick_join": {
                    List<Map<String, String>> rows = roomRows(intParam(q, "game_type"));
                    if (rows.isEmpty()) {
                        reply(ex, 404, "no room");
                    } else {
                        reply(ex, 200, data(gson.toJsonTree(rows.get(0))));
                    }
                    break;
                }
                case "/scan":
                    reply(ex, scan(q) ? 200 : 404, "");
                    break;
                default: {
                    Matcher qr = QR_PATH.matcher(path);
                    Matcher avatar = AVATAR_PATH.matcher(path);
                    if (qr.matches() && GAME_DESC.containsKey(Integer.parseInt(qr.group(1)))) {
                        png(ex, qrImage(apiUrl() + "map?type=" + qr.group(1)));
                    } else if (avatar.matches() && users.containsKey(Integer.parseInt(avatar.group(1)))) {
                        png(ex, avatarImage(Integer.parseInt(avatar.group(1))));
                    } else {
                        reply(ex, 404, "");
                    }
                }
            }
        } catch (NumberFormatException e) {
            reply(ex, 400, e.getMessage());
        }
    }

    private synchronized String order(int type, int userId) {
        orders.add(type + ":" + userId);
        return apiUrl() + "pay?order=" + orders.size() + "&type=" + type + "&user_id=" + userId;
    }

    private String packagesJson() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Package p : packages) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("product_type", p.productType);
            row.put("price", p.price);
            row.put("save_price", p.savePrice);
            row.put("month_price", p.price / p.months);
            row.put("description", p.description);
            list.add(row);
        }
        JsonObject d = new JsonObject();
        d.add("list", gson.toJsonTree(list));
        return data(d);
    }

    private synchronized Room createRoom(int userId) {
        Room room = new Room();
        room.track = String.valueOf(nextTrack++);
        room.ownerId = userId;
        room.address = "127.0.0.1:" + (7000 + Integer.parseInt(room.track) % 1000);
        rooms.put(room.track, room);
        return room;
    }

    /** Rooms of the game type, and rooms whose game is not known yet; type 0: all rooms. */
    private List<Map<String, String>> roomRows(int gameType) {
        List<Map<String, String>> rows = new ArrayList<>();
        rooms.values().stream().sorted((a, b) -> a.track.compareTo(b.track)).forEach(room -> {
            if (gameType == 0 || room.gameType == 0 || room.gameType == gameType) {
                Map<String, String> row = new LinkedHashMap<>();
                row.put("track", room.track);
                row.put("nick_name", user(room.ownerId).nickName);
                row.put("ip", room.address);
                rows.add(row);
            }
        });
        return rows;
    }

    private boolean scan(Map<String, String> q) {
        WebSocket tv = tvByCode.get(q.getOrDefault("code", ""));
        if (tv == null || !tv.isOpen()) {
            return false;
        }
        User user = user(intParam(q, "user_id"));
        if (q.containsKey("nick_name")) {
            user.nickName = q.get("nick_name");
        }
        user.avatar = apiUrl() + "avatar/" + user.id + ".png";
        user.days++;
        userByTv.put(tv, user.id);
        JsonObject d = new JsonObject();
        d.addProperty("user_id", user.id);
        d.addProperty("nick_name", user.nickName);
        d.addProperty("avatar", user.avatar);
        d.addProperty("hanzhu", user.score);
        d.addProperty("success", user.wins);
        d.addProperty("day", user.days);
        d.addProperty("expire_at", user.expireAt);
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "login");
        msg.add("data", d);
        tv.send(msg.toString());
        return true;
    }

    private User user(int id) {
        return users.computeIfAbsent(id, k -> {
            User u = new User();
            u.id = k;
            u.nickName = "用户" + k;
            return u;
        });
    }

    // ---- socket ----

    private final class Socket extends WebSocketServer {
        boolean started;
        final java.util.concurrent.atomic.AtomicInteger pings = new java.util.concurrent.atomic.AtomicInteger();

        Socket(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            synchronized (this) {
                started = true;
                notifyAll();
            }
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            conn.send("{\"type\":\"connect\"}");
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            JsonObject msg;
            try {
                msg = JsonParser.parseString(message).getAsJsonObject();
            } catch (RuntimeException notJson) {
                gameCommand(message);
                return;
            }
            String type = msg.has("type") ? msg.get("type").getAsString() : "";
            if ("TVRequestCode".equals(type)) {
                String code;
                synchronized (StubServer.this) {
                    code = String.valueOf(nextCode++);
                }
                tvByCode.put(code, conn);
                conn.send("{\"type\":\"TVRequestCode\",\"data\":\"" + code + "\"}");
            } else if ("TVCreated".equals(type)) {
                tvByCode.put(msg.get("code").getAsString(), conn);
                if (msg.has("user_id")) {
                    userByTv.put(conn, msg.get("user_id").getAsInt());
                }
            } else if (msg.has("user_id")) {
                if ("TVLogoutGame".equals(type) && msg.has("track")) {
                    int userId = msg.get("user_id").getAsInt();
                    rooms.computeIfPresent(msg.get("track").getAsString(), (track, room) -> room.ownerId == userId ? null : room);
                }
                List<JsonObject> all = messages.computeIfAbsent(msg.get("user_id").getAsInt(),
                        k -> java.util.Collections.synchronizedList(new ArrayList<>()));
                all.add(msg);
            }
        }

        @Override
        public void onWebsocketPing(WebSocket conn, org.java_websocket.framing.Framedata f) {
            pings.incrementAndGet();
            super.onWebsocketPing(conn, f);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            userByTv.remove(conn);
            tvByCode.values().remove(conn);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                synchronized (this) {
                    started = true;
                    notifyAll();
                }
            }
        }
    }

    /** The raw command a TV sends when it launches a game: "MAP?listen -uid=U -track=T" records the room's game. */
    private void gameCommand(String command) {
        Matcher m = Pattern.compile("^(\\S+)\\?listen .*-track=(\\d+)").matcher(command);
        if (m.find() && rooms.containsKey(m.group(2))) {
            rooms.get(m.group(2)).gameType = MAP_GAME_TYPE.getOrDefault(m.group(1), 0);
        }
    }

    // ---- helpers ----

    private static String data(com.google.gson.JsonElement d) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.add("data", d);
        return o.toString();
    }

    /** The QR of the text, black on white. */
    private static BufferedImage qrImage(String text) {
        BitMatrix bits;
        try {
            bits = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        BufferedImage image = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < bits.getHeight(); y++) {
            for (int x = 0; x < bits.getWidth(); x++) {
                image.setRGB(x, y, bits.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return image;
    }

    /** A plain square in a colour of the user's own. */
    private static BufferedImage avatarImage(int userId) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((userId * 0.13f) % 1f, 0.5f, 0.85f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        return image;
    }

    private static void png(HttpExchange ex, BufferedImage image) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        send(ex, 200, "image/png", bytes.toByteArray());
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static int intParam(Map<String, String> q, String name) {
        return Integer.parseInt(q.getOrDefault(name, "0"));
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Integer.parseInt(args[1]) : 2346);
        server.start();
        System.out.println("REST   " + server.apiUrl());
        System.out.println("socket " + server.socketUrl());
        Thread.currentThread().join();
    }
}
