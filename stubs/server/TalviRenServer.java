/*
 * Every request passes through one handler, which looks up the account from the query's token
 * before it dispatches on the path. Each account line in the file is split on "|" into email,
 * password, name and club page. The Facebook pages sign in as the last account in the file. The
 * club request returns a URL only when the token's account has that page. Uploaded surfs are kept
 * per email, keyed by their SHA-256 hash, so the same body sent twice gives "duplicate". The
 * session and surf maps are locked around each use.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the TalviRen server (not the real server), on localhost: sign-in by email and
 * password, a plain Facebook sign-in page, the club popup and its page, surf uploads and the
 * user's surfs page. Accounts come from a text file; everything else is kept in memory.
 * Run: java stubs/server/TalviRenServer.java [port] [accounts file]
 */
public class TalviRenServer {

    private final List<String[]> accounts = new ArrayList<String[]>();
    private final Map<String, String[]> sessions = new HashMap<String, String[]>();
    private final Map<String, Map<String, String>> surfsByEmail = new HashMap<String, Map<String, String>>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        String accountsFile = args.length > 1 ? args[1] : "stubs/server/accounts.txt";
        start(port, accountsFile);
        System.out.println("TalviRen server stand-in on http://localhost:" + port);
    }

    /**
     * Starts the server on a port of localhost (0 picks a free one) with the accounts of a file.
     */
    public static HttpServer start(int port, String accountsFile) throws IOException {
        final TalviRenServer server = new TalviRenServer();
        for (String line : Files.readAllLines(Paths.get(accountsFile), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                server.accounts.add((line + " ").split("\\|"));
            }
        }
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    server.handle(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        httpServer.start();
        return httpServer;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body style=\"font-family:sans-serif\"><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private String signIn(String[] account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (sessions) {
            sessions.put(token, account);
        }
        return token;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String[] account;
        synchronized (sessions) {
            account = sessions.get(query.get("token"));
        }

        if (path.equals("/api/login") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            for (String[] candidate : accounts) {
                if (candidate[0].equals(form.get("email")) && candidate[1].equals(form.get("password"))) {
                    send(exchange, 200, "text/plain", signIn(candidate) + "\n" + candidate[2]);
                    return;
                }
            }
            send(exchange, 401, "text/plain", "refused");
        } else if (path.equals("/facebook")) {
            String name = accounts.get(accounts.size() - 1)[2];
            send(exchange, 200, "text/html", page("Facebook sign-in (stand-in)",
                    "<form action=\"/facebook/signin\"><button type=\"submit\">Continue as " + escape(name) + "</button></form>"));
        } else if (path.equals("/facebook/signin")) {
            String[] last = accounts.get(accounts.size() - 1);
            exchange.getResponseHeaders().set("Location", "/facebook/done?token=" + signIn(last)
                    + "&name=" + URLEncoder.encode(last[2], StandardCharsets.UTF_8));
            send(exchange, 302, "text/plain", "");
        } else if (path.equals("/facebook/done")) {
            send(exchange, 200, "text/html", page("Signed in", "<p>You can close this window.</p>"));
        } else if (path.equals("/api/club")) {
            boolean popup = account != null && account[3].trim().equals(query.get("page"));
            String host = exchange.getRequestHeaders().getFirst("Host");
            send(exchange, 200, "text/plain", popup ? "http://" + host + "/club/" + query.get("page") : "");
        } else if (path.startsWith("/club/")) {
            send(exchange, 200, "text/html", page("TalviRen surf club", "<p>New entries are waiting in your club's "
                    + escape(path.substring(6)) + ".</p>"));
        } else if (path.equals("/api/surfs") && exchange.getRequestMethod().equals("POST")) {
            String surf = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (account == null || !isSurf(surf)) {
                send(exchange, account == null ? 401 : 400, "text/plain", "rejected");
                return;
            }
            String key = hash(surf);
            synchronized (surfsByEmail) {
                Map<String, String> surfs = surfsByEmail.computeIfAbsent(account[0], k -> new LinkedHashMap<String, String>());
                send(exchange, 200, "text/plain", surfs.putIfAbsent(key, surf) == null ? "new" : "duplicate");
            }
        } else if (path.equals("/surfs") && account != null) {
            StringBuilder list = new StringBuilder("<ol>");
            synchronized (surfsByEmail) {
                for (String surf : surfsByEmail.getOrDefault(account[0], new HashMap<String, String>()).values()) {
                    String[] lines = surf.split("\n");
                    list.append("<li>").append(escape(lines[1].split(",")[0])).append(", ").append(lines.length - 1).append(" points</li>");
                }
            }
            send(exchange, 200, "text/html", page(escape(account[2]) + "'s surfs", list + "</ol>"));
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    /**
     * A surf is a header line and at least one point of four comma-separated values.
     */
    private static boolean isSurf(String surf) {
        String[] lines = surf.trim().split("\r?\n");
        if (lines.length < 2) {
            return false;
        }
        for (String line : lines) {
            if (line.split(",", -1).length != 4) {
                return false;
            }
        }
        return true;
    }

    private static String hash(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
