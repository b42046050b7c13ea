// Stand-in for the image picker library's picker builder, under the obfuscated name the app calls
// (the library is not served here). It opens the device's own picker (ACTION_GET_CONTENT).
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;

/**
 * Image picker: a(activity) makes one, c()/d() choose one or several images, a() starts the
 * device's picker under REQUEST_CODE; a(requestCode, resultCode, data) and a(data) read the result.
 * Theme, the two flags and the limit are accepted but the device's picker does not use them.
 */
public class b_2 {
    public static final int REQUEST_CODE = 553;

    private final Activity activity;
    private boolean multiple;

    private b_2(Activity activity) {
        this.activity = activity;
    }

    /** A picker started from this activity. */
    public static b_2 a(Activity activity) {
        return new b_2(activity);
    }

    /** Theme (unused by the device picker). */
    public b_2 b(int theme) {
        return this;
    }

    /** First flag (unused by the device picker). */
    public b_2 a(boolean flag) {
        return this;
    }

    /** Second flag (unused by the device picker). */
    public b_2 b(boolean flag) {
        return this;
    }

    /** Pick one image. */
    public b_2 c() {
        multiple = false;
        return this;
    }

    /** Pick several images. */
    public b_2 d() {
        multiple = true;
        return this;
    }

    /** Most images to pick (unused by the device picker). */
    public b_2 a(int limit) {
        return this;
    }

    /** Starts the device's image picker for a result under REQUEST_CODE. */
    public void a() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        if (multiple) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Whether this is a successful picker result carrying data. */
    public static boolean a(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null;
    }

    /** The picked images' paths (each Uri's path), from the clip data or else the single data Uri. */
    public static ArrayList<Image> a(Intent data) {
        ArrayList<Image> images = new ArrayList<>();
        if (data == null) return images;
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) add(images, clip.getItemAt(i).getUri());
        } else {
            add(images, data.getData());
        }
        return images;
    }

    private static void add(ArrayList<Image> images, Uri uri) {
        if (uri != null && uri.getPath() != null) images.add(new Image(uri.getPath()));
    }
}
