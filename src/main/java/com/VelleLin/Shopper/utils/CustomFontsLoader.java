/*
 * Creates Roboto Condensed typefaces from the app's assets on the first request and caches them in
 * a static array, so later lookups return the same Typeface objects without reading assets again.
 * NORMAL and BOLD are aliases for the regular and bold indices.
 */
package com.VelleLin.Shopper.utils;

import android.content.Context;
import android.graphics.Typeface;

public class CustomFontsLoader {

    private static final int NUM_OF_CUSTOM_FONTS = 3;
    public static final int ROBOTO_CONDENSED = 0;
    public static final int ROBOTO_CONDENSED_BOLD = 1;
    public static final int ROBOTO_CONDENSED_LIGHT = 2;
    public static final int NORMAL = ROBOTO_CONDENSED;
    public static final int BOLD = ROBOTO_CONDENSED_BOLD;

    private static boolean fontsLoaded = false;

    private static Typeface[] fonts = new Typeface[NUM_OF_CUSTOM_FONTS];

    /**
     * The order must match the index constants, because entry i is loaded into fonts[i].
     */
    private static String[] fontPath = {
           "RobotoCondensed-Regular.ttf",
           "RobotoCondensed-Bold.ttf",
           "RobotoCondensed-Light.ttf"
    };

    /**
     * Returns a Typeface object of the specified custom font
     * @param context
     *          the application/activity context
     * @param whichFont
     *          specify which font to return
     * @return
     *          the respective Typeface object
     */

    public static Typeface getTypeface(Context context, int whichFont) {
        if (!fontsLoaded) {
            loadFonts(context);
        }
        // whichFont must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
        return fonts[whichFont];
    }

    private static void loadFonts(Context context) {
        for (int i = 0; i < NUM_OF_CUSTOM_FONTS; i++) {
            fonts[i] = Typeface.createFromAsset(context.getAssets(), fontPath[i]);
        }
        fontsLoaded = true;
    }
}
