package com.amulyakhare.textdrawable.util;

/**
 * Stand-in for the TextDrawable library's ColorGenerator (com.amulyakhare:textdrawable, not on
 * Maven Central): picks a colour from a fixed palette by the key's hash, so one key keeps one
 * colour.
 */
public class ColorGenerator {

    // Mid-tone colours that keep a white letter readable.
    public static final ColorGenerator MATERIAL = new ColorGenerator(new int[]{
            0xffc0392b, 0xff8e44ad, 0xff2c6fbb, 0xff16a085, 0xff27ae60, 0xffd35400, 0xff7f8c8d,
            0xffb03a74});

    private final int[] colors;

    private ColorGenerator(int[] colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        return colors[(key.hashCode() & 0x7fffffff) % colors.length];
    }
}
