package com.ixvovio.tile;

/**
 * Two-component integer vectors. Lengths are fixed point with 10 fraction bits, angles are whole
 * degrees 0..359 measured from +x towards +y (screen y grows downwards, so angles turn clockwise).
 */
public final class VectorMath {
    /** tan(k degrees) * 1024 for k = 0..45, to find angles without atan. */
    private static final int[] tangents = new int[46];

    static {
        for (int k = 0; k <= 45; k++) {
            tangents[k] = (int) (Math.tan(Math.toRadians(k)) * 1024 + 0.5);
        }
    }

    private VectorMath() {
    }

    public static void zero(int[] v) {
        v[0] = 0;
        v[1] = 0;
    }

    public static void set(int[] v, int x, int y) {
        v[0] = x;
        v[1] = y;
    }

    public static void add(int[] out, int[] a, int[] b) {
        out[0] = a[0] + b[0];
        out[1] = a[1] + b[1];
    }

    /** out = a - b. */
    public static void subtract(int[] out, int[] a, int[] b) {
        out[0] = a[0] - b[0];
        out[1] = a[1] - b[1];
    }

    /** out = v * s >> 10, s being fixed point (1024 keeps the length). */
    public static void scale(int[] out, int[] v, int s) {
        out[0] = (int) (((long) v[0] * s) >> 10);
        out[1] = (int) (((long) v[1] * s) >> 10);
    }

    /** Direction of v in degrees 0..359; the zero vector gives 0. */
    public static int angleOf(int[] v) {
        long ax = Math.abs((long) v[0]);
        long ay = Math.abs((long) v[1]);
        if (ax == 0 && ay == 0) {
            return 0;
        }
        long small = Math.min(ax, ay);
        long big = Math.max(ax, ay);
        long t = (small << 10) / big;
        int a = 0;
        while (a < 45 && (tangents[a] + tangents[a + 1]) / 2 < t) {
            a++;
        }
        if (ay > ax) {
            a = 90 - a;
        }
        if (v[0] < 0) {
            a = 180 - a;
        }
        if (v[1] < 0) {
            a = 360 - a;
        }
        return a % 360;
    }

    /** out = the unit vector of the angle, times 1024. */
    public static void fromAngle(int[] out, int degrees) {
        double r = Math.toRadians(degrees);
        out[0] = (int) Math.floor(Math.cos(r) * 1024 + 0.5);
        out[1] = (int) Math.floor(Math.sin(r) * 1024 + 0.5);
    }
}
