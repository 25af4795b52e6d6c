// Stand-in for the forum server, which can't be had here: JDK only, every answer computed from its data file.
// Protocol: each answer is a JSON object with "success", and a "message" when it refuses.
//   GET  /config       the site's flags, "1" or "0": signUpEnabled, peopleEnabled, guestSearchEnabled,
//                      guestAccessEnabled, messagesEnabled, conversationsEnabled
//   POST /login        form fields username, password; "session", to send back in the X-Session header
//   GET  /user         the session's member: userId, userName, avatarUrl (when the member has an avatar)
//   POST /logout       ends the session
//   GET  /statistics   totalThreads, totalPosts (summed over the threads), totalMembers, activeMembers (members
//                      who started a thread), totalOnline (members signed in, plus guests), guestOnline;
//                      refused without a session when guests have no access
//   GET  /avatar/FILE  an avatar image from the data file's folder
// Start: java stubs/forum/ForumServer.java PORT DATAFILE (stubs/forum/forum.properties is a sample forum).
package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ForumServer {
    static final String[] FLAGS = {"signUpEnabled", "peopleEnabled", "guestSearchEnabled", "guestAccessEnabled",
            "messagesEnabled", "conversationsEnabled"};

    private final Properties data;
    private final File folder;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** Serves the forum in data on the loopback address; port 0 takes a free one. */
    public ForumServer(int port, Properties data, File folder) throws IOException {
        this.data = data;
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static Properties load(File file) throws IOException {
        Properties data = new Properties();
        try (FileReader reader = new FileReader(file)) {
            data.load(reader);
        }
        return data;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        File file = new File(args[1]);
        new ForumServer(Integer.parseInt(args[0]), load(file), file.getAbsoluteFile().getParentFile());
        System.out.println("Forum server on http://localhost:" + args[0] + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String session = String.valueOf(exchange.getRequestHeaders().getFirst("X-Session"));
        String member = sessions.get(session);
        if (path.startsWith("/avatar/")) {
            send(exchange, Files.readAllBytes(new File(folder, new File(path).getName()).toPath()));
            return;
        }
        StringBuilder json = new StringBuilder("{\"success\":true");
        switch (path) {
            case "/config":
                for (String flag : FLAGS)
                    json.append(",\"").append(flag).append("\":\"").append(data.getProperty(flag, "0")).append('"');
                break;
            case "/login":
                Map<String, String> form = form(exchange.getRequestBody());
                String name = form.get("username");
                String[] fields = data.getProperty("member." + name, "").split(",");
                if (fields.length < 2 || !fields[1].equals(form.get("password")))
                    json = refuse("Wrong user name or password.");
                else {
                    session = UUID.randomUUID().toString();
                    sessions.put(session, name);
                    json.append(",\"session\":\"").append(session).append('"');
                }
                break;
            case "/user":
                if (member == null) {
                    json = refuse("Not signed in.");
                    break;
                }
                String[] user = data.getProperty("member." + member).split(",");
                json.append(",\"userId\":").append(user[0]).append(",\"userName\":\"").append(member).append('"');
                if (user.length > 2)
                    json.append(",\"avatarUrl\":\"http://").append(exchange.getRequestHeaders().getFirst("Host"))
                            .append("/avatar/").append(user[2]).append('"');
                break;
            case "/logout":
                if (sessions.remove(session) == null)
                    json = refuse("Not signed in.");
                break;
            case "/statistics":
                if (member == null && !"1".equals(data.getProperty("guestAccessEnabled")))
                    json = refuse("Sign in to see the forum's statistics.");
                else
                    statistics(json);
                break;
            default:
                json = refuse("No such request: " + path);
        }
        send(exchange, json.append('}').toString().getBytes(StandardCharsets.UTF_8));
    }

    private void statistics(StringBuilder json) {
        int threads = 0, posts = 0, members = 0;
        Set<String> authors = new HashSet<>();
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith("member."))
                members++;
            if (key.startsWith("thread.")) {
                String[] thread = data.getProperty(key).split(",");
                threads++;
                authors.add(thread[0]);
                posts += Integer.parseInt(thread[1]);
            }
        }
        int guests = Integer.parseInt(data.getProperty("guestsOnline", "0"));
        int signedIn = new HashSet<>(sessions.values()).size();
        json.append(",\"totalThreads\":").append(threads).append(",\"totalPosts\":").append(posts)
                .append(",\"totalMembers\":").append(members).append(",\"activeMembers\":").append(authors.size())
                .append(",\"totalOnline\":").append(signedIn + guests).append(",\"guestOnline\":").append(guests);
    }

    private static StringBuilder refuse(String message) {
        return new StringBuilder("{\"success\":false,\"message\":\"").append(message).append('"');
    }

    private static Map<String, String> form(InputStream body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2)
                form.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
        }
        return form;
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
