/*
 * Picks opaque ARGB colors from a fixed palette, either at random or from a key's hash, so equal
 * keys get the same color.
 */
package com.share.symplifitrade.Utils;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ColorGenerator {
    /**
     * Shared instance over nine colors, each with full alpha 0xFF.
     */
    public static ColorGenerator MATERIAL = ColorGenerator.create(Arrays.asList(
            0xFF98C002,
            0xFF029937,
            0xFF028586,
            0xFF0269B5,
            0xFF950285,
            0xFFE60206,
            0xFFEA5B02,
            0xFFF28F02,
            0xFFF9C002
    ));
    private final List<Integer> mColors;
    private final Random mRandom;

    private ColorGenerator(List<Integer> colors) {
        mColors = colors;
        // Seeded from the clock, so random picks differ between runs.
        mRandom = new Random(System.currentTimeMillis());
    }

    private static ColorGenerator create(List<Integer> colorList) {
        return new ColorGenerator(colorList);
    }

    public int getRandomColor() {
        return mColors.get(mRandom.nextInt(mColors.size()));
    }

    /**
     * Get the color for the given key.
     * <p/>
     * This method doesn't use the Random object.
     *
     * @param key The key for this color.
     * @return The color associated to this key.
     */
    public int getColor(Object key) {
        // Example: a key whose hashCode is -20 gives abs 20, and 20 % 9 = 2, so the third palette
        // entry.
        return mColors.get(Math.abs(key.hashCode()) % mColors.size());
    }

}
