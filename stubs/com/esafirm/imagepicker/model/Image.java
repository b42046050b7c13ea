// Stand-in for the image picker library's Image model (the library is not served here).
package com.esafirm.imagepicker.model;

/** A picked image; getPath() is its file path. */
public class Image {
    private final String path;

    public Image(String path) {
        this.path = path;
    }

    /** The image's file path. */
    public String getPath() {
        return path;
    }
}
