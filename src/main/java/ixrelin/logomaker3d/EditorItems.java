/*
 * Loads a shipped typeface by its file name from the assets fonts folder, the folder
 * FontSelectorDialog lists.
 */
package ixrelin.logomaker3d;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The fonts shipped in assets/fonts.
 */
public class EditorItems {
    static final String FONTS_DIR = "fonts";

    public static Typeface getFonts(Context context, String name) {
        return Typeface.createFromAsset(context.getAssets(), FONTS_DIR + "/" + name);
    }
}
