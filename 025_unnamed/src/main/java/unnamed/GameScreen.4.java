package unnamed;

import com.ixvovio.game.GameMIDletIce2;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas {
    public int originX;
    public int originY2;
    public int bottomMargin;
    public int viewY;
    public int viewHeight;
    public int viewX;
    public int screenWidth;
    public int frameCount;
    private Image backImage;
    private String[] hints;
    public boolean needsRedraw;
    public int frameCounter;
    public int colCount;
    public int alignFlags;
    public int commandFont;
    private static Object lock;
    private static Class cachedClass;
    public static String statusText;
    private static Hashtable imageCache;
    public static final int[] slotSizes;
    public static final int[] diffBuffer;
    public static final int[] baseState;
    public static int[][][] frameData;
    public static boolean loading;
    public static int[] pointsList;
    public static int[] pointsBuffer;
    public static int clickCount;
    public static int[][] columnBounds;
    public static int[] highScores;
    public static final Actor[] entryPool;
    public static int actorCount;
    public static final Actor[] activeEntries;
    public static int activeCount;
    private static Object inputLock;
    public static long heldKeys;
    public static long keyStatePrev;
    public static long lastTime;
    private static long[] flagBits;
    public static final long[] keyMasks;
    public static final long combinedMask;
    public static int[] bulletFrames;
    public static int[] defaultFrames;
    public static int[] soundLengths;
    public static int[] jumpFrames;
    public static int[] hitFrames;
    public static int[] dieFrames;
    public static int[] effectVolumes;
    public static GameScreen instance;
    public static GameMIDletIce2 midlet2;
    public static Actor currentEntry;
    public static int gameState;
    public static final int[][] animTable;
    public static int animIndex;
    public static int leftKeyCode;
    public static int dragX;
    public static int originX2;
    public static int originY;
    public static int cameraPos;
    public static int ammoCount;
    public static final int[] menuFrames;
    public static final int[] fallFrames;

    public static final void initSlopeTables() {
        pointsList = new int[25];
        pointsBuffer = new int[25];
        pointsList[0] = -24;
        pointsBuffer[0] = 24;
        pointsList[1] = -16;
        pointsBuffer[1] = 16;
        pointsList[2] = -14;
        pointsBuffer[2] = 14;
        pointsList[3] = -12;
        pointsBuffer[3] = 12;
        pointsList[4] = -10;
        pointsBuffer[4] = 10;
        pointsList[5] = -8;
        pointsBuffer[5] = 8;
        pointsList[6] = -7;
        pointsBuffer[6] = 7;
        pointsList[7] = -5;
        pointsBuffer[7] = 5;
        pointsList[8] = -5;
        pointsBuffer[8] = 5;
        pointsList[9] = -3;
        pointsBuffer[9] = 3;
        pointsList[10] = -2;
        pointsBuffer[10] = 2;
        pointsList[11] = -1;
        pointsBuffer[11] = 1;
        pointsList[12] = 0;
        pointsBuffer[12] = 0;
        pointsList[13] = 1;
        pointsBuffer[13] = 0;
        pointsList[14] = 2;
        pointsBuffer[14] = 0;
        pointsList[15] = 3;
        pointsBuffer[15] = 0;
        pointsList[16] = 5;
        pointsBuffer[16] = 0;
        pointsList[17] = 5;
        pointsBuffer[17] = 0;
        pointsList[18] = 7;
        pointsBuffer[18] = 0;
        pointsList[19] = 8;
        pointsBuffer[19] = 0;
        pointsList[20] = 10;
        pointsBuffer[20] = 0;
        pointsList[21] = 12;
        pointsBuffer[21] = 0;
        pointsList[22] = 14;
        pointsBuffer[22] = 0;
        pointsList[23] = 16;
        pointsBuffer[23] = 0;
        pointsList[24] = 24;
        pointsBuffer[24] = 0;
    }

    // Track layout: [0] point count, [1] redraw flag, then seven ints per point starting with x, y.
    public static final int[] createTrackArray(int i) {
        // Size is 2 header ints plus 7 per point for i - 1 points plus 2 trailing ints for the
        // last point's x and y; e.g. i = 3 gives 18.
        int[] iArr = new int[((((i - 1) * 7) + 2) + 2)];
        iArr[0] = i;
        int i3 = 2;
        int i4 = 0;
        while (i4 < i - 1) {
            iArr[i3 + 0] = 0;
            // Default x steps by 1024 per point, so findSegment maps x straight to a segment
            // index.
            iArr[i3 + 1] = i4 << 10;
            iArr[i3 + 2] = 1;
            iArr[i3 + 3] = 0;
            // Written twice; slot 5 is left at 0 until updateTrackSegment fills it.
            iArr[i3 + 4] = 60000;
            iArr[i3 + 4] = 60000;
            i4++;
            i3 += 7;
        }
        iArr[i3 + 1] = 0;
        iArr[i3 + 0] = 0;
        iArr[1] = 0;
        return iArr;
    }

    public static final void setTrackPoint(int[] iArr, int i, int i2, int i3) {
        int i4 = 2 + (i * 7);
        iArr[i4 + 0] = i2;
        iArr[i4 + 1] = i3;
    }

    public static final void updateTrackSegment(int[] iArr, int i) {
        int i2 = 2 + (i * 7);
        int i3 = i2 + 7;
        int i4 = iArr[i3 + 0] - iArr[i2 + 0];
        int i5 = iArr[i3 + 1] - iArr[i2 + 1];
        int i6 = 0;
        int i7 = pointsList[0];
        if (pointsList.length > 1) {
            i7 = (pointsList[1] + i7) >> 1;
        }
        // Converts the y delta to pixels (12 per 1024 units) and picks the first slope index whose
        // midpoint with the next entry is not below it; pointsList must be sorted ascending for
        // this search to work.
        int i8 = (i5 * 12) >> 10;
        while (i6 < pointsList.length - 1 && i8 > i7) {
            i6++;
            i7 = pointsList[i6];
            if (i6 < pointsList.length - 1) {
                i7 = (i7 + pointsList[i6 + 1]) >> 1;
            }
        }
        iArr[i2 + 6] = i6;
        // Segment length is computed in reduced precision to keep the square outside int range; a
        // zero-length segment makes i14 zero and the divisions below throw.
        int i14 = sqrt((int) ((((long) i4 * i4) + ((long) i5 * i5)) >> 10)) << 5;
        // i15 and i16 are the unit direction in 10-bit fixed point (1024 = 1.0).
        int i15 = (int) (((long) i4 << 10) / i14);
        int i16 = (int) (((long) i5 << 10) / i14);
        iArr[i2 + 2] = i15;
        iArr[i2 + 3] = i16;
        // Slots 4 and 5 project the constant 60000 along the segment direction, scaled by the y
        // component.
        int i17 = (i16 * 60000) >> 10;
        iArr[i2 + 4] = (i15 * i17) >> 10;
        iArr[i2 + 5] = (i17 * i16) >> 10;
    }

    public static final int findSegment(int[] iArr, int i) {
        // Assumes 1024 x units per segment from the first point's x; x before the first point
        // gives a negative result.
        return (i - iArr[2]) >> 10;
    }

    public static final boolean locateOnSegment(int[] iArr, int i) {
        int i2 = iArr[0];
        int findSegment = findSegment(iArr, i);
        if (findSegment < 0) {
            return false;
        }
        // Valid segments run 0 to count - 2, one fewer than points.
        int i3 = i2 - 2;
        if (findSegment > i3) {
            return false;
        }
        int i4 = 2 + (findSegment * 7);
        int i5 = iArr[i4 + 1];
        int i6 = iArr[i4 + 2];
        if (i6 != 0) {
            // Linear interpolation of y along the segment; the result is stored in clickCount, not
            // returned.
            i5 += ((i - iArr[i4 + 0]) * iArr[i4 + 3]) / i6;
        }
        clickCount = i5;
        return true;
    }

    public static final void initColumnBounds(int i) {
        // One column per 12 pixels of width, plus 2 so a partly scrolled view still has every
        // column covered.
        columnBounds = new int[2][((i / 12) + 2)];
    }

    public static final void resetColumnBounds() {
        int k = scaleX(cameraPos);
        // Pixel offset of the first column, 0 or negative down to -11.
        int l = ((k / 12) * 12) - k;
        int length = columnBounds[0].length;
        for (int i = 0; i < length; i++) {
            if (l < instance.screenWidth) {
                // On-screen columns get bounds one inside the int limits so they can be told apart
                // from off-screen ones.
                columnBounds[0][i] = 2147483646;
                columnBounds[1][i] = -2147483646;
            } else {
                columnBounds[0][i] = Integer.MAX_VALUE;
                columnBounds[1][i] = -2147483647;
            }
            l += 12;
        }
        highScores[0] = -1;
        highScores[1] = Integer.MAX_VALUE;
    }

    public static final void paintTiles(Graphics graphics) {
        int k = scaleX(cameraPos);
        int l = scaleY(ammoCount, 0);
        int i1 = k / 12;
        int j1 = instance.viewX;
        int k1 = instance.viewY;
        int j = 0;
        while (j < 2) {
            int k2 = i1 * 12;
            // Tile graphics repeat in a 3 by 3 pattern chosen by column and row modulo 3, keeping
            // the pattern fixed to the world while scrolling.
            int i3 = i1 % 3;
            int ai[] = columnBounds[j];
            int j3 = ai.length;
            int k3 = l;
            int l3 = l + instance.viewHeight;
            int i4 = (k3 / 12) * 12;
            int j4 = ((l3 + 12) - 1) / 12 * 12;
            int l4 = 0;
            while (l4 < j3) {
                int i5 = i4;
                int j5 = j4;
                int k5 = ai[l4];
                // Pass 0 draws from each column's top bound down, pass 1 from the top down to its
                // bottom bound.
                if (j == 0) {
                    if (k5 > i5) {
                        i5 = k5;
                    }
                } else if (k5 < j5) {
                    j5 = k5;
                }
                if (i5 < j5) {
                    int k6 = i5 / 12;
                    int l6 = i5 - l;
                    int i7 = j5 - l;
                    int j7 = k6 % 3;
                    int k7 = animTable[animIndex][2];
                    while (l6 < i7) {
                        graphics.drawImage(getImage(k7 + (j7 * 3) + i3, 0), (k2 - k) + j1, l6 + k1,  (0 | 4) | 16);
                        l6 += 12;
                        j7++;
                        if (j7 >= 3) {
                            j7 -= 3;
                        }
                    }
                }
                k2 += 12;
                l4++;
                i3++;
                if (i3 >= 3) {
                    i3 -= 3;
                }
            }
            j++;
        }
    }

    public static final void paintTrack(Graphics graphics, int[] iatrack, int i, int j) {
        // Mode 2 only draws when the redraw flag is set; modes 0 and 1 always run, and the flag is
        // cleared before work begins.
        if (i != 2 || iatrack[1] != 0) {
            iatrack[1] = 0;
            int l = iatrack[0];
            int i1 = 2;
            int j1 = instance.screenWidth;
            int k1 = instance.viewHeight;
            int i2 = scaleY(ammoCount, 0);
            int j2 = cameraPos >> 10;
            int k2 = 0;
            int l2 = iatrack[2];
            int i3 = l2 >> 10;
            // Skips points left of the camera so drawing starts at the first visible segment.
            if (l2 < cameraPos) {
                k2 = (cameraPos >> 10) - (l2 >> 10);
                l2 += k2 << 10;
                i1 = 2 + (k2 * 7);
            }
            if (k2 >= l) {
                return;
            }
            int k3 = toViewX(l2) + 1;
            if (k3 > j1) {
                return;
            }
            int i4 = animTable[animIndex][0];
            int j4 = animTable[animIndex][1];
            int l4 = toViewY(iatrack[i1 + 1], 0);
            while (k2 < l - 1 && k3 < j1) {
                int i5 = l4;
                l4 = toViewY(iatrack[(i1 + 7) + 1], 0);
                int j5 = i3 + k2;
                int k5 = l4 - i5;
                int l5 = iatrack[i1 + 6];
                int i6 = pointsList[l5];
                // Centres the slope image vertically on the segment and lifts it by the slope's
                // offset from pointsBuffer.
                int j6 = i5 + (((k5 - i6) >> 1) - pointsBuffer[l5]);
                if (j == 1) {
                    j6 -= 12;
                }
                boolean flag = true;
                // Mode 0 records column bounds: fully above (j 0) or below (j 1) the view sets the
                // bound to the view edge, and being near the edge marks the track for redraw.
                if (i == 0) {
                    int k6 = i6;
                    if (i6 < 0) {
                        k6 = -k6;
                    }
                    if (j == 0) {
                        if (j6 < 0 && j6 + k6 < 0) {
                            columnBounds[j][j5 - j2] = (i2 / 12) * 12;
                            flag = false;
                            if (j6 > -24) {
                                iatrack[1] = 1;
                            }
                        }
                    } else if (j6 > k1 && j6 + k6 > k1) {
                        columnBounds[j][j5 - j2] = ((((i2 + k1) + 12) - 1) / 12) * 12;
                        flag = false;
                        if (j6 < k1 - 24) {
                            iatrack[1] = 1;
                        }
                    }
                }
                if (flag && j6 < k1) {
                    Image image = getImage(i4 + l5, j4);
                    if (j == 1) {
                        j6 -= 12;
                    }
                    int i7 = image.getHeight();
                    int j3 = j6 + i7 + 12;
                    j3 += 12;
                    if (j6 < k1 && j3 >= 0) {
                        if (i == 2) {
                            graphics.drawImage(image, k3 + originX2, j6 + originY,  (0 | 4) | 16);
                        }
                        j6 += i7;
                        Image image1 = getImage(i4 + 25, j4);
                        if (i == 2) {
                            graphics.drawImage(image1, k3 + originX2, j6 + originY,  (0 | 4) | 16);
                        }
                        j6 += 12;
                        iatrack[1] = 1;
                    }
                    switch (i) {
                        case 0:
                            // Keeps the tightest bound per column, smallest for the top pass and
                            // largest for the bottom pass, snapped to 12-pixel rows.
                            int l7 = ((i2 + j6) / 12) * 12;
                            int j8 = columnBounds[j][j5 - j2];
                            if (j != 0) {
                                if (l7 > j8) {
                                    columnBounds[j][j5 - j2] = l7;
                                    break;
                                }
                            } else if (l7 < j8) {
                                columnBounds[j][j5 - j2] = l7;
                                break;
                            }
                            break;
                        case 2:
                            graphics.drawImage(getImage(i4 + 26, j4), k3 + originX2, j6 + originY,  (0 | 4) | 16);
                            break;
                    }
                }
                k2++;
                k3 += 12;
                i1 += 7;
            }
        }
    }

    public static final void clearSprites() {
        for (int i = 0; i < 280; i++) {
            entryPool[i] = null;
        }
        activeCount = 0;
        actorCount = 0;
    }

    public static final Actor acquireSprite(int i) {
        // The guard masks against the constant 0L, so it never returns early for any type.
        Actor actor = null;
        if (((1 << i) & 0L) != 0L) {
            return null;
        }

        synchronized (entryPool) {
            // The pool holds at most 280 actors; once full this returns null and callers must
            // handle it.
            if (actorCount >= 280) {
                return null;
            }
            // Pool slots are reused: an Actor object is created only the first time a slot is
            // reached and is reset on every later acquire.
            if (entryPool[actorCount] == null) {
                entryPool[actorCount] = new Actor();
            }
            actor = entryPool[actorCount];
            actor.reset();
            actor.index = actorCount;
            actorCount++;
            actor.type = i;
            actor.flags = 0;
            actor.layer = 0;
            switch (i) {
                case 0:
                    actor.frames = null;
                    actor.animFrames = defaultFrames;
                    actor.flags |= 16;
                    actor.setBounds(-1024, -1024, 1024, 1024);
                    break;

                case 1:
                    actor.frames = fallFrames;
                    actor.animFrames = soundLengths;
                    actor.setBounds(-1024, -2048, 1024, 0);
                    actor.flags |= 4 | 16;
                    actor.layer = 1;
                    break;

                case 4:
                case 5:
                case 6:
                case 9:
                case 11:
                case 12:
                    actor.frames = null;
                    actor.animFrames = null;
                    actor.flags |= 16;
                    actor.stateFlags[6] = actor.stateFlags2[6] |= 32;
                    break;

                case 7:
                    actor.frames = null;
                    actor.animFrames = null;
                    actor.setBounds(-512, -1280, 512, 1280);
                    actor.flags |= 2 | 16;
                    break;

                case 10:
                    actor.frames = null;
                    actor.animFrames = null;
                    actor.setBounds(-1536, -1536, 1536, 1536);
                    actor.flags |= 16;
                    actor.layer = 1;
                    break;

                case 13:
                    actor.animFrames = hitFrames;
                    actor.flags |= 16;
                    actor.setBounds(-1024, -512, 1024, 512);
                    break;

                case 14:
                    actor.animFrames = dieFrames;
                    actor.flags |= 16;
                    actor.setBounds(-256, -256, 256, 256);
                    break;

                case 15:
                    actor.animFrames = jumpFrames;
                    break;

                case 16:
                    actor.flags |= 16;
                    break;

                case 19:
                    actor.flags |= 16;
                    break;

                case 20:
                case 25:
                case 26:
                case 28:
                case 29:
                case 30:
                case 33:
                    actor.flags |= 16;
                    break;

                case 21:
                    actor.frames = null;
                    actor.animFrames = effectVolumes;
                    actor.flags |= 16;
                    actor.setBounds(-1536, -1536, 1536, 1536);
                    break;

                case 1000:
                    actor.layer = 0;
                    actor.frames = menuFrames;
                    restartTrack(menuFrames, 0);
                    actor.animFrames = bulletFrames;
                    actor.setBounds(-256, -2048, 256, 0);
                    actor.flags |= 4;
                    actor.target = -1;
                    actor.layer = 2;
                    break;

                default:
                    break;
            }
            // Mask 4 | 10 covers flag bits 2, 4 and 8; types 1, 7 and 1000 set bit 2 or 4 and
            // start in the active list, the rest stay inactive until setSpriteActive is called.
            if ((actor.flags & (4 | 10)) != 0) {
                setSpriteActive(actor, true);
            }
            return actor;
        }
    }

    public static final void setSpriteActive(Actor gameactor, boolean flag) {
        int i = 0;
        Actor gameactor1 = null;
        // The i-- cancels the loop's i++, so on a match i still indexes the found entry when the
        // loop ends.
        for (; i < activeCount && gameactor1 == null; i++) {
            if (gameactor == activeEntries[i]) {
                gameactor1 = activeEntries[i--];
            }
        }
        if (flag) {
            if (gameactor1 == null) {
                activeEntries[activeCount++] = gameactor;
            }
        } else if (gameactor1 != null) {
            // Removal swaps the last active entry into the hole, so the active list keeps no
            // order.
            activeEntries[i] = activeEntries[--activeCount];
            activeEntries[activeCount] = null;
        }
    }

    public static final void releaseSprite(Actor actor) {
        synchronized (entryPool) {
            setSpriteActive(actor, false);
            // Removing shifts later pool entries down one and rewrites their index fields, so the
            // pool stays in the order set by sortSpriteRange and index always equals the slot; the
            // released object is parked just past actorCount for reuse.
            for (int i = 0; i < actorCount; i++) {
                if (entryPool[i] == actor) {
                    Actor actor1 = entryPool[i];
                    actor1.reset();
                    actorCount--;
                    int j = i;
                    for (int k = j; k < actorCount; k++) {
                        entryPool[k] = entryPool[k + 1];
                        if (entryPool[k] != null) {
                            entryPool[k].index = k;
                        }
                    }
                    entryPool[actorCount] = actor1;
                    break;
                }
            }
            // setSpriteActive above has already removed the actor from the active list, so this
            // loop normally finds nothing.
            for (int l = 0; l < activeCount; l++) {
                if (activeEntries[l] == actor) {
                    activeEntries[l] = activeEntries[--activeCount];
                    break;
                }
            }
            actor.reset();
        }
    }

    public static final void paintSprites(Graphics graphics, int i) {
        if (actorCount > 0) {
            int k = currentEntry.index;
            int l = k;
            int i1 = k + 1;
            int j1 = cameraPos;
            // Relies on the pool being sorted by x: walks left from the current entry while actors
            // lie within 3072 units (three 12-pixel columns at 1024 units per column) behind the
            // camera.
            for (; l > 0 && entryPool[l].position[0] > j1 - 3072; l--) {
            }
            // Extends right to 10 columns beyond the visible column count.
            for (; i1 < actorCount && entryPool[i1].position[0] < j1 + ((columnBounds[0].length + 10) << 10); i1++) {
            }
            for (int j = l; j < i1; j++) {
                Actor gameactor;
                // Type -1 marks a slot to skip; only actors on the requested layer are drawn, so
                // this runs once per layer.
                if ((gameactor = entryPool[j]).type != -1 && gameactor.layer == i) {
                    gameactor.draw(graphics);
                }
            }
        }
    }

    /**
     * Each call passes k equal to i, so the rightward pass never runs; only the leftward shift
     * applies.
     */
    public static final void sortSprites() {
        for (int i = 0; i < actorCount; i++) {
            sortSpriteRange(i, 0, i);
        }
    }

    /**
     * One insertion-sort step by position[0]: moves entry i left while its left neighbour is
     * further right (never past slot j + 1), then right while its right neighbour is further left
     * (never past slot k - 1), keeping index fields in step.
     */
    public static final void sortSpriteRange(int i, int j, int k) {
        synchronized (entryPool) {
            Actor gameactor = entryPool[i];
            int l = i;
            Actor gameactor1;
            for (; l > j + 1 && (gameactor1 = entryPool[l - 1]).position[0] > gameactor.position[0]; l--) {
                entryPool[l] = gameactor1;
                gameactor1.index = l;
            }
            gameactor.index = l;
            entryPool[l] = gameactor;
            for (; l < k - 1 && (gameactor1 = entryPool[l + 1]).position[0] < gameactor.position[0]; l++) {
                entryPool[l] = gameactor1;
                gameactor1.index = l;
            }
            gameactor.index = l;
            entryPool[l] = gameactor;
        }
    }

    public static final int[] createTrackRecord(int i, int j, int k) {
        int ai[] = new int[4];
        ai[0] = 0;
        ai[1] = j;
        ai[2] = k;
        ai[3] = i;
        return ai;
    }

    public static final int[] createTiledSprite(int i, int j, int k, int l, int i1, 
            int j1) {
        int ai[] = new int[9];
        ai[0] = 1;
        ai[1] = i;
        ai[3] = j;
        ai[5] = k;
        ai[6] = l;
        ai[7] = i1;
        ai[8] = j1;
        Image image = getImage(k, j1);
        ai[4] = image.getWidth() * i1;
        // Height is image height times the number of rows, l / i1, so l should be a multiple of
        // i1.
        ai[2] = image.getHeight() * (l / i1);
        return ai;
    }

    public static final void paintSpriteEntry(int[] iarecord, Graphics graphics) {
        // Records starting at or below the current top bound, in pixels after camera scaling, are
        // skipped.
        int l = highScores[0] - ((ammoCount * 12) >> 10);
        if (iarecord[1] >= l) {
            return;
        }
        int j = iarecord[1] + originY;
        switch (iarecord[0]) {
            case 0:
                graphics.setColor(iarecord[3]);
                graphics.fillRect(originX2, j, instance.screenWidth, iarecord[2]);
                break;

            case 1: {
                // Parallax scroll: camera x times the record's factor in 10-bit fixed point,
                // wrapped into one tile-strip width so drawing starts at or left of the view.
                int j1 = -(int) (((long) scaleX(cameraPos) * iarecord[3]) >> 10);
                int k = iarecord[4];
                if (j1 < 0) {
                    j1 += (-j1 / k) * k;
                }
                int k1 = iarecord[6];
                int l1 = iarecord[8];
                int i2 = iarecord[4];
                int i8 = iarecord[7];
                int j2 = iarecord[4] / i8;
                int k2 = iarecord[2] * i8 / k1;
                int l2 = iarecord[5];
                while (j1 < instance.screenWidth) {
                    int i3 = j;
                    for (int m = 0; m < k1; m++) {
                        // After the first i1 images the strip wraps to a new row: y moves down one
                        // row and x rewinds by the full strip width.
                        if (m == iarecord[7]) {
                            i3 += k2;
                            j1 -= i2;
                        }
                        graphics.drawImage(getImage(l2 + m, l1), instance.viewX + j1, i3, Graphics.TOP | Graphics.LEFT);
                        j1 += j2;
                    }
                }
                break;
            }
        }
    }

    public static final long getKeyMask(int i) {
        long l = -1;
        if (i == leftKeyCode) {
            l = 2097152L;
        } else if (i == dragX) {
            l = 4194304L;
        } else {
            // Negative key codes are mapped through game actions; codes outside flagBits return
            // -1.
            if (i < 0) {
                i = instance.getGameAction(i);
            }
            if (i > -1 && i < flagBits.length) {
                l = flagBits[i];
            }
        }
        return l;
    }

    /**
     * Collapses a key mask to the last listed group it overlaps, so later keyMasks entries win.
     */
    private static long normalizeKeyMask(long l) {
        long l1 = keyMasks[0];
        if ((l & l1) != 0L) {
            l = l1;
        }
        l1 = keyMasks[1];
        if ((l & l1) != 0L) {
            l = l1;
        }
        l1 = keyMasks[2];
        if ((l & l1) != 0L) {
            l = l1;
        }
        l1 = keyMasks[3];
        if ((l & l1) != 0L) {
            l = l1;
        }
        l1 = keyMasks[4];
        if ((l & l1) != 0L) {
            l = l1;
        }
        return l;
    }

    public static final void pressKeys(long l) {
        if (gameState == 1) {
            return;
        }
        // In state 5 the two soft-key masks are ignored except on screens 60 and 25.
        if (gameState == 5 && (l == 2097152L || l == 4194304L) && midlet2.currentScreen != 60 && midlet2.currentScreen != 25) {
            return;
        }
        if (l > 0L) {
            long l1 = normalizeKeyMask(l);
            synchronized (inputLock) {
                // Presses accumulate until commitKeys moves them to heldKeys and clears them, so a
                // press between frames is not lost.
                lastTime |= l1;
            }
            if ((lastTime & combinedMask) != 0L) {
                keyStatePrev = l1;
            }
            midlet2.onKeyInput();
        }
    }

    public static final void releaseKeys(long l) {
        if (l > 0L && (l & combinedMask) != 0L) {
            synchronized (inputLock) {
                keyStatePrev &= ~normalizeKeyMask(l);
            }
            return;
        }
    }

    public static final void commitKeys() {
        synchronized (inputLock) {
            heldKeys = lastTime;
            lastTime = 0L;
        }
    }

    public static final int[] createAnimFrames(int i, int j, int k, int l) {
        int ai[] = new int[8];
        ai[0] = i;
        ai[1] = k;
        ai[2] = j;
        Image image = getImage(i, j);
        Image image1 = getImage(i + (k - 1), j);
        int j1 = image.getHeight();
        ai[4] = image.getWidth();
        // Frame height is the total strip height over l frames; ai[3] is frames per image, so l
        // should divide evenly.
        ai[5] = (j1 * (k - 1) + image1.getHeight()) / l;
        ai[3] = j1 / ai[5];
        return ai;
    }

    public static final void setSpriteSize(int[] iarecord, int i, int j) {
        iarecord[6] = i;
        iarecord[7] = j;
    }
}
