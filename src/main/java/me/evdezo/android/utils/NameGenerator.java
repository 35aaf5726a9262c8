/*
 * Builds a name from four characters, each chosen independently and uniformly from KANA by one
 * shared Random, so letters may repeat.
 */
package me.evdezo.android.utils;

import java.util.Random;

/**
 * Random four-katakana nicknames.
 */
public class NameGenerator {

    private static final String KANA =
            "アイウエオカキクケコサシスセソタチツテトナニヌネノハヒフヘホマミムメモヤユヨラリルレロワン";

    private static final Random random = new Random();

    public static String generate() {
        StringBuilder name = new StringBuilder(4);
        for (int i = 0; i < 4; i++) {
            name.append(KANA.charAt(random.nextInt(KANA.length())));
        }
        return name.toString();
    }
}
