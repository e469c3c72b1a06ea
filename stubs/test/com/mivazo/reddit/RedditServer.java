// Stand-in for the reddit server: a small working HTTP server on loopback (JDK com.sun.net.httpserver).
// It holds the accounts and posts of a data file (stubs/reddit-data.txt shows the format), and the
// sessions, votes and comments made while it runs. It serves the paged listing GET /r/<sub>/.json,
// each picture post's picture as a small PNG that it makes, POST /api/login/<user>, /api/vote and
// /api/comment; the last two need the session cookie and its modhash. It gzips replies on request.
package com.mivazo.reddit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedditServer {
    public static final int PICTURE_WIDTH = 64;
    public static final int PICTURE_HEIGHT = 48;

    public static class Post {
        public String subreddit, id, link, title;
        public int ups, downs, numComments;
        public final List<String> comments = new ArrayList<String>();
    }

    private final List<Post> posts = new ArrayList<Post>();
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, String> sessionUsers = new HashMap<String, String>();
    private final Map<String, String> sessionModhashes = new HashMap<String, String>();
    private final Set<String> votes = new HashSet<String>();
    private final int pageSize;
    private final HttpServer server;

    public RedditServer(String dataFile, int pageSize) throws IOException {
        this.pageSize = pageSize;
        for (String line : Files.readAllLines(Paths.get(dataFile))) {
            String[] f = line.split("\\|");
            if (f[0].equals("account")) {
                passwords.put(f[1], f[2]);
            } else if (f[0].equals("post")) {
                Post post = new Post();
                post.subreddit = f[1];
                post.id = f[2];
                post.ups = Integer.parseInt(f[3]);
                post.downs = Integer.parseInt(f[4]);
                post.numComments = Integer.parseInt(f[5]);
                post.link = f[6];
                post.title = f[7];
                posts.add(post);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Post post(String id) {
        for (Post post : posts) {
            if (post.id.equals(id)) {
                return post;
            }
        }
        return null;
    }

    /** The post's URL: its web link, or the address where this server serves its picture. */
    public String link(Post post) {
        return post.link.startsWith("http") ? post.link : url() + "/i/" + post.link;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery() + "&"
                + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        try {
            if (path.length == 4 && path[1].equals("r") && path[3].equals(".json")) {
                reply(exchange, 200, "application/json", listing(path[2], form.get("after")).toString());
            } else if (path.length == 3 && path[1].equals("i")) {
                picture(exchange, path[2]);
            } else if (path.length == 4 && path[2].equals("login")) {
                login(exchange, path[3], form.get("passwd"));
            } else if (path.length == 3 && path[1].equals("api")) {
                String session = sessionOf(exchange);
                String user = sessionUsers.get(session);
                if (user == null || !sessionModhashes.get(session).equals(form.get("uh"))) {
                    reply(exchange, 403, "application/json", "{\"error\": 403}");
                } else if (path[2].equals("vote")) {
                    vote(exchange, user, form.get("id"), Integer.parseInt(form.get("dir")));
                } else if (path[2].equals("comment")) {
                    comment(exchange, user, form.get("thing_id"), form.get("text"));
                } else {
                    reply(exchange, 404, "text/plain", "not found");
                }
            } else {
                reply(exchange, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private JSONObject listing(String subreddit, String after) throws Exception {
        List<Post> inSubreddit = new ArrayList<Post>();
        int start = 0;
        for (Post post : posts) {
            if (post.subreddit.equalsIgnoreCase(subreddit)) {
                inSubreddit.add(post);
                if (("t3_" + post.id).equals(after)) {
                    start = inSubreddit.size();
                }
            }
        }
        // Each page holds pageSize posts from the constructor and any limit parameter is ignored,
        // whereas reddit takes the page length from limit, 25 by default.
        int end = Math.min(start + pageSize, inSubreddit.size());
        JSONArray children = new JSONArray();
        for (Post post : inSubreddit.subList(start, end)) {
            children.put(new JSONObject().put("kind", "t3").put("data", new JSONObject()
                    .put("name", "t3_" + post.id).put("title", post.title).put("url", link(post))
                    .put("ups", post.ups).put("downs", post.downs).put("num_comments", post.numComments)
                    .put("permalink", "/r/" + post.subreddit + "/comments/" + post.id)));
        }
        Object next = end < inSubreddit.size() ? "t3_" + inSubreddit.get(end - 1).id : JSONObject.NULL;
        return new JSONObject().put("kind", "Listing")
                .put("data", new JSONObject().put("after", next).put("children", children));
    }

    private void picture(HttpExchange exchange, String name) throws IOException {
        for (Post post : posts) {
            if (post.link.equals(name)) {
                // Every picture is a generated 64x48 PNG of one colour taken from the low 24 bits
                // of its name's hash code, unlike reddit, whose links point at real images on
                // other hosts.
                BufferedImage image = new BufferedImage(PICTURE_WIDTH, PICTURE_HEIGHT, BufferedImage.TYPE_INT_RGB);
                Color color = new Color(name.hashCode() & 0xffffff);
                for (int x = 0; x < PICTURE_WIDTH; x++) {
                    for (int y = 0; y < PICTURE_HEIGHT; y++) {
                        image.setRGB(x, y, color.getRGB());
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                reply(exchange, 200, "image/png", png.toByteArray());
                return;
            }
        }
        reply(exchange, 404, "text/plain", "not found");
    }

    private void login(HttpExchange exchange, String user, String password) throws Exception {
        JSONObject json = new JSONObject().put("errors", new JSONArray());
        if (password != null && password.equals(passwords.get(user))) {
            String session = UUID.randomUUID().toString();
            sessionUsers.put(session, user);
            sessionModhashes.put(session, UUID.randomUUID().toString());
            exchange.getResponseHeaders().add("Set-Cookie", "reddit_session=" + session + "; Path=/");
            json.put("data", new JSONObject().put("modhash", sessionModhashes.get(session)));
        } else {
            json.getJSONArray("errors").put(new JSONArray().put("WRONG_PASSWORD").put("invalid password").put("passwd"));
        }
        reply(exchange, 200, "application/json", new JSONObject().put("json", json).toString());
    }

    /** Each account's vote on a post counts once. */
    private void vote(HttpExchange exchange, String user, String thing, int direction) throws IOException {
        Post post = post(thing.substring(3));
        // A vote counts only the first time an account votes on a post, and a direction of 0
        // changes nothing, whereas reddit lets the user change a vote or clear it with 0.
        if (votes.add(user + " " + thing)) {
            if (direction > 0) {
                post.ups++;
            } else if (direction < 0) {
                post.downs++;
            }
        }
        reply(exchange, 200, "application/json", "{}");
    }

    private void comment(HttpExchange exchange, String user, String thing, String text) throws Exception {
        JSONObject json = new JSONObject().put("errors", new JSONArray());
        if (text == null || text.trim().isEmpty()) {
            json.getJSONArray("errors").put(new JSONArray().put("NO_TEXT").put("we need something here").put("text"));
        } else {
            Post post = post(thing.substring(3));
            post.comments.add(user + ": " + text);
            post.numComments++;
            String id = post.id + "c" + post.comments.size();
            json.put("data", new JSONObject().put("things", new JSONArray().put(new JSONObject()
                    .put("kind", "t1").put("data", new JSONObject().put("id", id).put("name", "t1_" + id)))));
        }
        reply(exchange, 200, "application/json", new JSONObject().put("json", json).toString());
    }

    private static String sessionOf(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>())) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair[0].equals("reddit_session") && pair.length == 2) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : encoded.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        reply(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accepted != null && accepted.contains("gzip")) {
            ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(gzipped)) {
                out.write(body);
            }
            body = gzipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
