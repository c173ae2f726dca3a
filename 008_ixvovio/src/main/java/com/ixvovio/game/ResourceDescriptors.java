package com.ixvovio.game;

/**
 * The resource table that ResourceManager walks and the sound table that SoundManager loads.
 * Images: 1 is the loading-screen header, 2 the title background; both come from the JAR
 * (flag 0x02) when first asked for. Sounds: slot n plays "/n.mid"; the game plays slots 0 (title),
 * 1 (event), 3, 5, 7, 9 and 12 (effects).
 */
public class ResourceDescriptors
{
    // Resource count per type: 0 unused, 1 images, 2 MIDI, 3 strings, 4 unused, 5 data, 6 palettes
    public static final int[] counts = { 0, 3, 0, 0, 0, 0, 0 };
    public static final byte[] flags = { 0, 2, 2 };

    public static final int[] sounds = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
    public static final int[] soundLoops = { -1, -1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };

    public static final int titleMusic = 0;
    public static final int titleMusicMode = -1;
    public static final int gameMusic = 1;
    public static final int gameMusicMode = -1;
}
