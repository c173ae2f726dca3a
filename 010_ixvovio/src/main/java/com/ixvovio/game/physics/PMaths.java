/*
 * Integer trigonometry for whole degrees, read from a 91-entry table indexed 0 to 90. pSin and
 * pCos fold a degree into that range by symmetry and set the sign, and pInitUnitVector stores the
 * pair as x and y.
 */
package com.ixvovio.game.physics;

public final class PMaths {
    private static final int[] cosTbl = { 1024, 1024, 1023, 1023, 1022, 1020, 1018, 1016, 1014, 1011, 1008, 1005, 1002, 998, 994, 989,
            984, 979, 974, 968, 962, 956, 949, 943, 935, 928, 920, 912, 904, 896, 887, 878, 868, 859, 849, 839, 828, 818, 807, 796,
            784, 773, 761, 749, 737, 724, 711, 698, 685, 672, 658, 644, 630, 616, 602, 587, 573, 558, 543, 527, 512, 496, 481, 465,
            449, 433, 416, 400, 384, 367, 350, 333, 316, 299, 282, 265, 248, 230, 213, 195, 178, 160, 143, 125, 107, 89, 71, 54, 36,
            18, 0 };

    /**
     * degree must be 0 to 360; other values index outside the table. pSin(30) reads cosTbl[60] =
     * 512, and pSin(210) returns -512.
     */
    public static int pSin(int degree) {
        if (degree < 180) {
            if (degree > 90) {
                return cosTbl[degree - 90];
            } else {
                return cosTbl[90 - degree];
            }
        } else {
            degree -= 180;
            if (degree > 90) {
                return -cosTbl[degree - 90];
            } else {
                return -cosTbl[90 - degree];
            }
        }
    }

    public static int pCos(int degree) {
        if (degree < 180) {
            if (degree > 90) {
                // pCos(120) reads cosTbl[60] and returns -512.
                return -cosTbl[180 - degree];
            } else {
                return +cosTbl[degree];
            }
        } else {
            degree -= 180;
            if (degree > 90) {
                return +cosTbl[180 - degree];
            } else {
                return -cosTbl[degree];
            }
        }
    }

    public static void pInitUnitVector(Vector2D vector, int degree) {
        int cosValue = pCos(degree);
        int sinValue = pSin(degree);
        vector.init(cosValue, sinValue);
    }

    public static int ABS(int aInt) {
        // Integer.MIN_VALUE has no positive counterpart and comes back unchanged.
        return (aInt >= 0 ? aInt : -aInt);
    }
}
