package com.ixvovio.game;

import com.ixvovio.resource.ResourceMgr;

/**
 * The resources this build ships, for ResourceMgr: how many of each type (index 0 unused, and id 0
 * of each type unused) and the flags of each, indexed by the type's offset plus the id.
 * Type 1 images /1.png../169.png, type 2 music /1.mid../7.mid, type 5 levels /1.dat../16.dat;
 * all lie loose in the jar.
 */
public final class Resources
{
    public static final int[] RES_COUNT = { 0, 170, 8, 0, 0, 17 };

    public static final byte[] RES_ATTR = new byte[170 + 8 + 17];

    static
    {
        for (int i = 0; i < RES_ATTR.length; i++)
            RES_ATTR[i] = ResourceMgr.RES_IN_JAR;
    }
}
