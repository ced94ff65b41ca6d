// Stand-in for the WordPress site with the XML-feed plugin (index.php?wp2xml=gen) that the app reads.
// Content comes from a seed XML file; comments and votes are kept in memory until the server stops.
// It also stands in for the avatar service (www.gravatar.com/avatar/<md5 of the email>): the app's
// JVM sends outside http requests here through http.proxyHost (pom.xml), and /avatar/<hash> answers
// with the image that the seed gives that email, or the default avatar.
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class SiteServer {
    static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

    static class Cat { int id, parent; String name; }
    static class Comment { int id, parent; String author, email, content; Instant date; }
    /** A post or a page. */
    static class Item {
        int id, parent, cat; boolean page, open;
        String slug, title, author, thumb, video, market, content; Instant date;
        List<Comment> comments = new ArrayList<>();
        List<Integer> votes = new ArrayList<>();
    }

    final List<Cat> cats = new ArrayList<>();
    final List<Item> items = new ArrayList<>();
    /** Avatar image file by lower-case hex MD5 of the email. */
    final Map<String, String> avatars = new HashMap<>();
    Path dir;
    int port;
    HttpServer server;
    ExecutorService pool;

    public static SiteServer start(int port, String seedPath) throws IOException {
        SiteServer s = new SiteServer();
        s.port = port;
        s.load(Path.of(seedPath).toAbsolutePath());
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", x -> {
            try { s.handle(x); } finally { x.close(); }
        });
        s.pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r); t.setDaemon(true); return t; });
        s.server.setExecutor(s.pool);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] a) throws IOException {
        String seed = a.length > 0 ? a[0] : "stubs/site/seed.xml";
        int port = a.length > 1 ? Integer.parseInt(a[1]) : 8089;
        start(port, seed);
        System.out.println("Site stand-in listening on http://127.0.0.1:" + port + "/ (seed " + seed + ")");
    }

    void load(Path seed) throws IOException {
        dir = seed.getParent();
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(seed.toFile()).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("bad seed " + seed, e);
        }
        Instant now = Instant.now();
        for (Element e : els(root, "avatar"))
            avatars.put(md5(e.getAttribute("email").trim().toLowerCase()), e.getAttribute("img"));
        for (Element e : els(root, "category")) {
            Cat c = new Cat();
            c.id = num(e.getAttribute("id"));
            c.parent = num(e.getAttribute("parent"));
            c.name = e.getAttribute("name");
            cats.add(c);
        }
        for (Element e : els(root, "*")) {
            if (!e.getTagName().equals("post") && !e.getTagName().equals("page")) continue;
            Item p = new Item();
            p.page = e.getTagName().equals("page");
            p.id = num(e.getAttribute("id"));
            p.parent = num(e.getAttribute("parent"));
            p.cat = num(e.getAttribute("cat"));
            // Pages are always stored with comments closed, whatever the seed's comments attribute
            // says, while a WordPress page can have its comments open.
            p.open = !p.page && !e.getAttribute("comments").equals("closed");
            p.slug = e.getAttribute("slug");
            p.title = e.getAttribute("title");
            p.author = e.getAttribute("author");
            p.thumb = e.getAttribute("thumb");
            p.video = e.getAttribute("video");
            p.market = e.getAttribute("market");
            p.date = age(now, e.getAttribute("age"));
            p.content = els(e, "content").get(0).getTextContent().trim();
            for (String v : e.getAttribute("votes").split(","))
                if (!v.isBlank()) p.votes.add(num(v));
            for (Element ce : els(e, "comment")) {
                Comment c = new Comment();
                c.id = num(ce.getAttribute("id"));
                c.parent = num(ce.getAttribute("parent"));
                c.author = ce.getAttribute("author");
                c.email = ce.getAttribute("email");
                c.content = ce.getTextContent().trim();
                c.date = age(now, ce.getAttribute("age"));
                p.comments.add(c);
            }
            items.add(p);
        }
    }

    static List<Element> els(Element e, String tag) {
        NodeList n = e.getElementsByTagName(tag);
        List<Element> l = new ArrayList<>();
        for (int i = 0; i < n.getLength(); i++) l.add((Element) n.item(i));
        return l;
    }

    static Instant age(Instant now, String a) {
        long n = Long.parseLong(a.substring(0, a.length() - 1));
        char u = a.charAt(a.length() - 1);
        return now.minus(n, u == 'm' ? ChronoUnit.MINUTES : u == 'h' ? ChronoUnit.HOURS : ChronoUnit.DAYS);
    }

    static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static int num(String s) {
        return s == null || s.isBlank() || s.equals("null") ? 0 : Integer.parseInt(s.trim());
    }

    void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getRawPath();
        if (path.matches("/img/[\\w-]+\\.png") && Files.isRegularFile(dir.resolve(path.substring(1)))) {
            send(x, 200, "image/png", Files.readAllBytes(dir.resolve(path.substring(1))));
            return;
        }
        // The query string is never read here, so a size such as s= leaves the image at its file's
        // own size, unlike Gravatar, which scales it to the size asked for; an email hash the seed
        // does not list gets the seed folder's img/avatar.png rather than Gravatar's own default
        // image.
        if (path.matches("/avatar/[0-9a-f]{32}")) {
            String img = avatars.getOrDefault(path.substring(8), "avatar.png");
            send(x, 200, "image/png", Files.readAllBytes(dir.resolve("img").resolve(img)));
            return;
        }
        Map<String, String> q = new HashMap<>();
        form(x.getRequestURI().getRawQuery(), q);
        form(new String(x.getRequestBody().readAllBytes(), UTF_8), q);
        String out = null;
        if (path.equals("/index.php") && "gen".equals(q.get("wp2xml"))) {
            String host = x.getRequestHeaders().getFirst("Host");
            synchronized (this) {
                out = answer(q, "http://" + (host == null ? "127.0.0.1:" + port : host));
            }
        }
        if (out == null) send(x, 404, "text/plain; charset=UTF-8", "not found".getBytes(UTF_8));
        else send(x, 200, (out.startsWith("<") ? "text/xml" : "text/plain") + "; charset=UTF-8", out.getBytes(UTF_8));
    }

    static void form(String s, Map<String, String> m) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
    }

    static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        try (OutputStream o = x.getResponseBody()) { o.write(body); }
    }

    /** The reply for one feed request, or null for an unknown cmd. */
    String answer(Map<String, String> q, String site) {
        int id = num(q.get("id")), off = num(q.get("offset"));
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><site>");
        Item p = find(id);
        switch (q.getOrDefault("cmd", "")) {
            case "index" -> {
                if (off == 0) {
                    b.append("<categories>");
                    for (Cat c : cats) {
                        b.append("<category>");
                        el(b, "id", c.id); el(b, "name", c.name); el(b, "parent", c.parent);
                        b.append("</category>");
                    }
                    b.append("</categories><pages>");
                    for (Item g : items) {
                        if (!g.page) continue;
                        b.append("<page>");
                        el(b, "id", g.id); el(b, "title", g.title); el(b, "thumbnail", g.thumb.replace("{site}", site));
                        el(b, "parent", g.parent);
                        b.append("</page>");
                    }
                    b.append("</pages>");
                }
                list(b, posts(null), off, site);
            }
            case "cat" -> list(b, posts(tree(id)), off, site);
            case "post", "post_url" -> {
                if (q.get("cmd").equals("post_url")) {
                    // as WordPress reads a link: ?p= or ?page_id= in its query, else its path; no #fragment
                    String[] u = q.get("url").split("#")[0].split("\\?", 2);
                    Map<String, String> uq = new HashMap<>();
                    if (u.length > 1) form(u[1], uq);
                    p = find(num(uq.getOrDefault("p", uq.get("page_id"))));
                    for (Item g : items) if ((site + "/" + g.slug + "/").equals(u[0])) p = g;
                }
                if (p == null) b.append("<post_not_found></post_not_found>");
                else { b.append("<posts>"); post(b, p, site, true); b.append("</posts>"); }
            }
            case "loadcomment" -> comments(b, p);
            case "addcomment" -> {
                p = find(num(q.get("post_id")));
                Comment c = new Comment();
                c.author = q.getOrDefault("comment_author", "");
                c.email = q.getOrDefault("comment_email", "");
                c.content = q.getOrDefault("comment_content", "");
                if (p == null) return "error: no such post";
                if (c.author.isBlank() || c.email.isBlank() || c.content.isBlank())
                    return "error: author, email and content are required";
                for (Item g : items) for (Comment o : g.comments) c.id = Math.max(c.id, o.id);
                c.id++;
                c.parent = num(q.get("comment_parent"));
                c.date = Instant.now();
                p.comments.add(c);
                el(b, "comment_id", c.id);
            }
            case "rategame" -> {
                if (p == null) return "error: no such post";
                int rating = num(q.getOrDefault("rating", "-1")), last = num(q.getOrDefault("last_rating", "-1"));
                if (last != -1) p.votes.remove(Integer.valueOf(last));
                if (rating != -1) p.votes.add(rating);
                el(b, "newrating", p.votes.isEmpty() ? "0" : avg(p.votes));
            }
            default -> { return null; }
        }
        return b.append("</site>").toString();
    }

    Item find(int id) {
        for (Item g : items) if (g.id == id) return g;
        return null;
    }

    /** Category id and all categories below it. */
    Set<Integer> tree(int id) {
        Set<Integer> s = new HashSet<>(List.of(id));
        for (boolean grew = true; grew; ) {
            grew = false;
            for (Cat c : cats) if (s.contains(c.parent) && s.add(c.id)) grew = true;
        }
        return s;
    }

    /** Posts (not pages) in the given categories, or all when null, newest first. */
    List<Item> posts(Set<Integer> in) {
        List<Item> l = new ArrayList<>();
        for (Item g : items) if (!g.page && (in == null || in.contains(g.cat))) l.add(g);
        l.sort(Comparator.comparing((Item g) -> g.date).thenComparingInt(g -> g.id).reversed());
        return l;
    }

    void list(StringBuilder b, List<Item> l, int off, String site) {
        b.append("<posts>");
        for (Item g : l.subList(Math.min(off, l.size()), Math.min(off + 10, l.size()))) post(b, g, site, false);
        b.append("</posts>");
        if (off + 10 >= l.size()) b.append("<last></last>");
    }

    void post(StringBuilder b, Item p, String site, boolean withComments) {
        b.append("<post>");
        el(b, "id", p.id); el(b, "title", p.title); el(b, "content", p.content.replace("{site}", site));
        el(b, "author", p.author); el(b, "date_gmt", FMT.format(p.date));
        el(b, "thumbnail", p.thumb.replace("{site}", site)); el(b, "comment_count", p.comments.size());
        el(b, "category_id", p.page ? "" : p.cat); el(b, "comment_status", p.open ? "open" : "closed");
        el(b, "is_new", p.date.isAfter(Instant.now().minus(7, ChronoUnit.DAYS)));
        el(b, "permalink", site + "/" + p.slug + "/"); el(b, "rating", p.votes.isEmpty() ? "" : avg(p.votes));
        el(b, "video_url", p.video); el(b, "market_url", p.market);
        if (withComments) comments(b, p);
        b.append("</post>");
    }

    static void comments(StringBuilder b, Item p) {
        b.append("<comments>");
        if (p != null) for (Comment c : p.comments) {
            b.append("<comment>");
            el(b, "id", c.id); el(b, "parent", c.parent); el(b, "content", c.content);
            el(b, "author", c.author); el(b, "email", c.email); el(b, "date_gmt", FMT.format(c.date));
            b.append("</comment>");
        }
        b.append("</comments>");
    }

    static String avg(List<Integer> votes) {
        double sum = 0;
        for (int v : votes) sum += v;
        return String.valueOf(Math.round(sum / votes.size() * 100) / 100.0);
    }

    static void el(StringBuilder b, String tag, Object v) {
        String s = String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        b.append('<').append(tag).append('>').append(s).append("</").append(tag).append('>');
    }
}
