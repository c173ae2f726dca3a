package unnamed;

import com.ixvovio.game.GameMIDletIce2;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas
{
    public int screenWidth;
    public int viewHeight;
    public int frameCount;
    public int viewX;
    public int viewY;
    public int screenWidth2;
    public int bottomMargin;
    public long elapsedTime;
    public GameMIDletIce2 midlet;
    public int originX;
    public int originY2;
    public int scrollY = 0;
    public int bgColor = 0;
    public int currentFont2 = -1;
    public int fontId = -1;
    private String[] labels = null;
    private Image backImage;
    private String[] labelCache;
    public boolean needsRedraw;
    public int colCount;
    public int alignFlags;
    private static byte[] dataBuffer;
    private static int[][] gridTable;
    private static DataInputStream resourceStream;
    private static GameMIDletIce2 gameMidlet;
    public static int menuIndex;
    public static String statusText;
    public static String appVersion;
    public static String appUrl;
    public static int currentView;
    public static String[] labelArgs;
    private static Hashtable resourceCache;
    public static final byte[] defaultFlags;
    public static int[] colorTable;
    public static final int[] letterSpacing;
    public static int screenArea;
    public static int areaTwoThirds;
    public static int areaHalf;
    public static int fwdSpeed;
    public static int fwdSpeedAlt;
    public static final int[] baseState;
    public static int[][][] frameData;
    public static final int[] hitTimers;
    public static int startY;
    public static final Actor[] entryPool;
    public static int actorCount;
    public static final long[] keyMasks;
    public static int[] bulletFrames;
    public static int[] tileTypes;
    public static int[] tileHeights;
    public static int[] tileOffsets;
    public static int[] spriteFrames2;
    public static int[] spriteIndices;
    public static int[] animFrames;
    public static int[] animDelays;
    public static int[] defaultFrames;
    public static int[] soundLengths;
    public static int[] jumpFrames;
    public static int[] hitFrames;
    public static int[] dieFrames;
    public static int[] effectVolumes;
    public static int[] itemIds;
    public static int[] itemCounts;
    public static int[] enemyIds;
    public static int[] enemyLevels;
    public static int[] bossIds;
    public static int[] bossHealth;
    public static int[] borderTiles;
    public static GameScreen instance;
    public static GameMIDletIce2 midlet2;
    public static Actor currentEntry;
    public static int cursorPos;
    public static int livesLeft;
    public static int currentScore;
    public static int hitCount;
    public static int bestScore;
    public static int eventTimer;
    public static int levelTimer;
    public static boolean autoPlay;
    public static int energy;
    public static int kills;
    public static int countdown;
    public static int alertTime;
    public static int ammo;
    public static boolean debugOverlay;
    public static Actor pendingTarget;
    public static int nextRefresh;
    public static int hoverIndex;
    public static int focusIndex;
    public static int lastIndex;
    public static int gridCols;
    public static int gridRows;
    public static int flashTimer;
    public static boolean hasWon;
    public static boolean hasLost;
    public static int gameState;
    public static int comboCount;
    public static int comboTimer;
    public static int comboCounter;
    public static long flags;
    public static boolean hasStarted;
    public static int[] scratchBuffer;
    public static int goalX;
    public static int coinBonus;
    public static int bombCount;
    public static int dirtyFlags;
    public static int barFill;
    public static final int[][] cellTable;
    public static int dragY;
    public static int dragStartY;
    public static final int[] unlockTable;

    // Draws one frame of a strip image, clipped to the entry's own rectangle unless its clip mode is 1.
    public static final void drawTrackEntry(Graphics graphics, int[] track, int segmentIdx, int cameraX, int cameraY) {
        int clipMode = track[3];
        int segmentY = track[5];
        int trackX = cameraX + track[6];
        int trackY = cameraY + track[7];
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        // Nothing is drawn when the strip starts right of or below the current clip.
        if (trackX > clipX + clipW || trackY > clipY + clipH) return;
        int segmentW = track[4];
        int segmentH = segmentY;
        // Nothing is drawn when the strip ends left of or above the current clip; the strip's
        // height is track[5].
        if (trackX + segmentW < clipX || trackY + segmentH < clipY) return;
        // Unless clip mode is 1, the clip is narrowed to where the strip and the current clip
        // overlap, so neighbouring frames of the strip image stay hidden.
        if (clipMode != 1) {
            int x1 = Math.max(trackX, clipX);
            int y1 = Math.max(trackY, clipY);
            int x2 = Math.min(clipX + clipW, trackX + segmentW);
            int y2 = Math.min(clipY + clipH, trackY + segmentY);
            graphics.setClip(x1, y1, x2 - x1, y2 - y1);
        }
        Image segmentImg = getImage(track[0], track[2]);
        // The strip image holds its frames stacked vertically, so frame n is shown by drawing the
        // image n frame heights higher; with track[5] = 32 and segmentIdx 2 it is drawn 64 pixels
        // up.
        graphics.drawImage(segmentImg, trackX, trackY - segmentIdx * segmentY, Graphics.LEFT | Graphics.TOP);
        // The caller's clip is put back, so later drawing with the same Graphics is not cut to
        // this entry.
        if (clipMode != 1) graphics.setClip(clipX, clipY, clipW, clipH);
    }

    public static final void initBugManagement() {
        bulletFrames = createAnimFrames(116, 0, 1, 4);
        tileTypes = createAnimFrames(117, 0, 1, 4);
        tileHeights = createAnimFrames(118, 0, 1, 2);
        tileOffsets = createAnimFrames(119, 0, 1, 4);
        spriteFrames2 = createAnimFrames(120, 0, 1, 3);
        spriteIndices = createAnimFrames(121, 0, 1, 4);
        // Each sprite's anchor is set from its width (track[4]) and height (track[5]); a negative
        // half width centres it horizontally, so a 40 wide frame gets an x offset of -20.
        setSpriteSize(bulletFrames, -bulletFrames[4] >> 1, -(bulletFrames[5] << 2) / 5);
        setSpriteSize(tileTypes, -tileTypes[4] >> 1, -tileTypes[5]);
        // This height offset is taken from bulletFrames, not tileHeights, so it follows the bullet
        // strip's height.
        setSpriteSize(tileHeights, -tileHeights[4] >> 1, -(bulletFrames[5] * 7) >> 3);
        setSpriteSize(tileOffsets, -tileOffsets[4] >> 1, -tileOffsets[5]);
        setSpriteSize(spriteFrames2, -spriteFrames2[4] >> 1, -spriteFrames2[5]);
        setSpriteSize(spriteIndices, -spriteIndices[4] >> 1, -spriteIndices[5]);
        animFrames = createAnimFrames(122, 0, 1, 4);
        // The anchor sits three quarters of the width to the left; a 40 wide frame gets -30.
        setSpriteSize(animFrames, -(3 * animFrames[4] >> 2), -animFrames[5]);
        animDelays = createAnimFrames(123, 0, 1, 4);
        setSpriteSize(animDelays, -animDelays[4] >> 1, -animDelays[5]);
        defaultFrames = createAnimFrames(124, 0, 1, 1);
        setSpriteSize(defaultFrames, -defaultFrames[4] >> 1, -defaultFrames[5] >> 1);
        soundLengths = createAnimFrames(125, 0, 1, 2);
        setSpriteSize(soundLengths, -soundLengths[4] >> 1, -soundLengths[5]);
        hitFrames = createAnimFrames(133, 0, 1, 1);
        setSpriteSize(hitFrames, -hitFrames[4] >> 1, -hitFrames[5] >> 1);
        dieFrames = createAnimFrames(134, 0, 1, 1);
        setSpriteSize(dieFrames, -dieFrames[4] >> 1, -dieFrames[5] >> 1);
        jumpFrames = createAnimFrames(132, 0, 1, 1);
        setSpriteSize(jumpFrames, -jumpFrames[4] >> 1, -jumpFrames[5] >> 1);
        effectVolumes = createAnimFrames(135, 0, 1, 3);
        setSpriteSize(effectVolumes, -effectVolumes[4] >> 1, -effectVolumes[5] >> 1);
        itemCounts = createAnimFrames(136, 0, 1, 3);
        setSpriteSize(itemCounts, 0, 0);
        itemIds = createAnimFrames(138, 0, 1, 3);
        setSpriteSize(itemIds, -itemIds[4] >> 1, -itemIds[5] >> 1);
        enemyIds = createAnimFrames(143, 0, 1, 1);
        setSpriteSize(enemyIds, 2, 3);
        bossIds = createAnimFrames(144, 0, 1, 12);
        setSpriteSize(bossIds, 0, 0);
        bossHealth = createAnimFrames(145, 0, 1, 11);
        setSpriteSize(bossHealth, 0, 0);
        borderTiles = createAnimFrames(147, 0, 1, 8);
        setSpriteSize(borderTiles, 0, 0);
        enemyLevels = createAnimFrames(139, 0, 1, 2);
        setSpriteSize(enemyLevels, -enemyLevels[4] >> 1, -(enemyLevels[5] >> 1));
    }

    public static final void raiseFlash(int flashType) {
        // The timer is only ever raised here, never lowered, so a weaker flash request cannot cut
        // short a stronger one.
        if (flashType > flashTimer) {
            flashTimer = flashType;
        }
    }

    public static final void collectGarbage() {
        System.gc();
    }

    public static final void resetSession() {
        gameState = 0;
        flags = 0L;
        hasWon = false;
        setTarget(0, 0);
        comboCounter = getFontHeight(instance.currentFont2);
        livesLeft = 3;
        raiseFlash(1);
    }

    public static final void endGame() {
        currentEntry = null;
        releaseLayout();
        collectGarbage();
        // endGame calls collectGarbage and then System.gc again, so the collector is requested
        // twice after the layout is released.
        System.gc();
        gameState = -1;
        instance.elapsedTime = 0L;
    }

    public static final void beginStage(int stage) {
        comboTimer = stage;
        gameState = 1;
        // hasLost is set to true here, as it also is in setWon and clearWon.
        hasLost = true;
        setDragPosition(dragY, dragStartY);
        instance.requestRedraw();
    }

    // Object types whose record carries a width and height.
    public static final boolean hasSizeFields(int type) {
        // Every type not listed below has the two size shorts; loadLevel reads them in the order
        // x, y, width, height.
        boolean result = true;
        switch (type) {
            case 0:
            case 2:
            case 8:
            case 13:
            case 14:
            case 15:
            case 21:
            case 34:
                result = false;
                break;
            default:
                break;
        }
        return result;
    }

    // Object types whose record carries four extra shorts.
    public static final boolean hasExtraFields(int type) {
        // Every type not listed below has four extra shorts after the position, size and link
        // fields.
        boolean result = true;
        switch (type) {
            case 0:
            case 13:
            case 14:
            case 15:
            case 21:
            case 34:
                result = false;
                break;
            default:
                break;
        }
        return result;
    }

    // Object types whose record carries a link id.
    public static final boolean hasShortField(int type) {
        // Only types 4 and 5 have a link id; loadLevel turns stored types 31 and 32 into these two
        // before this check.
        boolean result = false;
        switch (type) {
            case 4:
            case 5:
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    private static void loadLevel() {
        // The local copy of midlet2 shadows the instance field midlet.
        GameMIDletIce2 midlet = midlet2;
        bombCount = 0;
        midlet.prepareLevel();
        debugOverlay = false;
        autoPlay = false;
        int level = comboTimer;
        kills = -1;
        countdown = -1;
        // The player's energy is reset at the start of each level load.
        energy = 122880;
        alertTime = -1;
        ammo = -1;
        pendingTarget = null;
        nextRefresh = -1;
        hoverIndex = 0;
        clearSegments();
        clearSprites();
        System.gc();
        comboCount = level;
        dirtyFlags = 15;
        // The derived speeds come from this value: areaTwoThirds is 12800, areaHalf is 9600,
        // fwdSpeed is -19200 and fwdSpeedAlt is -12800.
        screenArea = 19200;
        areaTwoThirds = (screenArea * 2) / 3;
        areaHalf = screenArea >> 1;
        fwdSpeed = -screenArea;
        fwdSpeedAlt = (fwdSpeed * 2) / 3;
        setTarget(0, 0);
        // A negative level index skips all level building, so the world and actors are left empty.
        if (comboCount > -1) {
            int theme = cellTable[comboCount][1];
            int levelTime = cellTable[comboCount][2];
            bestScore = levelTime;
            updateScroll(0, 0);
            levelTimer = -1;
            eventTimer = -1;
            int bgTheme = cellTable[comboCount][0];
            selectLayout(bgTheme);
            // The player actor is taken before any level object, so it is the first one in the
            // pool.
            currentEntry = acquireSprite(1000);
            barFill = 0;
            cursorPos = 1024;
            setHudState(cursorPos);
            setEffect(0, -1);
            setHudTimer(livesLeft);
            for (int n = 0; n < 9; n++) {
                currentEntry.state[n] = currentEntry.stateBackup[n] = 0;
            }
            currentEntry.position[0] = currentEntry.position[1] = 0;
            currentEntry.state[6] = currentEntry.stateBackup[6] = 1;
            // The resources for theme t are stored in pairs: 1 + 2t holds the segment data and 2 +
            // 2t holds the object records read below.
            loadObjectsDefault((Object[]) null, 5, 1 + (theme << 1), 2);
            loadMeshes(theme);
            int mapMaxWidth = 0;
            int mapMaxHeight = 0;
            for (int segment = 0; segment < frameData[0].length; segment++) {
                int[] mapSegment = frameData[0][segment];
                int stripType = mapSegment[2];
                int stripWidth = mapSegment[mapSegment.length - 2 + 0];
                int stripHeight = 0;
                if (stripWidth > mapMaxWidth) mapMaxWidth = stripWidth;
                // Segment records are 7 ints each, beginning at index 2, and the height is the
                // second value of each record.
                for (int h = 2; h < mapSegment.length; h += 7) {
                    stripHeight = mapSegment[h + 1];
                    if (stripHeight > mapMaxHeight) mapMaxHeight = stripHeight;
                }
                if (0 > mapMaxHeight) mapMaxHeight = 0;
                // The segment of type 0 is the start segment; the player is placed on it at x 128
                // and its index is kept in state[7].
                if (stripType == 0) {
                    locateOnSegment(mapSegment, 128);
                    currentEntry.setPosition(128, startY);
                    currentEntry.state[7] = segment;
                }
            }
            // An extra 2048 units is added to the world height, beyond the tallest segment.
            mapMaxHeight += 2048;
            setWorldSize(mapMaxWidth, mapMaxHeight);
            // Read the level's object records.
            try {
                // Each record is a type byte, then x and y, then optional width and height, an
                // optional link id, and four optional extra shorts. Which optional parts appear
                // depends on the type, so the reads must stay in this order.
                DataInputStream stream = getResourceStreamChecked(5, 2 + (theme << 1));
                int spriteCount = stream.readShort();
                for (int spriteNum = 0; spriteNum < spriteCount; spriteNum++) {
                    int spriteType = stream.readByte();
                    switch (spriteType) {
                        case 31:
                            spriteType = 4;
                            break;
                        case 32:
                            spriteType = 5;
                            break;
                    }
                    // Map coordinates are stored in 1/16 units and turned into 1/1024 fixed point;
                    // a stored 32 becomes 2048.
                    int spriteX = (stream.readShort() << 10) / 16;
                    int spriteY = (stream.readShort() << 10) / 16;
                    int spriteW = -1;
                    int spriteH = -1;
                    if (hasSizeFields(spriteType)) {
                        spriteW = (stream.readShort() << 10) / 16;
                        spriteH = (stream.readShort() << 10) / 16;
                    }
                    int shortData = -1;
                    if (hasShortField(spriteType)) {
                        shortData = stream.readShort();
                    }
                    int d1 = -1;
                    int d2 = -1;
                    int d3 = -1;
                    int d4 = -1;
                    if (hasExtraFields(spriteType)) {
                        d1 = stream.readShort();
                        d2 = stream.readShort();
                        d3 = stream.readShort();
                        d4 = stream.readShort();
                    }
                    Actor spriteActor;
                    spriteActor = null;
                    goalX = 2048;
                    coinBonus = 2048;
                    // Type 13 records do not become actors. Each one adds an x, y, 1 triple to
                    // scratchBuffer, so that buffer must hold three ints per record.
                    if (spriteType == 13) {
                        scratchBuffer[bombCount * 3 + 0] = spriteX;
                        scratchBuffer[bombCount * 3 + 1] = spriteY;
                        scratchBuffer[bombCount * 3 + 2] = 1;
                        bombCount++;
                    } else {
                        switch (spriteType) {
                            case 10:
                                spriteActor = acquireSprite(spriteType);
                                // rangeEnd gets the object's top edge and rangeStart its bottom
                                // edge, and the actor is placed at the bottom edge.
                                spriteActor.rangeEnd = spriteY - (spriteH >> 1);
                                spriteY += spriteH >> 1;
                                spriteActor.rangeStart = spriteY;
                                spriteActor.setBounds(-spriteW >> 1, 0, spriteW >> 1, -((currentEntry.bounds[3] - currentEntry.bounds[1]) * 7 >> 3));
                                spriteActor.setEnabled(true);
                                break;
                            case 16:
                                spriteActor = acquireSprite(spriteType);
                                spriteActor.setBounds(-2560, -768, 2560, 768);
                                break;
                            case 19:
                            case 20:
                                // Wide objects are split into linked parts of at most 10240 units.
                                int remaining = spriteW + 1023 >> 10 << 10;
                                boolean firstPart = true;
                                Actor prev = null;
                                do {
                                    int clamped = (remaining > 10240) ? 10240 : remaining;
                                    // Each part is shifted by half of the width left after it, to
                                    // the left when d2 is 0 and to the right otherwise. Parts are
                                    // joined through next, and only the first part keeps the
                                    // record index as its id.
                                    int adjX = (clamped < remaining) ?
                                        (d2 == 0 ? spriteX - (remaining - clamped >> 1) : spriteX + (remaining - clamped >> 1))
                                        : spriteX;
                                    Actor part = acquireSprite(spriteType);
                                    part.setPosition(adjX, spriteY);
                                    part.setBounds(-clamped >> 1, -spriteH >> 1, clamped >> 1, (-spriteH >> 1) + (currentEntry.bounds[1] * 3 >> 2));
                                    part.rangeStart = -clamped >> 1;
                                    part.rangeEnd = clamped >> 1;
                                    part.id = -1;
                                    part.data1 = d1;
                                    part.data2 = d2;
                                    part.data3 = d3;
                                    part.data4 = d4;
                                    if (firstPart) part.id = spriteNum;
                                    if (prev != null) {
                                        prev.next = part;
                                    }
                                    prev = part;
                                    remaining -= clamped;
                                    if (d2 == 0) spriteX += clamped >> 1;
                                    else spriteX -= clamped >> 1;
                                    firstPart = false;
                                } while (remaining > 0);
                                // The parts are set up in full inside the loop, so nothing more is
                                // applied to them after the switch.
                                spriteActor = null;
                                break;
                            case 21:
                                spriteActor = acquireSprite(spriteType);
                                spriteActor.setBounds(-1024, 0, 0, 1024);
                                break;
                            case 27:
                                // Type 27 records only move the player's start point and clear its
                                // state[6]; no actor is made.
                                currentEntry.setPosition(spriteX, spriteY);
                                int[] pos = currentEntry.state;
                                currentEntry.stateBackup[6] = 0;
                                pos[6] = 0;
                                break;
                            case 33:
                                spriteActor = acquireSprite(spriteType);
                                spriteY += spriteH >> 1;
                                spriteActor.setBounds(-spriteW >> 1, -spriteH, spriteW >> 1, 0);
                                break;
                            default:
                                // Masking with 0L always gives 0, so every other type becomes an
                                // actor. A size is applied only when the record carried one.
                                if (((1 << spriteType) & 0L) == 0L) {
                                    spriteActor = acquireSprite(spriteType);
                                    if (spriteW > -1) {
                                        spriteActor.setBounds(-spriteW >> 1, -spriteH >> 1, spriteW >> 1, spriteH >> 1);
                                    }
                                }
                                break;
                        }
                        if (spriteActor != null) {
                            spriteActor.id = spriteNum;
                            spriteActor.linkId = shortData;
                            spriteActor.data1 = d1;
                            spriteActor.data2 = d2;
                            spriteActor.data3 = d3;
                            spriteActor.data4 = d4;
                            spriteActor.setPosition(spriteX, spriteY);
                        }
                    }
                }
                stream.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            for (int n = 0; n < 2; n++) {
                // Both resources of the pair are freed, but the index comes from comboCount, while
                // the loads above used the theme from cellTable.
                freeResource(5, 1 + (comboCount << 1) + n);
            }
            // The nearby-object search below scans neighbours of each entry by x, so the pool is
            // sorted before it.
            sortSprites();
            // Type 17 markers hand their data to the nearest type 16 object above them and are removed.
            for (int entryIdx = 0; entryIdx < actorCount; entryIdx++) {
                Actor actor = entryPool[entryIdx];
                if (actor.type == 17) {
                    Actor block = null;
                    int low = entryIdx;
                    int high = entryIdx;
                    // The search window is 2560 units to each side in x, so it depends on the pool
                    // being sorted by x.
                    for (; low > 0 && entryPool[low].position[0] > entryPool[entryIdx].position[0] - 2560; low--) {
                    }
                    for (; high < actorCount && entryPool[high].position[0] < entryPool[entryIdx].position[0] + 2560; high++) {
                    }
                    for (int k = low; k < high; k++) {
                        Actor candidate = entryPool[k];
                        if (candidate.type == 16) {
                            int candidateY = candidate.position[1];
                            // The first type 16 object found is always taken. After that, a closer
                            // one replaces it only if it is lower in y than the current pick and
                            // higher in y than the marker.
                            if (block == null || (block.position[1] > candidateY && candidateY > actor.position[1])) {
                                block = candidate;
                            }
                        }
                    }
                    if (block != null) {
                        block.id = actor.id;
                        block.data1 = actor.data1;
                        block.data2 = actor.data2;
                        block.data3 = actor.data3;
                        block.data4 = actor.data4;
                    }
                    releaseSprite(actor);
                    // Releasing the marker takes it out of the pool, so the same index is looked
                    // at again.
                    entryIdx--;
                }
            }
            for (int a = 0; a < actorCount; a++) {
                Actor actor = entryPool[a];
                int linkedId = actor.linkId;
                // The link is made only to the first actor whose id matches, and that actor is
                // turned off.
                if (linkedId > -1) {
                    for (int b = 0; b < actorCount; b++) {
                        Actor linked = entryPool[b];
                        if (linkedId == linked.id) {
                            actor.linked = linked;
                            linked.setEnabled(false);
                            break;
                        }
                    }
                }
            }
            // Restore the saved checkpoint, or save the current start as the checkpoint.
            if (hasStarted) {
                currentEntry.setPosition(focusIndex, lastIndex);
                currentEntry.stateBackup[6] = currentEntry.state[6] = 0;
                hitCount = gridCols;
                currentScore = gridRows;
                hasStarted = false;
                // After a restore, ammo is set to the hit count plus 10000.
                ammo = hitCount + 10000;
            } else {
                int total = countCells(comboCount, 0);
                int ammo2 = countCells(comboCount, 1);
                // When there are no cells counted in column 1, the score is reset to zero and a
                // message is shown; its text index is 36 plus the count from column 0.
                if (ammo2 == 0) {
                    currentScore = 0;
                    midlet.showMessage(getText(36 + total));
                    midlet.sendEvent(131077, 0);
                }
                // The start point and current values are saved, so a later load with hasStarted
                // can restore them.
                focusIndex = currentEntry.position[0];
                lastIndex = currentEntry.position[1];
                gridCols = hitCount;
                gridRows = currentScore;
            }
            setHudBar(currentScore);
            updateScroll(currentEntry.position[0], currentEntry.position[1]);
        }
    }

    public static final synchronized void setWon() {
        if (!hasWon) {
            hasLost = true;
            hasWon = true;
            flashTimer = 2;
        }
    }

    public static final synchronized boolean isWon() {
        return hasWon;
    }

    public static final synchronized boolean clearWon() {
        if (hasWon) {
            hasWon = false;
            hasLost = true;
            flashTimer = 2;
        }
        // This always returns true, whether or not the won flag was set.
        return true;
    }

    public static final int getMaxLevel() {
        return 25;
    }

    public static final void resetPlayerState() {
        // Flag bits 1 to 3 are cleared and then bit 1 is set. In state[6], bits 2, 3 and 5 are
        // also set.
        currentEntry.flags &= 0xFFFFFFF1;
        currentEntry.flags |= 0x2;
        currentEntry.state[6] &= 0xFFFFFFF1;
        currentEntry.state[6] |= 0x2C;
        currentEntry.stateBackup[6] = currentEntry.state[6];
        int vel = currentEntry.state[2];
        // The velocity is kept between -2048 and 8192 before it is copied to both the state and
        // its backup.
        if (vel > 8192) vel = 8192;
        if (vel < -2048) vel = -2048;
        currentEntry.state[2] = currentEntry.stateBackup[2] = vel;
        currentEntry.state[3] = currentEntry.stateBackup[3] = 0;
        currentEntry.sequence = unlockTable;
        currentEntry.frames = spriteIndices;
        restartTrack(currentEntry.sequence, 0);
        levelTimer = 1000;
        cursorPos = 0;
        setHudState(cursorPos);
        midlet2.sendEvent(131075, 0);
    }
}
