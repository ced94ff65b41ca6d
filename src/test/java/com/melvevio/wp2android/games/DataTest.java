/*
 * Robolectric tests for Data, DataLoader and Post's image loading against an in-process com.sun
 * HttpServer on a free port. The server's one handler records each request as path and query plus
 * any body, and answers PNG bytes for .png paths and a minimal site XML otherwise. Tests compare
 * recorded requests with expected command strings and wait through Site.await for the callbacks
 * collected in got.
 */
package com.melvevio.wp2android.games;

import static org.junit.Assert.*;

import android.graphics.drawable.Drawable;

import com.melvevio.utility.dataLoader.DataLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
    /**
     * Prefix of every Data request; each test appends the command and its id, offset and url
     * parameters.
     */
    private static final String Q = "/index.php?wp2xml=gen&cmd=";
    private HttpServer server;
    /**
     * Synchronized because the server's threads add to it while the test thread reads it.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> got = new ArrayList<>();
    private Data data;

    @Before
    public void start() throws Exception {
        byte[] png = Files.readAllBytes(Path.of("stubs/site/img/thumb1.png"));
        // Port 0 lets the OS choose a free port, which getAddress reports for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            requests.add(ex.getRequestURI() + (body.isEmpty() ? "" : " " + body));
            byte[] out = ex.getRequestURI().getPath().endsWith(".png") ? png : "<site></site>".getBytes();
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        // The callback records code followed by the reply, so code 4 with the stub reply gives
        // "4<site></site>" and shows which call was answered.
        data = new Data((code, d) -> got.add(code + d), "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Notes the request count, runs call, waits for a new request and returns the first one after
     * that point, so each command is matched to the request it caused.
     */
    private String next(Runnable call) throws Exception {
        int n = requests.size();
        call.run();
        Site.await(() -> requests.size() > n);
        return requests.get(n);
    }

    @Test
    public void eachCommandSendsItsUrl() throws Exception {
        Category cat = new Category();
        cat.id = 3;
        // The post's URL is fully form-encoded: ':' becomes %3A, '/' %2F, '?' %3F, '=' %3D, '&'
        // %26 and '#' %23, so it cannot break the surrounding query.
        assertEquals(Q + "post_url&id=0&offset=0&url=http%3A%2F%2F127.0.0.1%3A1%2F%3Fp%3D3%26c%3D1%23d",
                next(() -> data.loadPost(1, "http://127.0.0.1:1/?p=3&c=1#d")));
        assertEquals(Q + "index&id=0&offset=0&url=", next(() -> data.loadIndex(2)));
        assertEquals(Q + "cat&id=3&offset=0&url=", next(() -> data.loadCategory(3, cat)));
        // A null category falls back to the index command with id 0, while the offset is passed
        // through.
        assertEquals(Q + "index&id=0&offset=10&url=", next(() -> data.loadMorePost(4, null, 10)));
        assertEquals(Q + "cat&id=3&offset=20&url=", next(() -> data.loadMorePost(5, cat, 20)));
        assertEquals(Q + "loadcomment&id=25&offset=0&url=", next(() -> data.loadComment(6, 25)));
        assertEquals(Q + "post&id=7&offset=0&url=", next(() -> data.loadPost(7, 7)));
        String rate = next(() -> data.rateGame(8, 9, 5, 0));
        assertTrue(rate, rate.startsWith(Q + "rategame&id=9&offset=0&url= "));
        // Compared as sets because the body follows the map's iteration order.
        assertEquals(Set.of("rating=5", "last_rating=0"), Set.of(rate.split(" ")[1].split("&")));
        // Form encoding of the body: a space becomes '+', '&' becomes %26, and é becomes its two
        // UTF-8 bytes %C3%A9.
        assertEquals(Q + "addcomment&id=9&offset=0&url= comment_content=a+b%26c%C3%A9",
                next(() -> data.postComment(9, Map.of("comment_content", "a b&c\u00e9"))));
        Site.await(() -> got.size() == 9);
        // contains rather than an ordered check, since replies can arrive in any order.
        for (int i = 1; i <= 9; i++) assertTrue(got.contains(i + "<site></site>"));
    }

    @Test
    public void localhostIsRewrittenForTheEmulator() throws Exception {
        ProxySelector old = ProxySelector.getDefault();
        // Every request goes to the recording server as proxy, so 10.0.2.2 is never contacted.
        ProxySelector.setDefault(ProxySelector.of((InetSocketAddress) server.getAddress()));
        try {
            Data d = new Data((code, s) -> got.add(s), "http://localhost:8080");
            assertEquals("http://10.0.2.2:8080" + Q + "index&id=0&offset=0&url=null", next(() -> d.loadIndex(1)));
        } finally {
            ProxySelector.setDefault(old);
        }
    }

    @Test
    public void failedLoadHandsOnEmptyAndCancelledNothing() throws Exception {
        int port;
        // Binding and closing a ServerSocket leaves a port with nothing listening, so the
        // connection is refused and DataLoader hands on "".
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        DataLoader loader = new DataLoader("http://127.0.0.1:" + port + "/");
        loader.addCompleteListener(got::add);
        loader.load();
        Site.await(() -> got.size() == 1);
        assertEquals("", got.get(0));
        // cancel follows loadIndex at once; next still sees the request reach the server, yet
        // after settle got holds only the earlier empty string.
        next(() -> {
            data.loadIndex(1);
            data.cancel();
        });
        Site.settle();
        assertEquals(1, got.size());
    }

    @Test
    public void postLoadsItsImageOnce() throws Exception {
        Post post = new Post();
        List<Drawable> images = new ArrayList<>();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/t.png";
        post.loadImage(url, images::add);
        // The second call with the same URL makes no request: one /t.png request is recorded and
        // one image delivered.
        post.loadImage(url, images::add);
        Site.await(() -> images.size() == 1);
        Site.settle();
        assertEquals(1, images.size());
        assertEquals(List.of("/t.png"), requests);
        // The delivered drawable is the same object the post keeps.
        assertSame(images.get(0), post.getDrawable());
        assertNotNull(images.get(0));
    }
}
