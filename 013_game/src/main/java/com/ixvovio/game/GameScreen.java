/*
 * A game canvas that owns a fixed pool of sprites, lays out the on-screen button sprites for each
 * game mode, and draws a striped perspective backdrop, the depth-sorted sprites, a time and score
 * header, a swing indicator or gauge, and two text overlays. Each tick, updateAll moves every
 * sprite toward its target in 10-bit fixed point (1024 = 1.0). It follows path tables, picks the
 * sprite's animation frame, and adds a depth-scaled parallax shift taken from cursorSprite. paint
 * then sorts and draws the result. Key events are ORed into a bitmask under a lock and drained by
 * takeKeyFlags. initLayout must run before setMode, setScrolling, paint or any key handling, and
 * gameLoop must be assigned before setMode, reset, paint and updateAll.
 */
package com.ixvovio.game;

import com.ixvovio.resource.ImageBank;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends Canvas {
    // sprite type codes stored in sprite.animSpeed
    private static final int ANIM_NONE = 0;
    /**
     * Code 4 belongs to the first slot of spriteOrder, which initLayout turns into menuSprite,
     * with image 52 anchored at its top-left corner.
     */
    private static final int ANIM_STATUSBAR = 4;

    /**
     * Codes 9 to 13 mark the five button sprites; scrollBy moves only sprites with these codes,
     * and setMode never drops their images.
     */
    private static final int ANIM_WHEEL = 9;
    private static final int ANIM_GEAR = 10;
    private static final int ANIM_HORN = 11;
    private static final int ANIM_LEFT = 12;
    private static final int ANIM_RIGHT = 13;

    // number of sprite slots maintained in the pool
    private static final int POOL_SIZE = 17;

    /**
     * Supplies every image by resource id; this class only calls load, loadVariant and release on
     * it.
     */
    protected ImageBank images;
    /**
     * Read by setMode, reset, paint, the gauge and the motion code for mode, state, timer, scores
     * and swing values, and receives the motion callbacks, so it must be assigned before any of
     * them run.
     */
    protected GameLoop gameLoop;

    GameMIDlet midlet;

    int width;
    int height;
    /**
     * Static copies of width and height taken in the constructor, so other classes can read the
     * screen size without an instance.
     */
    public static int screenWidth;
    public static int screenHeight;
    // font used for HUD and message text
    private Font font;
    private int fontHeight;

    /**
     * When true, menuSprite is shown and paint draws the time and both scores along the top.
     */
    boolean selected = false;
    boolean paused = false;
    private boolean started = false;

    /**
     * Pool of POOL_SIZE sprites built by initLayout in spriteOrder order; sortSprites reorders
     * only indexes 4 to 11, and paint draws from the last index down to index 0.
     */
    Sprite[] sprites;
    /**
     * Filled with the six code-0 sprites in pool order; only the first three get a text label.
     */
    Sprite[] digitSprites;
    /**
     * Until this is true, paint shows only the loading screen and touches no sprite.
     */
    volatile boolean loaded = false;

    int centerX;
    int centerY;

    Sprite carSprite;
    Sprite bonusSprite;
    Sprite backSprite;
    Sprite titleSprite;
    Sprite menuSprite;
    Sprite cursorSprite;

    Sprite leftSprite;
    Sprite wheelSprite;
    Sprite gearSprite;
    Sprite rightSprite;
    Sprite hornSprite;

    int minX;
    int maxX;

    // initialized in initLayout
    int baseY; // base y screen position of the bottom buttons

    int cameraX;
    int cameraY;
    int cameraZ;
    int cameraDistance;

    // true to force a full repaint on the next frame
    volatile boolean repaintNeeded;
    /**
     * Snapshot of repaintNeeded taken at the start of each paint; when true, sprites are clipped
     * to the whole screen, otherwise only from the top y found by sortSprites down.
     */
    private boolean lastRepaint;
    /**
     * Set whenever the layout changes; it forces the header text to be redrawn and is cleared once
     * that is done.
     */
    boolean needsRedraw;
    /**
     * Topmost y that sortSprites found among the sortable sprites and the right button; paint
     * compares it with the previous value to choose its clip.
     */
    int clipY;

    // Scrolling offset in pixels applied to vertically moving sprites
    int scrollOffset = 0;

    /**
     * Derived in initLayout as 53 pixels above the wheel row; when negative, setScrolling(true)
     * uses it, rounded down to a multiple of 4, as the starting scroll offset.
     */
    int scrollLimit;
    int bottomY;
    /**
     * True when the top edge of the gear button lies below the menu strip.
     */
    boolean canScroll;

    public int footerHeight = 0;
    /**
     * Reserved space under the buttons: initLayout subtracts it from the screen height to get
     * bottomEdge.
     */
    public int bottomPad = 0;
    public int bottomEdge;

    private Image reservedImage = null;
    private Image spareImage = null;

    /**
     * Eight colours from white through yellow to red; drawGauge gives each pair of bar segments
     * one entry, so the bar turns redder as it grows.
     */
    private static final int gaugeColors[] = {
            0xFFFFFF, 0xFFFFA0, 0xFFFF7F, 0xFFFF00, 0xFFA000, 0xFF7F00, 0xFF3F00, 0xFF0000
    };

    /**
     * 98 slots in two halves of 49: an id is stored at id - 6 for variant 0 and at id - 6 + 49 for
     * any other variant, so cached ids must lie in 6..54.
     */
    Image[] imageCache = null;
    /**
     * Ids whose slots in both halves are dropped by a full reset in MODE_C.
     */
    static final int[] inGameIds = {14, 15, 16, 17, 18, 19, 54};
    static final int[] singleFrameIds = {54};
    static final int[] iconIds = {36, 37, 38, 39, 41, 42};

    Image stripeImage; // image tiled in horizontal stripes for the backdrop

    /**
     * One type code per pool slot, stored in each sprite's animSpeed. Slot 0 becomes the menu, 2
     * the back sprite, 3 the bonus, 4 the car, 5 to 10 the six digit sprites, 11 the title, and 12
     * to 16 the right, horn, gear, left and wheel buttons.
     */
    private static final int spriteOrder[] = {
            4, 5, 8, 3, 2, 0, 0, 0, 0, 0, 0, 1, 13, 11, 10, 12, 9
    };

    // layout slot assignments for buttons
    static final int SLOT_BIG_BUTTON = 0;
    static final int SLOT_SMALL_BUTTON = 1;
    static final int SLOT_ICON = 2;
    static final int SLOT_SIDE_ICON = 3;
    static final int SLOT_EXTRA_ICON = 4;

    // game mode identifiers
    static final int MODE_A = 0;

    static final int MODE_B = 1;
    static final int MODE_C = 2;

    // image resource ids per mode; rows: mode, columns: layout slot number
    private static final int layoutTable[][] = {
            {3, 4, 6, 7, 8},
            {-1, 9, 10, -1, 11},
            {-1, 12, 13, -1, 56}
    };

    int messageY; // y position used when showing the scrolling message strip
    int messageHeight;
    private String message = null; // text of the currently scrolling message overlay
    private String messageLines[] = null; // multi-line text to display in the center overlay
    /**
     * Number of paints the multi-line overlay remains on screen; drawLines counts it down.
     */
    private int messageTicks;
    int messageWidth;
    /**
     * Grows by 8 pixels per paint; the strip is removed once it exceeds the screen width.
     */
    int messageScroll;
    /**
     * Created by initLayout; guards keyFlags between the key event callbacks and takeKeyFlags.
     */
    private Object lock;
    // bitmask of currently set key flags
    long keyFlags;
    // maps key codes and game actions to key bits; -1 = unassigned
    private long keyMap[] = {
            -1, 1, 2, -1, -1, 4, 8, -1,
            16, 32, 64, 128, 256, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, 512, -1, -1, -1, -1,
            -1, -1, 1024, -1, -1, -1, -1, -1,
            2048, 4096, 8192, 16384, 32768, 65536, 131072, 262144,
            524288, 1048576, -1, -1
    };

    /**
     * Builds only the empty arrays, the cursor sprite, the image cache and the screen metrics; the
     * pool sprites themselves are created by initLayout.
     */
    public GameScreen(GameMIDlet game, ImageBank bank) {
        super();
        images = bank;
        midlet = game;
        sprites = new Sprite[POOL_SIZE];
        digitSprites = new Sprite[6];
        // The cursor is not in the pool: its x and y hold the parallax shift, its zOrder is the
        // reference depth used to pick frames, and flags 2 keeps updateMotion from shifting it.
        cursorSprite = new Sprite(null, 0, 0);
        cursorSprite.animSpeed = 14;
        cursorSprite.flags = 2;

        clearImageCache();

        width = getWidth();
        screenWidth = width;
        centerX = width / 2;

        height = getHeight();
        screenHeight = height;
        bottomEdge = height;
        centerY = height / 2;

        minX = -200;
        maxX = 200;

        font = midlet.defaultFont;
        fontHeight = font.getHeight();
    }

    public void clearSprites() {
        sprites = null;
    }

    // Set up screen layout, load images as needed.
    public void initLayout() {
        lock = new Object();
        keyFlags = 0;

        int digitCount = 0;

        // The stripe image is tiled across the width in steps of its own width, and half its
        // height is the vertical shift used to alternate the backdrop bands.
        stripeImage = images.load(5);
        stripeWidth = stripeImage.getWidth();
        stripeOffset = stripeImage.getHeight() >> 1;

        // Create sprites in the configured pool order (spriteOrder table).
        for (int i = 0; i < spriteOrder.length; i++) {
            int code = spriteOrder[i];
            int resourceId = -1;
            int depth = 0;
            int attr = 0;
            int refX = -1;
            int refY = -1;
            boolean visible = false;

            // Create sprite and set type-specific attributes
            Sprite s = sprites[i] = new Sprite(null, 0, 0);
            switch (code) {
                case 0: // digit sprites, the first three labelled 1, 2, 3
                    // digitCount counts the code-0 entries as they appear, so the six of them take
                    // indexes 0 to 5 and the first three read "1", "2" and "3".
                    s.tileHeight = digitCount++;
                    if (s.tileHeight < 3) {
                        s.text = Integer.toString(s.tileHeight + 1);
                    }
                    digitSprites[s.tileHeight] = s;
                    break;
                case ANIM_STATUSBAR:
                    resourceId = 52;
                    attr = 2;
                    refY = 0;
                    refX = 0;
                    menuSprite = s;
                    break;
                case 1:
                    titleSprite = s;
                    break;
                case ANIM_WHEEL:
                    wheelSprite = s;
                    resourceId = 3;
                    break;
                case ANIM_LEFT:
                    leftSprite = s;
                    break;
                case ANIM_RIGHT:
                    rightSprite = s;
                    break;
                case ANIM_GEAR:
                    gearSprite = s;
                    resourceId = 4;
                    break;
                case ANIM_HORN:
                    hornSprite = s;
                    refY = 0;
                    break;
                case 2:
                    carSprite = s;
                    break;
                case 3:
                    bonusSprite = s;
                    break;
                case 8:
                    backSprite = s;
                    refY = 0;
                    refX = 0;
                    break;
                default:
                    break;
            }
            // depth and visible are never changed above, so every sprite starts hidden at depth 0;
            // layoutButtons and setSelected show the ones needed later.
            s.zOrder = depth;
            s.animSpeed = code;
            s.setVisible(visible);

            s.flags = attr;
            // A -1 anchor means the default: horizontal centre and bottom edge. For example, a
            // 40x20 frame gets offset (20, 20), so its position names its bottom-centre point.
            if (resourceId != -1) {
                s.setImage(images.load(resourceId), 0, 0);

                if (refX == -1) {
                    refX = s.getFrameWidth() >> 1;
                }
                if (refY == -1) {
                    refY = s.getFrameHeight();
                }
                s.setOffset(refX, refY);
            }
        }

        // menu
        footerHeight = menuSprite.getFrameHeight();
        // Centres the menu at the top: on a 240-pixel screen with a 100-pixel menu, x = 120 - 50 =
        // 70.
        int x = centerX - (menuSprite.getFrameWidth() >> 1);
        menuSprite.resetPosition(x, 0);

        // The gear button's bottom edge sits 60 pixels above the padded bottom edge.
        bottomEdge = height - bottomPad;
        baseY = bottomEdge - 60;

        // cameraY becomes 80 << 10, so in updateMotion the parallax shift falls from full at depth
        // 0 to none at depth 80; the shift itself starts at zero.
        setCamera(0, 0x14000, 0x14000, 0x1e000,
                0,
                0
        );

        // The gear is anchored at its bottom edge on baseY, so bottomY is its top edge, where the
        // wheel button rests.
        bottomY = baseY - gearSprite.getFrameHeight();

        // For example, baseY 260 with a 40-pixel gear gives bottomY 220 and scrollLimit 167, so no
        // starting scroll is applied.
        scrollLimit = bottomY - 53;
        canScroll = bottomY > footerHeight;
        needsRedraw = true;
        lastRepaint = true;
        repaintNeeded = true;
    }

    public void setSelected(boolean sel) {
        selected = sel;
        menuSprite.setVisible(selected);
    }

    /**
     * With uiOnly, every cached image is dropped; otherwise only MODE_C's in-game ids are dropped,
     * and only when gameLoop is in that mode.
     */
    void reset(boolean uiOnly) {
        if (uiOnly) {
            clearImageCache();
        } else if (gameLoop.mode == MODE_C) {
            // cached only in racing mode
            releaseImages(inGameIds);
        }

        // release the images of the first sprites of types 0 to 2
        for (int i = 0; i < 12; i++) {
            // sortSprites moves sprites only within indexes 4 to 11, and every code-0, code-1 and
            // code-2 sprite starts there, so this loop reaches all of them.
            Sprite sprite = sprites[i];
            switch (sprite.animSpeed) {
                case 0:
                case 1:
                case 2:
                    sprite.setImage(null, 0, 0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets the backdrop geometry for the new mode: the depth limit is 10 in MODE_A and 5
     * otherwise. The road row is placed 15 pixels above the buttons and the track is rewound to 0.
     */
    public void setMode(int mode) {
        if (mode == GameScreen.MODE_A) {
            setRoad(1, 10, 75, 20, baseY - 15);
        } else {
            setRoad(1, 5, 75, 20, baseY - 15);
        }
        trackPos = 0;

        horizon = 210;
        lineSpacing = 2;

        // Starts at slot 2, after the menu and code-5 slots. MODE_C drops the images of the car
        // and the digits, the other modes drop the title's; button images are kept and every other
        // code is skipped.
        for (int i = 2; i < POOL_SIZE; i++) {
            Sprite s = sprites[i];
            if (s == null) {
                continue;
            }
            boolean dispose = false;
            switch (s.animSpeed) {
                case 0:
                case 2:
                    dispose = (mode == MODE_C);
                    break;
                case 1:
                    dispose = (mode != MODE_C);
                    break;
                case ANIM_WHEEL:
                case ANIM_LEFT:
                case ANIM_RIGHT:
                case ANIM_GEAR:
                case ANIM_HORN:
                    break;
                default:
                    continue;
            }
            if (dispose) {
                s.setImage(null, 0, 0);
            }
        }

        // Releases the bank entries that layoutTable lists for the mode currently held by
        // gameLoop, which may differ from the argument; a negative value skips this, and -1 cells
        // are never released.
        if (gameLoop.mode >= 0) {
            for (int i = 0; i < SLOT_EXTRA_ICON + 1; i++) {
                int rsc = layoutTable[gameLoop.mode][i];
                if (rsc >= 0) {
                    images.release(1, rsc);
                }
            }
        }

        // Runs after the references above are dropped and before layoutButtons loads the new
        // button images.
        System.gc();

        // fill screen with initial buttons
        layoutButtons(mode, layoutTable[mode]);

        needsRedraw = true;
    }

    /**
     * Places the buttons around the centre line with each current y shifted by scrollOffset, so a
     * layout made while scrolled lines up with the scrolled road. The gear sits on baseY, the
     * wheel on its top edge and the left button on bottomEdge. The horn is the only one anchored
     * at its top edge.
     */
    private void layoutButtons(int mode, int layout[]) {
        stripeImage = images.load(5);

        Image cur;

        // center gear button
        cur = images.load(layout[SLOT_SMALL_BUTTON]);
        gearSprite.setImage(cur, 0, 0);
        gearSprite.setOffset(gearSprite.getFrameWidth() >> 1,
                gearSprite.getFrameHeight());
        gearSprite.resetPosition(centerX, baseY + scrollOffset);
        gearSprite.setVisible(true);
        gearSprite.flags = 2;

        // Slot 0 is -1 for modes B and C, so only MODE_A shows the wheel.
        if (layout[SLOT_BIG_BUTTON] == -1) {
            wheelSprite.setVisible(false);
        } else {
            boolean useWheel = true;
            if (useWheel) {
                cur = images.load(layout[SLOT_BIG_BUTTON]);
                wheelSprite.setImage(cur, 0, 0);
            }
            wheelSprite.resetPosition(centerX, bottomY + scrollOffset);
            wheelSprite.setVisible(useWheel);
            wheelSprite.flags = 2;
        }

        // right side button
        if (mode == MODE_C) {
            cur = images.load(layout[SLOT_ICON]);
        } else {
            cur = getImage(layout[SLOT_ICON],
                    pickVariant(false) == 0 ? 0 : 2);
        }
        rightSprite.setImage(cur, 0, 0);
        rightSprite.setVisible(true);
        int rx = centerX;
        int ry;
        // In MODE_C the right button ignores scrollOffset and keeps its earlier depth and flags;
        // elsewhere it gets depth 78 in MODE_A and 62 in MODE_B, with parallax enabled.
        if (mode == MODE_C) {
            ry = baseY + 7;
        } else {
            ry = baseY + (mode == MODE_A ? 0 : 5) + scrollOffset;
            rightSprite.zOrder = mode == MODE_B ? 62 : 78;
            rightSprite.flags = 0;
        }
        rightSprite.resetPosition(rx, ry);
        rightSprite.setOffset(rightSprite.getFrameWidth() >> 1,
                rightSprite.getFrameHeight());

        // left side button
        if (layout[SLOT_SIDE_ICON] == -1) {
            leftSprite.setVisible(false);
        } else {
            cur = images.load(layout[SLOT_SIDE_ICON]);
            leftSprite.setImage(cur, 0, 0);
            leftSprite.setVisible(true);
            leftSprite.resetPosition(centerX, bottomEdge + scrollOffset);
            leftSprite.zOrder = 55;
            leftSprite.setOffset(leftSprite.getFrameWidth() >> 1,
                    leftSprite.getFrameHeight());
        }

        // put horn at center
        cur = images.load(layout[SLOT_EXTRA_ICON]);
        hornSprite.setImage(cur, 0, 0);
        hornSprite.setVisible(true);
        // The horn shares the right button's y in MODE_C and otherwise sits on baseY; depth 77 in
        // MODE_A puts it just in front of the right button's 78.
        hornSprite.resetPosition(centerX,
                mode == MODE_C ? ry : baseY + scrollOffset);
        hornSprite.zOrder = mode == MODE_A ? 77 : 61;
        hornSprite.setOffset(hornSprite.getFrameWidth() >> 1,
                0);
    }

    // Set vertical scroll position
    void setScrolling(boolean enabled) {
        if (enabled) {
            repaintNeeded = true;
            if (scrollOffset != 0) {
                scrollBy(-scrollOffset);
            }
            // Rounds a negative limit down to a multiple of 4: scrollLimit -37 gives -40, and
            // scrollBy(0) then moves each button and the road row 40 pixels down.
            scrollOffset = scrollLimit < 0 ? scrollLimit & ~3 : 0;
            scrollBy(0);
            setSelected(false);
            for (int i = 0; i < 6; i++) {
                digitSprites[i].setVisible(false);
            }
            carSprite.setVisible(false);
            titleSprite.setVisible(false);
            bonusSprite.setVisible(false);
            return;
        }
        if (scrollOffset != 0) {
            scrollBy(-scrollOffset);
        }
        repaintNeeded = false;
    }

    /**
     * With offs 0, reapplies the whole current offset without changing it. Any other value moves
     * by -offs and adds offs to scrollOffset. It returns true, having moved nothing, when a step
     * is asked for while the offset is zero or positive.
     */
    boolean scrollBy(int offs) {
        repaintNeeded = true;
        if (offs != 0 && scrollOffset >= 0) {
            return true;
        }
        // Moves buttons vertically.
        for (int i = 0; i < sprites.length; i++) {
            Sprite s = sprites[i];
            switch (s.animSpeed) {
                case ANIM_GEAR:
                case ANIM_WHEEL:
                case ANIM_HORN:
                case ANIM_LEFT:
                case ANIM_RIGHT:
                    if (offs == 0) {
                        s.moveBy(0, -scrollOffset);
                        break;
                    }
                    s.moveBy(0, -offs);
                    break;
                default:
                    break;
            }
        }
        // The road row moves with the buttons so the backdrop stays under them; roadY -=
        // scrollOffset lowers it when the offset is negative.
        if (offs == 0) {
            roadY -= scrollOffset;
        } else {
            scrollOffset += offs;
            roadY -= offs;
        }
        return false;
    }

    // Set perspective camera projection
    void setCamera(int camZ, int worldY, int coeff, int viewLimit, int pitch, int yOrigin) {
        cameraX = camZ;
        cameraY = worldY;
        cameraZ = coeff;
        cameraDistance = viewLimit;
        // Parallax offsets applied to background objects.
        cursorSprite.x = pitch;
        cursorSprite.y = yOrigin;
    }

    private void setRoad(int startBand, int startDepth, int bandCount, int bandsPerSlice, int screenY) {
        roadStart = startBand;
        roadTop = startDepth;
        roadSpan = bandCount;
        roadLength = bandsPerSlice;
        roadY = screenY;
    }

    // Reset the parallax offset
    void resetCursor() {
        cursorSprite.x = 0;
        cursorSprite.zOrder = 0;

        // The cleared mask includes bit 4 (path following), bit 8 (straight move) and bits 0x100,
        // 0x1000 and 0x2000 that chooseFrame uses to pick frames; the arc bit 0x10 is kept.
        cursorSprite.flags &= ~0x3f0c;
        carSprite.flags &= ~0x3f0c;
        trackPos = 0;
    }

    // depth parameters for the striped backdrop
    int trackPos;
    int horizon; // horizon line y offset for perspective drawing
    int lineSpacing; // spacing between backdrop bands
    int roadStart;
    int roadTop;
    int roadSpan;
    int roadLength;
    int roadY;
    int stripeWidth;
    int stripeOffset;

    /**
     * trackPos is in 10-bit fixed point, so trackPos >> 10 is the band under the camera. Bands are
     * taken in steps of lineSpacing over roadLength bands, from near to far. For example, trackPos
     * 0, spacing 2 and length 20 visit bands 0, 2, ..., 18.
     */
    private void drawRoad(Graphics g) {
        int fromBand = ((trackPos >> 10) / lineSpacing) * lineSpacing;
        int toBand = ((trackPos >> 10) + roadLength) / lineSpacing * lineSpacing;

        int bgLimit = roadY + roadSpan;

        int invHorizon = -horizon;
        int scrollSign = (fromBand / lineSpacing);

        for (int band = fromBand; band < toBand; band += lineSpacing, scrollSign ^= 1) {
            int bandZ = (band << 10) - trackPos;
            int screenY;
            // Bands nearer than roadStart are skipped. The rest are projected as -horizon *
            // roadStart / depth: with horizon 210 and roadStart 1, band 4 (depth 4096) maps to -53
            // and band 6 to -35, so farther bands end closer to roadY.
            if (bandZ >= roadStart << 10) {
                // Inverted projection: bigger bandZ - smaller screenY
                screenY = (invHorizon * roadStart << 10 << 10) / (bandZ) >> 10;

                // Negative offsets beyond roadSpan (band 2 gives -105 against 75) and positive
                // offsets beyond roadTop are dropped.
                if (screenY < 0) {
                    if (-screenY > roadSpan) {
                        continue;
                    }
                } else {
                    if (screenY > roadTop) {
                        continue;
                    }
                }
            } else {
                continue;
            }

            int baseY = roadY - screenY;

            // Each band is clipped from its own top down to the previous band's top, first to
            // roadY + roadSpan. For example, with roadY 245, band 4 fills y 298 to 320 and band 6
            // then fills 280 to 298.
            g.setClip(0, baseY, width, bgLimit - baseY);

            // Alternate bands start with the other half of the stripe image.
            int sy = baseY - ((scrollSign & 1) != 0 ? 0 : stripeOffset);
            // scrollSign flips with each drawn step, so neighbouring bands start from opposite
            // halves of the stripe image.
            for (int x = 0; x < width; x += stripeWidth) {
                g.drawImage(stripeImage, x, sy, Graphics.TOP | Graphics.LEFT);
            }

            bgLimit = baseY;
        }
    }

    // Paint the whole UI: loading screen if too early, otherwise backdrop, sprites and overlays.
    public final void paint(Graphics g) {
        if (!loaded) {
            g.setColor(0x000000);
            g.fillRect(0, 0, width, height);

            g.setColor(0xffffff);
            g.drawString("Loading...", centerX, centerY, Graphics.HCENTER | Graphics.BOTTOM);
            return;
        }
        // Taken before drawing so a flag raised by another thread during this paint applies to the
        // next frame.
        lastRepaint = repaintNeeded;
        drawRoad(g);
        int clipAdjustY = clipY;
        sortSprites();
        // Using the smaller of last frame's top y and this frame's top y also repaints the area
        // that a sprite has just moved away from.
        if (clipAdjustY > clipY) {
            clipAdjustY = clipY;
        }
        g.setClip(0, lastRepaint ? 0 : clipAdjustY, width, height);

        // Sorted slots hold ascending depth, so drawing from the last index backwards puts lower
        // depths on top; slots 12 to 16 (buttons) are painted first and slots 0 to 3 last.
        int idx = sprites.length;
        while (idx-- != 0) {
            Sprite sp = sprites[idx];
            if (sp != null) {
                // While a layout redraw is pending, a code-5 sprite widens the clip to the full
                // screen for itself and every sprite drawn after it.
                if (needsRedraw && sp.animSpeed == 5) {
                    g.setClip(0, 0, width, height);
                }
                sp.draw(g);
            }
        }

        g.setFont(font);

        g.setClip(0, 0, width, height);
        // The header text is drawn only when the menu is selected and either a layout redraw or a
        // full repaint is due; a negative timer shows as 0:00.
        if (selected && (needsRedraw | lastRepaint)) {
            needsRedraw = false;
            int fontY = 2 + footerHeight;
            int time = gameLoop.timeLeft;
            if (time < 0) {
                time = 0;
            }

            // Splits seconds into minutes and seconds: 125 gives 2 minutes and 5 seconds, printed
            // as "2:05".
            int mins = 0;
            while (time > 59) {
                time -= 60;
                mins++;
            }
            StringBuffer sa = new StringBuffer(8);
            sa.append(mins).append(":");
            if (time < 10) {
                sa.append('0');
            }
            sa.append(time);
            g.setColor(0xFFFFFF);
            g.drawString(sa.toString(), centerX + 11, 5, Graphics.RIGHT | Graphics.TOP);
            g.drawString(Integer.toString(gameLoop.scoreA), centerX - 62, 5, Graphics.RIGHT | Graphics.TOP);
            g.drawString(Integer.toString(gameLoop.scoreB), centerX + 80, 5, Graphics.RIGHT | Graphics.TOP);
        }

        // Shown in MODE_C outside states 12 to 14: without versus play, a 16x16 light inside a
        // 20x20 black box, red at swing stage 0, yellow at 1 and green after; with versus play,
        // the gauge.
        if (gameLoop.mode == MODE_C && gameLoop.state != 13 &&
                gameLoop.state != 12 && gameLoop.state != 14) {
            if (!gameLoop.versusMode) {
                g.setColor(0);
                g.fillRect(width - 27, bottomEdge - 27, 20, 20);
                int color;
                switch (gameLoop.swingStage) {
                    case 0:
                        color = 0xFF0000;
                        break;
                    case 1:
                        color = 0xFFFF00;
                        break;

                    default:
                        color = 0x00FF00;
                }
                g.setColor(color);
                g.fillRect(width - 25, bottomEdge - 25, 16, 16);
            } else {
                drawGauge(g);
            }
        }

        if (message != null) {
            drawMessage(g);
        }

        if (messageLines != null) {
            drawLines(g);
        }
    }

    public void hideNotify() {
    }

    public void showNotify() {
    }

    /**
     * Draws a 36x6 black track near the bottom-right corner, with gameLoop.swingAngle as the pixel
     * offset along it.
     */
    private void drawGauge(Graphics g) {
        g.setColor(0);
        int gx = width - 43;
        int gy = bottomEdge - 26;
        // draw empty gauge
        g.fillRect(gx, gy, 36, 6);
        // From stage 2 on, a black 6x34 column stands at the swing offset and is filled upward in
        // 2-pixel segments.
        if (gameLoop.swingStage > 1) {
            // draw vertical level bar
            g.setColor(0);
            int x = gx + gameLoop.swingAngle;
            int y = gy - 13;
            g.fillRect(x, y, 6, 34);
            x++;

            y += 32;
            // swingPhase / 2 + 1 segments are lit, up to 16: swingPhase 5 lights 3, coloured
            // gaugeColors[0], [0] and [1] from the bottom.
            for (int i = 0; i < 16; i++) {
                if (i <= (gameLoop.swingPhase >> 1)) {
                    g.setColor(gaugeColors[i >> 1]);
                    g.fillRect(x, y, 4, 2);
                    y -= 2;
                }
            }
            return;
        }
        boolean radlAlt = false;
        // Before stage 2, a 4x4 marker sits on the track; it is red when swingAngle / 4 is 0, 3, 4
        // or 7 (offset 13 gives 3) and green otherwise (offset 20 gives 5).
        switch (gameLoop.swingAngle >> 2) {
            case 0:
            case 3:
            case 4:
            case 7:
                radlAlt = true;
                break;
            default:
                break;
        }
        // draw the marker
        g.setColor(radlAlt ? 0xE00000 : 0x509000);
        g.fillRect(gx + gameLoop.swingAngle + 1, gy + 1, 4, 4);
    }

    // Variant selector: the result is inverted unless versus mode is on.
    public int pickVariant(boolean on) {
        if (!gameLoop.versusMode) {
            on = !on;
        }
        return on ? 0 : 1;
    }

    /**
     * Returns a direction index from 0 to 5 from the sprite's last step, x against y, where the
     * ratio |dx / dy| is kept in 1024ths. When x and y did not move, the depth change and the
     * target side decide; ani nonzero allows the diagonal results 1 and 2.
     */
    int computeDirection(Sprite sp, int ani) {
        int nudgeRadius = 1024;
        int nudgeLateral = 5 * 1024;
        int dir = -1;

        // The x delta ends up shifted left by 20 bits, so the ratio stays within int range only
        // for steps smaller than 2048 pixels.
        int nparX = (sp.x - sp.lastX) << 10;

        int nparZ = (sp.y - sp.lastY) << 10;

        if (nparZ != 0) {
            int tanRatio = Math.abs(((nparX << 10) / nparZ));
            // A ratio above 5 (5120) counts as sideways: 0 when moving to smaller x, 3 when moving
            // to larger x.
            if (tanRatio > nudgeLateral) {
                // Side view
                dir = nparX < 0 ? 0 : 3;
            } else if (ani != 0 || tanRatio >= nudgeRadius / 5) {
                // 204 is about a ratio of 0.2: steps that are nearly all along y give 4 when y
                // grows. For ani 0 the last branch gives 5 when y shrinks.
                if (tanRatio < nudgeRadius / 5 && nparZ >= 0) {
                    dir = 4;
                } else {
                    // For example, a step of (-3, -4) gives ratio 768, which is neither sideways
                    // nor near-vertical, so it returns 1.
                    if (nparX < 0 && nparZ < 0) {
                        dir = 1;
                    } else if (nparX < 0 && nparZ > 0) {
                        dir = tanRatio < nudgeRadius >> 10 ? 0 : 4;
                    } else if (nparX > 0 && nparZ < 0) {
                        dir = 2;
                    } else {
                        dir = tanRatio < nudgeRadius >> 10 ? 3 : 4;
                    }
                }
            } else {
                dir = nparZ < 0 ? 5 : 4;
            }

        } else {
            // With no x or y step, a growing depth gives 5, or 2/1 by comparing the target x with
            // the start x; a shrinking depth gives 4. A still sprite gives the same as growing
            // depth for the first three digit sprites and 4 for the rest.
            if (nparX == 0) {
                int denParZ = sp.zOrder - sp.lastZOrder;
                if (denParZ > 0) {
                    if (ani != 0) {
                        dir = sp.hitOffsetY > sp.prevX ? 2 : 1;
                    } else {
                        dir = 5;
                    }
                } else if (denParZ < 0) {
                    dir = 4;
                } else {
                    if (sp.tileHeight < 3) {
                        dir = ani == 0 ? 5 : (sp.hitOffsetY > sp.prevX ? 2 : 1);
                    } else {
                        dir = 4;
                    }
                }
            } else {
                dir = nparX < 0 ? 0 : 3;
            }
        }
        return dir;
    }

    // Select and load frame based on animation state and screen position.
    public void chooseFrame(Sprite sp) {
        int currentFrame = -1;
        int frameCount = 1;
        int pivotX = -1;
        int pivotY = -1;

        int subIdx = 0;
        // The type code picks the image id: -1 leaves the sprite's image untouched, and frameCount
        // splits the image horizontally into equal frames.
        switch (sp.animSpeed) {
            case 0:
                subIdx = 0;
                // The depth from the cursor selects a size band: in MODE_A above 58 gives 1 and
                // above 67 gives 2, in MODE_B above 53 gives 1, and MODE_C always stays at 0.
                int gearDistX = sp.zOrder - cursorSprite.zOrder;
                switch (gameLoop.mode) {
                    case MODE_A:
                        if (gearDistX > 58) {
                            subIdx++;
                            if (gearDistX > 67) {
                                subIdx++;
                            }
                        }
                        break;

                    case MODE_B:
                        if (gearDistX > 53) {
                            subIdx++;
                        }
                        break;
                    default:
                        break;
                }

                // Flags are checked in this order, so when several are set, only the first one
                // decides. 0x8000 and 0x2000 choose between two images by the side of the screen
                // centre the sprite is on.
                if ((sp.flags & 0x100) != 0) {
                    frameCount = 3;
                    currentFrame = chooseImageIndex(sp, subIdx);
                } else if ((sp.flags & 0x8000) != 0) {
                    frameCount = 3;
                    currentFrame = sp.x > centerX ? 39 : 38;
                } else if ((sp.flags & 0x1000) != 0) {
                    frameCount = 2;
                    currentFrame = sp.layerIndex == 0 ? 41 : 42;
                } else if ((sp.flags & 0x40000) != 0) {
                    frameCount = 5;
                    currentFrame = 54;
                } else if ((sp.flags & 0x2000) != 0) {
                    currentFrame = sp.x > centerX ? 36 : 37;
                } else {
                    currentFrame = subIdx == 2 ? 21 : 20;
                }
                sp.layerCount = subIdx;
                break;

            // The title shows image 19 when loopCount is 0 and 14 + loopCount - 1 otherwise, so
            // loopCount 3 gives 16; it is anchored at its top edge.
            case 1:
                pivotY = 0;
                if (sp.loopCount == 0) {
                    currentFrame = 19;
                    break;
                }
                currentFrame = 14 + sp.loopCount - 1;
                break;
            case 2:
                currentFrame = 35;
                break;
            case 3:
                // Depth from the cursor is banded at 5, 15, 25 and 30, so images 47 to 51 step
                // with distance: a depth 20 beyond the cursor gives band 2 and image 49.
                subIdx = 0;
                int shaderDistX = sp.zOrder - cursorSprite.zOrder;
                if (shaderDistX > 5) {
                    subIdx++;
                    if (shaderDistX > 15) {
                        subIdx++;
                        if (shaderDistX > 25) {
                            subIdx++;
                            if (shaderDistX > 30) {
                                subIdx++;
                            }
                        }
                    }
                }

                sp.layerCount = subIdx;
                currentFrame = 47 + sp.layerCount;
                break;
            case 8:
                currentFrame = 40;
                pivotY = 0;
                pivotX = 0;
                break;
            default:
                break;
        }

        // The image is reloaded only when the frame id changes; a 90-pixel-wide image with
        // frameCount 3 yields 30-pixel frames. labelText is passed as the variant, and -1 bypasses
        // the cache.
        if (currentFrame != -1) {
            if (currentFrame != sp.lastFrame) {
                Image frames = getImage(currentFrame, sp.labelText);
                sp.setImage(frames, frames.getWidth() / frameCount, 0);
                sp.lastFrame = currentFrame;
            }

            if (pivotX == -1) {
                pivotX = sp.getFrameWidth() >> 1;
            }
            if (pivotY == -1) {
                pivotY = sp.getFrameHeight();
            }
            // Title frames for loopCount 1 and 2 hang from their left edge, frames for 4 and 5
            // from their right edge, and the rest from their centre.
            if (sp.animSpeed == 1) {
                switch (sp.loopCount) {
                    case 1:
                    case 2:
                        pivotX = 0;
                        break;
                    case 4:
                    case 5:
                        pivotX = sp.getFrameWidth();
                        break;
                    default:
                        break;
                }
            }
            sp.setOffset(pivotX, pivotY);
        }
    }

    // Choose a direction-specific frame for a character-animation sprite.
    private int chooseImageIndex(Sprite sp, int subAni) {
        int currentFrame = -1;
        sp.layerIndex = computeDirection(sp, subAni);

        switch (subAni) {
            case 0:
                if (sp.layerIndex == 0) {
                    sp.layerIndex = 1;
                    currentFrame = 23;
                } else if (sp.layerIndex == 3) {
                    sp.layerIndex = 2;
                    currentFrame = 24;
                } else {
                    sp.layerIndex = 5;
                    currentFrame = 22;
                }
                break;
            case 1:
                currentFrame = 25 + sp.layerIndex;
                break;
            case 2:
                currentFrame = 30 + sp.layerIndex;
                break;
            default:
                break;
        }
        return currentFrame;
    }

    /**
     * Allocates the array once and afterwards only nulls every slot, so repeated calls reuse the
     * same array.
     */
    void clearImageCache() {
        if (imageCache == null) {
            imageCache = new Image[98];
        }
        for (int i = 0; i < 98; i++) {
            imageCache[i] = null;
        }
    }

    /**
     * Clears both variant slots for each id: id 14 clears slots 8 and 57.
     */
    void releaseImages(int ids[]) {
        for (int id : ids) {
            id -= 6;
            imageCache[id] = null;

            id += 49;
            imageCache[id] = null;
        }
    }

    /**
     * Warms the variant cache and then releases the bank's own copy of each id. MODE_C needs only
     * ids 14 to 19 in one variant. The other modes load 20 to 34 in both variants, except 22 to
     * 27, which get one; 35 and 40 are loaded once each.
     */
    void loadAnimFrames(int mode) {
        int flg0 = pickVariant(true);
        int flg1 = pickVariant(false);
        if (mode == MODE_C) {
            for (int idx = 14; idx <= 19; idx++) {
                getImage(idx, flg1);
                images.release(1, idx);
            }
            return;
        }
        for (int idx = 20; idx <= 34; idx++) {
            if (idx <= 27 && idx >= 22) {
                getImage(idx, flg0);
            } else {
                getImage(idx, flg0);
                getImage(idx, flg1);
            }
            images.release(1, idx);
        }
        getImage(35, flg1);
        getImage(40, flg0);
    }

    /**
     * A failed variant load is swallowed: the method returns null and the slot stays empty, so the
     * next call tries again.
     */
    Image getImage(int id, int flags) {
        if (flags != -1) {
            // the second half of the cache holds the variant images
            int slot = id - 6 + (flags == 0 ? 0 : 49);
            Image img = imageCache[slot];
            if (img == null) {
                try {
                    img = imageCache[slot] = images.loadVariant(id, flags);
                } catch (Exception e) {
                }
            }
            return img;
        }
        return images.load(id);
    }

    /**
     * param is one row {x, y, depth, duration}, and the target is kept in hitOffsetY, tileCount
     * and tileIndex. A sprite already at the target is marked complete (progress 1024). Otherwise
     * the start is saved, progress restarts at 0 and bit 8 requests a straight move.
     */
    void setTarget(Sprite sprite, int param[]) {
        sprite.hitOffsetY = param[0];
        sprite.tileCount = param[1];
        sprite.tileIndex = param[2];
        if (sprite.x == sprite.hitOffsetY && sprite.y == sprite.tileCount && sprite.zOrder
                == sprite.tileIndex) {
            sprite.scaleX = 1024;
            sprite.flags &= ~8;
        } else {
            sprite.prevX = sprite.x;
            sprite.prevY = sprite.y;
            sprite.prevZOrder = sprite.zOrder;
            sprite.scaleX = 0;
            sprite.flags |= 8;
        }
        sprite.scaleY = 0;
        sprite.rotationDeg = param[3];
        sprite.flags &= ~0x10;
        // A code-0 sprite with none of the 0x4f000 frame flags set is switched to direction-based
        // frames (0x100), which also cycles its animation every second update.
        if (sprite.animSpeed == ANIM_NONE) {
            sprite.flags &= ~0x20;
            if ((sprite.flags & 0x4f000) == 0) {
                sprite.flags |= 0x100;
            }
        }
    }

    /**
     * Starts an arced move toward the same kind of row: it always starts from the current
     * position, sets arc bit 0x10 and clears the straight-move bit 8, even when already at the
     * target.
     */
    void setTargetImmediate(Sprite sprite, int param[]) {
        sprite.hitOffsetY = param[0];
        sprite.tileCount = param[1];
        sprite.tileIndex = param[2];
        sprite.prevX = sprite.x;
        sprite.prevY = sprite.y;
        sprite.prevZOrder = sprite.zOrder;
        sprite.scaleX = 0;
        sprite.flags |= 0x10;
        sprite.scaleY = 0;
        sprite.rotationDeg = param[3];
        sprite.flags &= ~8;
    }

    /**
     * Each table row is a target as setTarget expects; alphaValue holds the current row and bit 4
     * makes updateMotion advance through the rows until the last.
     */
    void startPath(Sprite sprite, int table[][], int idx) {
        sprite.frameTable = table;
        sprite.alphaValue = idx;

        sprite.flags |= 4;
        setTarget(sprite, table[idx]);
    }

    /**
     * Motion is applied before frame choice so computeDirection sees this tick's step.
     */
    void updateAll() {
        for (int i = 0; i < POOL_SIZE; i++) {
            Sprite sprite = sprites[i];
            if (sprite != null) {
                updateMotion(sprite);
                chooseFrame(sprite);
            }
        }
        // The cursor moves after the pool, so the sprites above used last tick's parallax shift; a
        // move on it animates the shift itself.
        updateMotion(cursorSprite);
    }

    // Advances the sprite along its current movement and path.
    private void updateMotion(Sprite sprite) {
        int rem = 0;

        if ((sprite.flags & 0x18) != 0) {
            sprite.scaleY += gameLoop.frameDelta;
            sprite.scaleX = (sprite.scaleY << 10) / sprite.rotationDeg;
            // On arrival the sprite snaps to the target, clears both move bits and reports to
            // gameLoop; the overshoot past 1024 is kept as the next path row's starting progress.
            if (sprite.scaleX >= 1024) {
                sprite.x = sprite.hitOffsetY;
                sprite.y = sprite.tileCount;
                sprite.zOrder = sprite.tileIndex;
                sprite.flags &= ~0x18;
                gameLoop.onActorHit(sprite);
                rem = sprite.scaleX - 1024;
            } else {
                int focus_y = cameraX + cameraY;
                int pivot_y = (sprite.prevZOrder << 10) + cameraX;
                int tarY = (sprite.tileIndex << 10) + cameraX;
                int jZ = tarY - pivot_y;
                int yPos;
                if (jZ < 0) {
                    yPos = tarY + ((-jZ) * (1024 - sprite.scaleX) >> 10);
                } else {
                    yPos = pivot_y + ((jZ) * sprite.scaleX >> 10);
                }
                int scaleX = sprite.scaleX;

                // The position before this step is saved for computeDirection.
                sprite.lastX = sprite.x;
                sprite.lastY = sprite.y;
                sprite.lastZOrder = sprite.zOrder;
                sprite.x = sprite.prevX + (scaleX * (sprite.hitOffsetY - sprite.prevX) >> 10);
                sprite.y = sprite.prevY + (scaleX * (sprite.tileCount - sprite.prevY) >> 10);

                if ((sprite.flags & 0x10) != 0) {
                    // arc height: a smaller shift gives a higher arc
                    int arcStep = (sprite.flags & 0x40) != 0 ? 7 : 5;
                    // sineEase peaks at 1024 mid-move, so the lift is at most 32 pixels with shift
                    // 5, or 8 pixels with shift 7.
                    sprite.y -= sineEase(scaleX) >> arcStep;
                    // Fires advanceActor once, when less time than loopCount remains in the arc,
                    // and clears the bit so it does not fire again.
                    if ((sprite.flags & 0x80000) != 0 &&
                            sprite.rotationDeg - sprite.scaleY <
                            sprite.loopCount) {
                        sprite.flags &= ~0x80000;
                        gameLoop.advanceActor(sprite);
                    }
                }

                sprite.zOrder = sprite.prevZOrder + (scaleX * (sprite.tileIndex - sprite.prevZOrder) >> 10);
            }
        }

        // A finished step of a path moves to the next row; past the last row the path bit is
        // cleared and gameLoop is told instead.
        if ((sprite.flags & 4) != 0 && sprite.scaleX >= 1024) {
            sprite.alphaValue++;
            if (sprite.alphaValue >= sprite.frameTable.length) {
                sprite.flags &= ~4;
                gameLoop.onActorTouched(sprite);
            }
            if ((sprite.flags & 4) != 0) {
                setTarget(sprite, sprite.frameTable[sprite.alphaValue]);
                sprite.scaleX = rem;
            }
        }

        switch (sprite.animSpeed) {
            case ANIM_NONE:
                // advance the animation every second update
                if ((sprite.flags & 0x100) != 0 && ((++sprite.pivotIndex) & 0x1) == 0) {
                    sprite.nextFrame();
                }
                break;
            default:
                break;
        }
        // parallax shift, scaled by depth
        int scaleX = 0;
        int scaleY = 0;
        // The factor is the fraction of cameraY left in front of the sprite: with cameraY 80 << 10
        // and depth 40 it is 512, so a cursor x of 20 shifts the sprite by 10 pixels. Depths
        // beyond 80 get no shift, and flag 2 disables it.
        if ((sprite.flags & 2) == 0) {
            int z_pos = (cameraX + cameraY -
                         (sprite.zOrder << 10));
            int z_prime = cameraY;
            z_pos = (z_pos << 10) / z_prime;
            if (z_pos < 0) {
                z_pos = 0;
            } else {
                scaleX = ((cursorSprite.x) * z_pos) >> 10;
                scaleY = ((cursorSprite.y) * z_pos) >> 10;
            }
        }
        sprite.renderX = sprite.x + scaleX;
        sprite.renderY = sprite.y + scaleY;
    }

    // write interpolated position after the given extra time
    void interpolate(Sprite sprite, int delta, int out[]) {
        delta += sprite.scaleY;
        int rem;
        if ((sprite.flags & 4) != 0) {
            int state = 1, alphaA;
            int[][] carpet = sprite.frameTable;
            rem = interpolateSegment(delta, sprite.rotationDeg, sprite.prevX, sprite.prevY,
                    sprite.prevZOrder,
                    sprite.hitOffsetY, sprite.tileCount, sprite.tileIndex, out);
            // Each later segment runs from row a to row b over b's duration, until the remaining
            // time is used up or the table ends.
            if (rem > 0) {
                while (state != 0) {
                    for (alphaA = sprite.alphaValue; alphaA < carpet.length - 1 && rem != 0; alphaA++) {
                        int[] a = carpet[alphaA];
                        int[] b = carpet[alphaA + 1];
                        rem = interpolateSegment(rem, b[3],
                                a[0], a[1],
                                a[2],
                                b[0],
                                b[1],
                                b[2], out);
                    }
                    state = 0;
                }
                return;
            }
        } else if ((sprite.flags & 8) != 0) {
            rem = interpolateSegment(delta, sprite.rotationDeg, sprite.prevX, sprite.prevY,
                    sprite.prevZOrder,
                    sprite.hitOffsetY, sprite.tileCount, sprite.tileIndex, out);
        } else {
            out[0] = sprite.x;
            out[1] = sprite.y;
            out[2] = sprite.zOrder;
        }
    }

    /**
     * Progress is delta * 1024 / duration, with zero duration counting as complete. delta 50 over
     * duration 200 gives 256, a quarter of the way, and returns 0. delta 300 gives the end point
     * and returns 100 units left over.
     */
    private static final int interpolateSegment(int delta, int duration, int startX,
                                                int startY,
                                                int startZ, int endX,
                                                int endY,
                                                int endZ, int out[]) {
        int rem;
        int fraction;
        if (duration == 0) {
            fraction = 1024;
        } else {
            fraction = ((delta << 10) / duration);
        }
        if (fraction >= 1024) {
            out[0] = endX;
            out[1] = endY;
            out[2] = endZ;
            rem = delta - duration;
        } else {
            out[0] = startX +
                     ((fraction * (endX - startX)) >> 10);
            out[1] = startY +
                     ((fraction * (endY - startY)) >> 10);
            out[2] = startZ +
                     ((fraction * (endZ - startZ)) >> 10);
            rem = 0;

        }
        return rem;
    }

    public void clearMessage() {
        message = null;
        messageLines = null;
    }

    /**
     * The strip spans the full width at the bottom, font height plus 4 pixels tall; scrolling
     * restarts from the right edge.
     */
    public void showMessage(String message) {
        this.message = message;
        messageScroll = 0;
        messageWidth = font.stringWidth(this.message);
        messageHeight = fontHeight + 4;
        messageY = height - messageHeight;
    }

    /**
     * Wraps to 2 pixels less than the screen width; ticks is the number of paints the lines stay
     * up.
     */
    public void showLines(String text, int ticks) {
        messageLines = MenuScreen.wrapText(text, width - 2, font);
        this.messageTicks = ticks;
    }

    /**
     * With ticks 3 the lines are drawn on three paints, and the fourth paint removes them. The
     * first line's bottom sits on the vertical centre, each line has a 1-pixel black shadow, and
     * following lines go down by the font height.
     */
    private void drawLines(Graphics g) {
        messageTicks--;
        if (messageTicks < 0) {
            messageLines = null;
            return;
        }
        int y = centerY;
        for (int i = 0; i < messageLines.length; i++) {
            g.setColor(0);
            String l = messageLines[i];
            g.drawString(l, centerX + 1, y + 1, Graphics.HCENTER | Graphics.BOTTOM);
            g.setColor(0xFFFFFF);
            g.drawString(l, centerX, y, Graphics.HCENTER | Graphics.BOTTOM);
            y += fontHeight;
        }
    }

    /**
     * The text centre starts 8 pixels in from the right edge and moves 8 pixels left per paint, so
     * on a 240-pixel screen the strip lasts 30 paints.
     */
    private void drawMessage(Graphics g) {
        messageScroll += 8;
        if (messageScroll > width) {
            message = null;
            return;
        }
        g.setColor(0xE00000);
        g.fillRect(0, messageY, width, messageHeight);
        g.setColor(0xFFFFFF);
        g.drawString(message, width - messageScroll, messageY + 4,
                Graphics.HCENTER | Graphics.TOP);
    }

    // Insertion-sorts sprites 4..11 by depth and finds the topmost y that needs repainting.
    private void sortSprites() {
        // The right button's top edge is the starting value; visible sortable sprites can only
        // raise it, and code-0 sprites get 16 extra pixels of headroom.
        clipY = rightSprite.renderY - rightSprite.offsetY;
        for (int i = 4; i < 12; i++) {
            Sprite sprite = sprites[i];
            if (sprite.isVisible()) {
                int minY = sprite.renderY - sprite.offsetY;
                if (sprite.animSpeed == 0 && (sprite.flags | 0x80) != 0) {
                    minY -= 16;
                }
                if (clipY > minY) {
                    clipY = minY;
                }
            }
            int j;

            // sort by z, then type, then y
            for (j = i - 1; j >= 4; j--) {
                Sprite sj = sprites[j];
                // A sprite moves toward lower indexes only past deeper sprites, or past a
                // same-depth code-0 sprite with a smaller y when it is code 0 itself. Equal-depth
                // code-0 sprites therefore end with larger y at lower indexes and are drawn over
                // the others.
                if (sj.zOrder < sprite.zOrder || sj.zOrder == sprite.zOrder
                        && (sj.animSpeed != 0 || sprite.animSpeed != 0 || sj.y >= sprite.y)) {
                    break;
                }
                sprites[j + 1] = sprites[j];
            }
            sprites[j + 1] = sprite;
        }
    }

    /**
     * The unlocked zero test skips the lock when nothing is pending; every bit set since the last
     * call is returned once and then cleared.
     */
    public long takeKeyFlags() {
        long f = 0;
        if (keyFlags != 0) {
            synchronized (lock) {
                f = keyFlags;
                keyFlags = 0;
            }
        }
        return f;
    }

    public void keyPressed(int code) {
        handleKey(code);
    }

    public void keyRepeated(int code) {
        handleKey(code);
    }

    /**
     * Negative device key codes are turned into game actions; a positive code indexes keyMap
     * directly, so the digit key '5' (53) sets bit 65536. Codes of 60 or more and entries of -1
     * set nothing.
     */
    private void handleKey(int code) {
        long flag = -1;
        if (code < 0) {
            code = getGameAction(code);
        }
        if (code < keyMap.length) {
            flag = keyMap[code];
        }
        if (flag > 0) {
            synchronized (lock) {
                keyFlags |= flag;
            }
        }
    }

    // sine wave lookup
    static final int[] sineTable = {
            0, 156, 309, 454, 588, 707, 809, 891, 951, 988, 1024
    };

    // Symmetrical sine curve: input 0..1024 maps to an output rising from 0 to 1024 at the middle and back to 0.
    static final int sineEase(int scale) {
        if (scale > 1024) {
            scale = 1024;
        } else if (scale < 0) {
            scale = 0;
        }
        scale = scale * 20 >> 10;

        if (scale > 10) {
            scale = 20 - scale;
        }
        return sineTable[scale];
    }

    /**
     * Scratch array reused by each approxMagnitude call instead of allocating one per call.
     */
    private int magBuffer[] = new int[3];

    // Magnitude approximation: largest absolute value plus a quarter of the other two
    int approxMagnitude(int x, int y, int z) {
        magBuffer[0] = Math.abs(x);
        magBuffer[1] = Math.abs(y);
        magBuffer[2] = Math.abs(z);
        // Move the largest value into the last slot
        for (int index = 0; index < 2; index++) {
            // After the two compare-and-swap steps the last slot holds the largest value; the XOR
            // swap works because index never equals 2.
            if (magBuffer[index] > magBuffer[2]) {
                // Swap values
                magBuffer[2] = magBuffer[index] ^ magBuffer[2];
                magBuffer[index] = magBuffer[index] ^ magBuffer[2];
                magBuffer[2] = magBuffer[index] ^ magBuffer[2];
            }
        }

        return magBuffer[2] + ((magBuffer[0] + magBuffer[1]) >> 2);
    }
}
