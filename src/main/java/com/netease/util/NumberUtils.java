package com.netease.util;

/** Comparisons of floating-point values within a small tolerance. */
public class NumberUtils {

    private static final double EPSILON = 1e-6;

    public static boolean isZero(double value) {
        return Math.abs(value) < EPSILON;
    }

    public static boolean isPositive(double value) {
        return value >= EPSILON;
    }

    public static boolean isEqual(double a, double b) {
        return Math.abs(a - b) < EPSILON;
    }
}
