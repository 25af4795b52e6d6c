/*
 * Checks that getContrastColor picks black on a light yellow and white on a dark blue.
 */
package com.wellaren.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;

public class ColorUtilsTest {
    @Test
    public void contrastIsBlackOnLightColoursAndWhiteOnDarkOnes() {
        assertEquals(Color.BLACK, ColorUtils.getContrastColor(0xFFFFEB3B));
        assertEquals(Color.WHITE, ColorUtils.getContrastColor(0xFF3F51B5));
    }
}
