package com.telrania.creative3d.utils;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/** Accepts image files by extension (jpg, jpeg, png, gif, bmp, webp; any case); rejects folders and others. */
public class ImageFileFilter implements FileFilter {
    private static final String[] EXTENSIONS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    /** The file is the one the caller means to check; accept judges the file it is given. */
    public ImageFileFilter(File file) {
    }

    @Override
    public boolean accept(File file) {
        if (file == null || file.isDirectory()) return false;
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String ext : EXTENSIONS) {
            if (name.endsWith(ext)) return true;
        }
        return false;
    }
}
