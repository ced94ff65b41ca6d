/*
 * Runs one HTTP request per load call on a new thread and hands the reply text to every registered
 * listener through a Handler bound to the main looper. fetch does the network work: when
 * setPostParameter has supplied a map it writes the entries as a UTF-8 form body and switches to
 * POST, otherwise it makes a plain request, then reads the whole reply into memory. fetch reads
 * the URL and parameters on the worker thread, so parameters take effect only if set before load.
 * The cancelled flag is shared between the caller's thread and the posted callback, which checks
 * it just before delivery.
 */
package com.melvevio.utility.dataLoader;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fetches a URL as text on a background thread: a GET, or a form-encoded POST once post
 * parameters are set. The listeners get the body on the main thread, or "" when the load failed.
 */
public class DataLoader {
    private String url;
    private Map<String, String> postParameter;
    private List<DataLoaderListener> listeners = new ArrayList<DataLoaderListener>();
    /**
     * Volatile because cancel may run on one thread while the main-thread callback reads the flag;
     * it is never reset, so after cancel every later load of this instance also hands nothing on.
     */
    private volatile boolean cancelled = false;

    public DataLoader(String url) {
        this.url = url;
    }

    public void setPostParameter(Map<String, String> vars) {
        postParameter = vars;
    }

    public void addCompleteListener(DataLoaderListener listener) {
        listeners.add(listener);
    }

    /**
     * After cancel, the load that is running hands nothing on.
     */
    public void cancel() {
        cancelled = true;
    }

    public void load() {
        // Created on the calling thread but bound to the main looper, so load may be called from
        // any thread and delivery still happens on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String data = fetch();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked at delivery rather than before fetch, so a cancelled request
                        // still goes over the network; only the callbacks are skipped.
                        if (cancelled) return;
                        for (DataLoaderListener listener : listeners) {
                            listener.dataLoaded(data);
                        }
                    }
                });
            }
        }).start();
    }

    private String fetch() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Both limits are 15000 ms; a stalled connect or read throws into the catch block,
            // which yields "".
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (postParameter != null) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> entry : postParameter.entrySet()) {
                    // Puts '&' only between pairs: {a: "x y"} gives a=x+y, and two entries give
                    // a=1&b=2, in the map's iteration order.
                    if (body.length() > 0) body.append('&');
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
                // Output mode and method must be set before getOutputStream, which starts the
                // request.
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            // For a POST this reads the reply to the body just written; an error status makes
            // getInputStream throw, so listeners receive "" rather than the error page.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            conn.disconnect();
            // Decoded as UTF-8 whatever charset the server declares.
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a malformed URL or a null parameter value that URLEncoder
            // rejects, ends here with "".
            return "";
        }
    }

    public interface DataLoaderListener {
        void dataLoaded(String data);
    }
}
