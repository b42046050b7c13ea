package com.telrania.creative3d.textSticker;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fonts shipped as .ttf files at the root of the app's assets, named without ".ttf"; the
 * list and the loaded typefaces are cached.
 */
public class FontProvider {
    private final AssetManager assets;
    private final Map<String, Typeface> typefaces = new HashMap<>();
    private List<String> fontNames;

    public FontProvider(Resources resources) {
        assets = resources.getAssets();
    }

    /** Sorted font names, e.g. "Roboto" for assets/Roboto.ttf. */
    public List<String> getFontNames() {
        if (fontNames == null) {
            List<String> names = new ArrayList<>();
            try {
                String[] files = assets.list("");
                if (files != null) {
                    for (String file : files) {
                        if (file.endsWith(".ttf")) {
                            names.add(file.substring(0, file.length() - 4));
                        }
                    }
                }
            } catch (IOException e) {
                // no assets: no fonts
            }
            Collections.sort(names);
            fontNames = names;
        }
        return fontNames;
    }

    /** The typeface of assets/NAME.ttf. */
    public Typeface getTypeface(String name) {
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(assets, name + ".ttf");
            typefaces.put(name, typeface);
        }
        return typeface;
    }
}
