/* Stand-in for Glide (com.bumptech.glide.Glide): fetches and decodes an image for a listener. */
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
public final class Glide {

    /** Glide's RequestListener: told of the decoded image on the main looper; a failed load is only logged. */
    public interface RequestListener {
        void onResourceReady(Bitmap resource);
    }

    private final Handler mainHandler;

    private Glide(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public static Glide with(Context context) {
        return new Glide(context);
    }

    public RequestBuilder load(String url) {
        return new RequestBuilder(url);
    }

    /** One image load: preload fetches and decodes it on a worker thread. */
    public final class RequestBuilder {
        private final String url;
        private RequestListener listener;

        RequestBuilder(String url) {
            this.url = url;
        }

        public RequestBuilder listener(RequestListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Every call fetches again on a new thread, whereas Glide caches loaded images.
         */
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
