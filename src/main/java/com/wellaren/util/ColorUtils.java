/*
 * Picks black or white so that text or icons stand out on a given colour.
 */
package com.wellaren.util;

import android.graphics.Color;

public class ColorUtils {
    /** Black on light colours, white on dark ones, by the colour's perceived brightness. */
    public static int getContrastColor(int color) {
        // The channels are weighted 299, 587 and 114 per thousand: pure red gives 76, so white;
        // #FFFFFF gives 255, so black.
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return brightness >= 128 ? Color.BLACK : Color.WHITE;
    }
}
