/*
 * Holds shared menu state as static fields: text pages, paging and selection indices, item bytes
 * and an initialization flag, with no methods of its own.
 */
package com.ixvovio.game;

public final class AMenu {
    public static String[] instructions1, instructions2, about, pleasewait, lbfailed, curList, areyousure, tmp;
    public static String[] upsell_1_text, upsell_2_text, demo_2_text, get_the_game_text, demo_1_text;

    public static int linesPerPage, topBorder, lineWidth, curLinesPerPage, currentIndex, maxIndex, currentMenu = -1, lastMenu = -1, fh, title;
    public static byte[] items;
    public static byte[] tmpItemsForLevel = new byte[20];
    public static boolean initialized = false;
    public static boolean gotBack;
}
