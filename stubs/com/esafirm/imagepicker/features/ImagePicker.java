// Stand-in for the image picker library's picker builder (the library is not served here).
// It opens the device's own picker (ACTION_GET_CONTENT).
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;

/**
 * Image picker: create(activity) makes one, single()/multi() choose one or several images, start()
 * starts the device's picker under REQUEST_CODE; shouldHandle(requestCode, resultCode, data) and
 * getImages(data) read the result.
 * Theme, the two flags and the limit are accepted but the device's picker does not use them.
 */
public class ImagePicker {
    public static final int REQUEST_CODE = 553;

    private final Activity activity;
    private boolean multiple;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    /** A picker started from this activity. */
    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    /** Theme (unused by the device picker). */
    public ImagePicker theme(int theme) {
        return this;
    }

    /** First flag (unused by the device picker). */
    public ImagePicker a(boolean flag) {
        return this;
    }

    /** Second flag (unused by the device picker). */
    public ImagePicker b(boolean flag) {
        return this;
    }

    /** Pick one image. */
    public ImagePicker single() {
        multiple = false;
        return this;
    }

    /** Pick several images. */
    public ImagePicker multi() {
        multiple = true;
        return this;
    }

    /** Most images to pick (unused by the device picker). */
    public ImagePicker limit(int limit) {
        return this;
    }

    /** Starts the device's image picker for a result under REQUEST_CODE. */
    public void start() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        if (multiple) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Whether this is a successful picker result carrying data. */
    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null;
    }

    /** The picked images' paths (each Uri's path), from the clip data or else the single data Uri. */
    public static ArrayList<Image> getImages(Intent data) {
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
