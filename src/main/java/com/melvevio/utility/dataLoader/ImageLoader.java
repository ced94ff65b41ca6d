/*
 * Opens the URL on a new thread, decodes the stream with BitmapFactory, wraps the bitmap in a
 * BitmapDrawable and posts one callback to the main looper. That callback hands the same drawable
 * to every listener in registration order. The listener list is read when the callback runs, and
 * there is no way to cancel a load.
 */
package com.melvevio.utility.dataLoader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches and decodes an image on a background thread and hands it to the listeners on the main
 * thread. A failed load hands nothing on.
 */
public class ImageLoader {
    private String url;
    private List<ImageLoaderListener> listeners = new ArrayList<ImageLoaderListener>();

    public ImageLoader(String url) {
        this.url = url;
    }

    public void addCompleteListener(ImageLoaderListener listener) {
        listeners.add(listener);
    }

    public void load() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = new URL(url).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // decodeStream returns null for data it cannot decode, and an exception also
                // leaves bitmap null; both cases end here with no callback at all.
                if (bitmap == null) return;
                final Drawable img = new BitmapDrawable(null, bitmap);
                // The drawable is built on the worker thread and only handed to listeners on the
                // main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ImageLoaderListener listener : listeners) {
                            listener.imgLoaded(img);
                        }
                    }
                });
            }
        }).start();
    }

    public interface ImageLoaderListener {
        void imgLoaded(Drawable img);
    }
}
