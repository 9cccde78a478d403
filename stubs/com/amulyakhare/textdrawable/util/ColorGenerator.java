// Stand-in for com.amulyakhare.textdrawable.util.ColorGenerator (the TextDrawable letter-avatar
// library, not served by any registry reachable here). A small working replacement: MATERIAL is a
// small palette, and getRandomColor() picks one of its colours at random.
package com.amulyakhare.textdrawable.util;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ColorGenerator {

    public static final ColorGenerator MATERIAL = new ColorGenerator(Arrays.asList(
            0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd, 0xff7986cb, 0xff64b5f6,
            0xff4db6ac, 0xff81c784, 0xffffb74d, 0xffa1887f));

    private final List<Integer> colors;
    private final Random random = new Random();

    private ColorGenerator(List<Integer> colors) {
        this.colors = colors;
    }

    /** A random colour of the palette. */
    public int getRandomColor() {
        return colors.get(random.nextInt(colors.size()));
    }
}
