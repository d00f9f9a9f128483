/*
 * Holds a shared log tag string and a static inclusive random-integer helper.
 */
package com.elsavel.utils;

import java.util.Random;

public class Constants {
    public static final String TAG = "hal-slot";

    /**
     * Result lies in [min, max] inclusive, e.g. randInt(1, 3) gives 1, 2 or 3; max below min makes
     * nextInt throw.
     */
    public static int randInt(int min, int max) {
        Random rand = new Random();
        int randomNum = rand.nextInt((max - min) + 1) + min;
        return randomNum;
    }
}
