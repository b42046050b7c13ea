package com.telrania.creative3d.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Network check, PNG save/load in the app's internal storage, and view capture. */
public class MyUtils {
    private final Context context;

    public MyUtils(Context context) {
        this.context = context;
    }

    /** True when the active network is connected. */
    @SuppressWarnings("deprecation")
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Writes the bitmap as name + ".png" in the app's files folder; a null bitmap is ignored. */
    public void saveImageToInternalStorage(Bitmap bitmap, String name) {
        if (bitmap == null) return;
        try (FileOutputStream out = new FileOutputStream(file(name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("MyUtils", "save " + name + " failed", e);
        }
    }

    /** The image saved under this name, or null when there is none. */
    public Bitmap loadBitmapFromInternalStorage(String name) {
        File f = file(name);
        return f.isFile() ? BitmapFactory.decodeFile(f.getPath()) : null;
    }

    /** Draws the view into an ARGB_8888 bitmap of its size. */
    public Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private File file(String name) {
        return new File(context.getFilesDir(), name + ".png");
    }
}
