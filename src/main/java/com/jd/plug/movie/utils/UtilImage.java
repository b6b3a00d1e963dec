package com.jd.plug.movie.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.jd.plug.movie.service.JsonHelper;
import com.weltetia.app.mall.plug.framework.open.tools.IPlugResources;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UtilImage {

    private static final int TIMEOUT = 10000;

    /**
     * A poster's URL: its path on the movie server.
     */
    public static String getImage(String jdPicAddr) {
        String path = jdPicAddr.startsWith("/") ? jdPicAddr.substring(1) : jdPicAddr;
        return JsonHelper.serverUrl + path;
    }

    /**
     * Loads the image off the main thread and shows it in the view, sized for the plug-in's
     * resources. When loading fails the view keeps what it shows.
     */
    public static void setImage(Context context, final IPlugResources plugRes,
            final ImageView view, final String url) {
        ThreadPoolFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        conn.setConnectTimeout(TIMEOUT);
                        conn.setReadTimeout(TIMEOUT);
                        InputStream in = conn.getInputStream();
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    LogUtil.log_error("image " + url, e);
                    return;
                }
                // Not an image.
                if (bitmap == null)
                    return;
                // The main looper, not view.post, so that a view not yet attached gets it too.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageDrawable(new BitmapDrawable(plugRes.getResources(), bitmap));
                    }
                });
            }
        });
    }
}
