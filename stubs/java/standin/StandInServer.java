/*
 * A plain stand-in for the game's server (game.example), the SDK's server (sdk.example) and the
 * CDN (cdn.example): a game's server isn't rebuilt. Tests and the start launcher run it over TLS on
 * 127.0.0.1:443 (system property standin.port), with the key store named by
 * javax.net.ssl.trustStore; stubs/hosts points the host names here. Each answer is computed from
 * the request and the small data below. Read at each request:
 *   standin.engine      "quick" makes api.php answer the WebView engine, else "egret";
 *   standin.tpOpen      init's tpOpen, default "1";
 *   standin.payChannels init's fuQianList, comma separated, default "1,2" ("" for none);
 *   standin.third       init's third-party account channels, comma separated, default "fb".
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    public static final String APP_ID = "team7";
    public static final String APP_KEY = "5a1e7c9b3d2f4860";
    public static final String GAME_API = "https://game.example/game/index.html";

    /** Pay channel numbers (fuQianList values, pt_<n>.png). */
    public static final int GOOLE_PLAY = 1;
    public static final int THIRD_PARTY = 2;

    /** Type of the daily notifications (NotificationHelp.PF_PUSH_LOCAL_TYPE_ID). */
    public static final String NOTIFICATION_TYPE = "10000001";

    private static final long TOKEN_LIFE_SECONDS = 30L * 24 * 60 * 60;

    private static final String[][] GOODS = {
            {"gem_60", "0.99", "USD"},
            {"gem_300", "4.99", "USD"},
            {"gem_980", "14.99", "USD"},
    };

    /** id, type, condition (hour), title, content. */
    private static final String[][] NOTIFICATIONS = {
            {"1", NOTIFICATION_TYPE, "12", "Energy full", "Your energy is full again. Come back and play!"},
            {"2", NOTIFICATION_TYPE, "20", "Evening boss", "The evening boss has appeared."},
    };

    private static final class User {
        String userId;
        String loginName;
        String email;
        String password;
        String token;
        long tokenExpire;
        Map<String, String> role;
    }

    private static final class Order {
        String orderId;
        String goodsId;
        double price;
        String unit;
        String payChannel;
        boolean paid;
    }

    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, Order> orders = new LinkedHashMap<>();
    private static final Map<String, String> resetCodes = new HashMap<>();
    private static final Map<String, String> resetTokens = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static int nextUserId = 100001;
    private static int nextOrderId = 1;

    private static HttpsServer server;

    private StandInServer() {
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in server on https://127.0.0.1:" + port());
        Thread.currentThread().join();
    }

    /** Starts the server once; returns quietly when it runs already (here or in another loader). */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                store.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(
                    new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port()), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", StandInServer::handle);
            s.start();
            server = s;
        } catch (BindException e) {
            // the port is taken: a server started earlier (e.g. by another class loader) serves it
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server could not start", e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static int port() {
        return Integer.getInteger("standin.port", 443);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            if (host.equals("game.example") && path.equals("/server/login/games/team7/api.php")) {
                send(ex, 200, "application/json", gameApi(p).toString().getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("sdk.example") && path.equals("/order/reqthirdpayment")) {
                send(ex, 200, "text/html; charset=utf-8", thirdPaymentPage(p).getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("sdk.example") && (path.equals("/pay/success") || path.equals("/pay/fail"))) {
                send(ex, 200, "text/html; charset=utf-8", payResultPage(path, p).getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("sdk.example") && (path.startsWith("/user/") || path.startsWith("/order/"))) {
                JsonObject answer = sdk(path, p);
                if (answer == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else if (host.equals("cdn.example") && path.matches("/pt_\\d+\\.png")
                    && channelColour(path) != null) {
                send(ex, 200, "image/png", png(channelColour(path)));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- game server

    private static JsonObject gameApi(Map<String, String> p) {
        JsonObject o = new JsonObject();
        if (isEmpty(p.get("lan"))) {
            o.addProperty("err", 1);
            o.addProperty("errmsg", "Missing language (lan).");
            return o;
        }
        o.addProperty("gameapi", GAME_API);
        o.addProperty("gameid", APP_ID);
        o.addProperty("gamekey", APP_KEY);
        o.addProperty("gameengine", "quick".equals(System.getProperty("standin.engine")) ? "quick" : "egret");
        return o;
    }

    // ---- SDK server

    private static JsonObject sdk(String path, Map<String, String> p) {
        if (!APP_ID.equals(p.get("appid"))) {
            return error("Unknown app.");
        }
        switch (path) {
            case "/user/init":
                return init(p);
            case "/user/quickreg":
                return quickRegister();
            case "/user/reg":
                return register(p);
            case "/user/login":
                return login(p);
            case "/user/quicklogin":
                return quickLogin(p);
            case "/user/bind":
                return bind(p);
            case "/user/mofpwd":
                return modifyPassword(p);
            case "/user/sendcode":
                return sendCode(p);
            case "/user/confirmcode":
                return confirmCode(p);
            case "/user/resetpwd":
                return resetPassword(p);
            case "/user/extdata":
                return extData(p);
            case "/user/localnotificationbyid":
                return notificationById(p);
            case "/user/localnotificationbytype":
                return notificationsByType(p);
            case "/order/regorder":
                return registerOrder(p);
            case "/order/confirmorder":
                return confirmOrder(p);
            default:
                return null;
        }
    }

    private static JsonObject init(Map<String, String> p) {
        if (!APP_KEY.equals(p.get("appkey"))) {
            return error("Wrong app key.");
        }
        JsonObject o = ok();
        o.addProperty("facebookAppId", "100000000000001");
        JsonArray third = new JsonArray();
        for (String channel : System.getProperty("standin.third", "fb").split(",")) {
            if (!channel.trim().isEmpty()) {
                JsonObject t = new JsonObject();
                t.addProperty("channel", channel.trim());
                third.add(t);
            }
        }
        o.add("third", third);
        o.addProperty("assativeOpen", 1);
        JsonArray channels = new JsonArray();
        for (String n : System.getProperty("standin.payChannels", GOOLE_PLAY + "," + THIRD_PARTY).split(",")) {
            if (!n.trim().isEmpty()) {
                channels.add(Integer.parseInt(n.trim()));
            }
        }
        o.add("fuQianList", channels);
        o.addProperty("tpOpen", Integer.parseInt(System.getProperty("standin.tpOpen", "1")));
        o.addProperty("supportMail", "support@game.example");
        o.addProperty("website", "https://game.example/community");
        o.addProperty("storeStatus", 1);
        return o;
    }

    private static JsonObject quickRegister() {
        User u = newUser();
        u.loginName = "guest" + u.userId;
        return user(u);
    }

    private static JsonObject register(Map<String, String> p) {
        String email = p.get("email");
        if (isEmpty(email) || isEmpty(p.get("password"))) {
            return error("Email and password are required.");
        }
        if (byEmail(email) != null) {
            return error("This email is already registered.");
        }
        User u = newUser();
        u.loginName = email;
        u.email = email;
        u.password = p.get("password");
        return user(u);
    }

    private static JsonObject login(Map<String, String> p) {
        User u = byEmail(p.get("email"));
        if (u == null || !u.password.equals(p.get("password"))) {
            return error("Wrong email or password.");
        }
        return user(u);
    }

    private static JsonObject quickLogin(Map<String, String> p) {
        User u = byToken(p);
        return u == null ? error("Login expired, please log in again.") : user(u);
    }

    private static JsonObject bind(Map<String, String> p) {
        User u = byToken(p);
        if (u == null) {
            return error("Login expired, please log in again.");
        }
        String email = p.get("email");
        if (isEmpty(email) || isEmpty(p.get("password"))) {
            return error("Email and password are required.");
        }
        if (u.email != null) {
            return error("This account is already bound.");
        }
        if (byEmail(email) != null) {
            return error("This email is already registered.");
        }
        u.email = email;
        u.password = p.get("password");
        return user(u);
    }

    private static JsonObject modifyPassword(Map<String, String> p) {
        User u = byToken(p);
        if (u == null) {
            return error("Login expired, please log in again.");
        }
        if (u.password == null || !u.password.equals(p.get("oldPassword"))) {
            return error("The old password is wrong.");
        }
        if (isEmpty(p.get("newPassword"))) {
            return error("The new password is empty.");
        }
        u.password = p.get("newPassword");
        return user(u);
    }

    private static JsonObject sendCode(Map<String, String> p) {
        String email = p.get("email");
        if (byEmail(email) == null) {
            return error("No account has this email.");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        resetCodes.put(email, code);
        // stands in for the mail to the user
        System.out.println("[stand-in mail] to " + email + ": your verification code is " + code);
        return ok();
    }

    private static JsonObject confirmCode(Map<String, String> p) {
        String email = p.get("email");
        String code = resetCodes.get(email);
        if (code == null || !code.equals(p.get("code"))) {
            return error("Wrong verification code.");
        }
        resetCodes.remove(email);
        String token = newToken();
        resetTokens.put(email, token);
        JsonObject o = ok();
        o.addProperty("resetPwdToken", token);
        return o;
    }

    private static JsonObject resetPassword(Map<String, String> p) {
        String email = p.get("email");
        String token = resetTokens.get(email);
        User u = byEmail(email);
        if (u == null || token == null || !token.equals(p.get("resetPwdToken"))) {
            return error("The reset link has expired, please ask for a new code.");
        }
        if (isEmpty(p.get("newPassword"))) {
            return error("The new password is empty.");
        }
        resetTokens.remove(email);
        u.password = p.get("newPassword");
        return user(u);
    }

    private static JsonObject extData(Map<String, String> p) {
        User u = users.get(p.get("userId"));
        if (u == null) {
            return error("Unknown user.");
        }
        u.role = new HashMap<>();
        for (String k : new String[]{"roleId", "roleName", "zoneId", "zoneName", "level", "vipLevel"}) {
            u.role.put(k, p.get(k));
        }
        return ok();
    }

    private static JsonObject notificationById(Map<String, String> p) {
        for (String[] n : NOTIFICATIONS) {
            if (n[0].equals(p.get("id"))) {
                JsonObject data = new JsonObject();
                data.addProperty("title", n[3]);
                data.addProperty("content", n[4]);
                JsonObject o = ok();
                o.add("data", data);
                return o;
            }
        }
        return error("Unknown notification.");
    }

    private static JsonObject notificationsByType(Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (String[] n : NOTIFICATIONS) {
            if (n[1].equals(p.get("type"))) {
                JsonObject t = new JsonObject();
                t.addProperty("condition", Integer.parseInt(n[2]));
                t.addProperty("title", n[3]);
                t.addProperty("content", n[4]);
                list.add(t);
            }
        }
        JsonObject o = ok();
        o.add("list", list);
        return o;
    }

    private static JsonObject registerOrder(Map<String, String> p) {
        User u = byToken(p);
        if (u == null) {
            return error("Login expired, please log in again.");
        }
        Order order = newOrder(p.get("goodsId"), p.get("payChannel"));
        return order == null ? error("Unknown goods.") : order(order);
    }

    private static JsonObject confirmOrder(Map<String, String> p) {
        Order order = orders.get(p.get("orderId"));
        if (order == null) {
            return error("Unknown order.");
        }
        if (order.paid) {
            return error("This order is already paid.");
        }
        order.paid = true;
        return order(order);
    }

    // ---- third-party payment pages

    private static String thirdPaymentPage(Map<String, String> p) {
        String fail = "https://sdk.example/pay/fail";
        User u = byToken(p);
        String message = null;
        Order order = null;
        if (!APP_ID.equals(p.get("appid"))) {
            message = "Unknown app.";
        } else if (u == null) {
            message = "Login expired, please log in again.";
        } else {
            order = newOrder(p.get("productId"), p.get("payChannel"));
            if (order == null) {
                message = "Unknown goods.";
            }
        }
        if (order == null) {
            return page("Payment", "<p>" + message + "</p><p><a href=\"" + fail + "\">Back</a></p>");
        }
        String q = "?orderId=" + order.orderId;
        return page("Payment", "<p>Order " + order.orderId + ": " + order.goodsId + ", " + order.price + " "
                + order.unit + "</p><p><a href=\"https://sdk.example/pay/success" + q + "\">Pay</a></p>"
                + "<p><a href=\"" + fail + q + "\">Cancel</a></p>");
    }

    private static String payResultPage(String path, Map<String, String> p) {
        Order order = orders.get(p.get("orderId"));
        if (path.equals("/pay/success") && order != null && !order.paid) {
            order.paid = true;
            return page("Payment", "<p>Payment done.</p>");
        }
        return page("Payment", "<p>Payment failed.</p>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
    }

    // ---- CDN

    private static Color channelColour(String path) {
        int channel = Integer.parseInt(path.replaceAll("\\D", ""));
        if (channel == GOOLE_PLAY) {
            return new Color(0x34A853);
        }
        if (channel == THIRD_PARTY) {
            return new Color(0x4285F4);
        }
        return null;
    }

    private static byte[] png(Color colour) throws IOException {
        BufferedImage image = new BufferedImage(235, 60, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- data

    private static User newUser() {
        User u = new User();
        u.userId = String.valueOf(nextUserId++);
        u.token = newToken();
        u.tokenExpire = System.currentTimeMillis() / 1000 + TOKEN_LIFE_SECONDS;
        users.put(u.userId, u);
        return u;
    }

    private static Order newOrder(String goodsId, String payChannel) {
        for (String[] g : GOODS) {
            if (g[0].equals(goodsId)) {
                Order order = new Order();
                order.orderId = String.format("T7%08d", nextOrderId++);
                order.goodsId = goodsId;
                order.price = Double.parseDouble(g[1]);
                order.unit = g[2];
                order.payChannel = payChannel;
                orders.put(order.orderId, order);
                return order;
            }
        }
        return null;
    }

    private static String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private static User byEmail(String email) {
        for (User u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    /** The user named by userId when access_token is its token. */
    private static User byToken(Map<String, String> p) {
        User u = users.get(p.get("userId"));
        return u != null && u.token.equals(p.get("access_token")) ? u : null;
    }

    private static JsonObject user(User u) {
        JsonObject o = ok();
        o.addProperty("userId", u.userId);
        o.addProperty("loginName", u.loginName);
        o.addProperty("email", u.email);
        o.addProperty("token", u.token);
        o.addProperty("tokenExpire", u.tokenExpire);
        o.addProperty("formalBind", u.email == null ? 0 : 1);
        o.addProperty("bindStatus", u.email == null ? 0 : 2);
        o.addProperty("showName", u.email == null ? u.loginName : u.email);
        o.addProperty("tpOpen", 0);
        return o;
    }

    private static JsonObject order(Order order) {
        JsonObject o = ok();
        o.addProperty("orderId", order.orderId);
        o.addProperty("price", order.price);
        o.addProperty("unit", order.unit);
        o.addProperty("payChannel", order.payChannel);
        return o;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", 0);
        o.addProperty("errorMessage", "");
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", 1);
        o.addProperty("errorMessage", message);
        return o;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
