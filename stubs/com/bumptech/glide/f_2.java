/* Stand-in for Glide (com.bumptech.glide.Glide, called f_2 by this project): fetches and decodes an image for a listener. */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** with(context): a request manager whose requests answer on the context's main looper. */
public final class f_2 {

    /** Glide's RequestListener: told of the decoded image on the main looper; a failed load is only logged. */
    public interface Listener {
        void onResourceReady(Bitmap resource);
    }

    private final Handler mainHandler;

    private f_2(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public static f_2 c(Context context) {
        return new f_2(context);
    }

    public Request load(String url) {
        return new Request(url);
    }

    /** One image load: preload fetches and decodes it on a worker thread. */
    public final class Request {
        private final String url;
        private Listener listener;

        Request(String url) {
            this.url = url;
        }

        public Request listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public void preload() {
            new Thread(() -> {
                final Bitmap bitmap = fetch(url);
                if (bitmap != null && listener != null) {
                    mainHandler.post(() -> listener.onResourceReady(bitmap));
                }
            }, "image-load").start();
        }
    }

    private static Bitmap fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() >= 400) {
                Log.w("Glide", "load failed: HTTP " + connection.getResponseCode() + " for " + url);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    Log.w("Glide", "load failed: not an image: " + url);
                }
                return bitmap;
            }
        } catch (Exception e) {
            Log.w("Glide", "load failed: " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
