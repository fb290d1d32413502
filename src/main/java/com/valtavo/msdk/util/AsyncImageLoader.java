/*
 * Downloads an image on a new thread per call and hands the Drawable, or null on any failure, to
 * the callback through a main-thread Handler. The Handler is static and shared, so callbacks run
 * on the UI thread in post order and can touch views directly.
 */
package com.valtavo.msdk.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

/**
 * 异步加载网络图片，结果在主线程回调（失败时为null）
 */
public class AsyncImageLoader {

    private static Handler mHandler = new Handler(Looper.getMainLooper());

    public void loadDrawable(final String imageUrl, final ImageCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = null;
                try {
                    InputStream in = new URL(imageUrl).openStream();
                    drawable = Drawable.createFromStream(in, imageUrl);
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A final copy is needed because the posted Runnable can only capture final
                // locals, and drawable is reassigned inside the try.
                final Drawable result = drawable;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.imageLoaded(result, imageUrl);
                    }
                });
            }
        }).start();
    }

    public interface ImageCallback {
        public void imageLoaded(Drawable imageDrawable, String imageUrl);
    }
}
