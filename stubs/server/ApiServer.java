// Stand-in for the GPS platform's API server (the real one is not available here). JDK only, on this
// machine: java stubs/server/ApiServer.java [port]. Users, notices and the app version come from
// api-data.properties beside it; each answer is {"code":..,"data":..}, code 401 = session expired.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
    public static final Properties data = new Properties();
    /** session id -> account; methods called; suggestions received */
    public static final Map<String, String> sessions = new ConcurrentHashMap<>();
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    public static final List<String> suggestions = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18086);
    }

    public static void start(int port) throws IOException {
        try (FileReader reader = new FileReader("stubs/server/api-data.properties", UTF_8)) {
            data.load(reader);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
        System.out.println("API server on http://localhost:" + port + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> in = form(exchange.getRequestURI().getRawQuery());
        in.putAll(form(new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
        String path = exchange.getRequestURI().toString().replaceAll("\\?.*", "").replaceAll("/+", "/");
        String method = path.equals("/api") ? in.get("method") : path;
        calls.add(method);
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String account = sessions.get(cookie == null ? "" : cookie.replaceAll(".*JSESSIONID=([^;]*).*", "$1"));
        String body = answer(0, null);
        if (method.equals("/maintain/checkAppVersion")) {
            body = answer(0, data.getProperty("version"));
        } else if (method.equals("reg_login")) {
            body = login(exchange, in);
        } else if (account == null) {
            body = answer(401, null);
        } else if (method.equals("/api/insPage")) {
            body = "<html><body><h3>Commands for " + in.get("imei").replaceAll("\\W", "") + "</h3><button>Locate</button></body></html>";
        } else if (data.containsKey("user." + account + "." + method)) {
            body = answer(0, data.getProperty("user." + account + "." + method));
        } else if (method.equals("AddSuggestion")) {
            suggestions.add(in.get("content"));
        } else if (method.equals("Notifiy")) {
            body = answer(0, data.getProperty("notice." + in.get("language"), data.getProperty("notice.en")));
        }
        byte[] bytes = body.getBytes(UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** account and password come DES-encrypted (Base64) with the key of the data file */
    private static String login(HttpExchange exchange, Map<String, String> in) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(data.getProperty("des.key").getBytes(UTF_8))));
            String account = new String(cipher.doFinal(Base64.getDecoder().decode(in.get("account"))), UTF_8);
            String password = new String(cipher.doFinal(Base64.getDecoder().decode(in.get("password"))), UTF_8);
            if (password.equals(data.getProperty("user." + account + ".password"))) {
                String session = UUID.randomUUID().toString();
                sessions.put(session, account);
                exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
                return answer(0, "{\"id\":\"" + data.getProperty("user." + account + ".id") + "\"}");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return answer(1, null);
    }

    private static String answer(int code, String json) {
        return "{\"code\":" + code + ",\"data\":" + json + "}";
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return map;
    }
}
