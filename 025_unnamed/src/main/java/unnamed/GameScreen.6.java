package unnamed;

import com.ixvovio.game.GameMIDletIce2;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas {

    // =========================================================================
    // Instance fields
    // =========================================================================

    public int frameCounter;
    public int bottomMargin;
    public int originY;

    // --- Viewport / layout ---
    public int viewY;
    public int viewHeight;
    public int viewX;
    public int viewWidth;

    public long elapsedTime;
    public GameMIDletIce2 midlet;

    public int screenWidth;
    public int screenHeight;
    public int frameCount = 0;
    public boolean needsRedraw;

    // --- Drawing state ---
    public int scrollY = 0;
    public int currentFont2 = -1;
    public int fontId = -1;
    public boolean active;

    public int originX;

    // =========================================================================
    // Static/shared fields
    // =========================================================================

    private static byte[] resourceBuffer;
    private static int[][] dataTable;
    private static Class canvasClass;
    public static int areaHalf;
    public static int areaSize;
    public static final int[] levelConfig;
    public static int[][][] frameData;
    public static final int[] tileConfig;
    public static int[][] columnBounds;
    public static int[] highScores;
    public static final Actor[] entryPool;
    public static int actorCount;
    public static final Actor[] activeEntries;
    public static int activeCount;
    public static long heldKeys;
    public static long keyStatePrev;
    public static long pressedKeys;
    public static final long[] keyMasks;
    public static int[] hitFrames;
    public static GameScreen instance;
    public static GameMIDletIce2 midlet2;
    public static Actor currentEntry;
    public static int countdown;
    public static int livesLeft;
    public static int currentScore;
    public static int hitCount;
    public static int shakeStart;
    public static int levelTimer;
    public static boolean autoPlay;
    public static int energy;
    public static int coins;
    public static boolean flipped;
    public static int healthMax;
    public static int alertTime;
    public static Actor pendingTarget;
    public static int nextRefresh;
    public static int hoverIndex;
    public static int flashTimer;
    public static boolean hasWon;
    public static boolean hasLost;
    public static int gameState;
    public static int comboCount;
    public static int comboCounter;
    public static long flags;
    public static boolean hasStarted;
    public static int[] scratchBuffer;
    public static int goalX;
    public static int coinBonus;
    public static int bombCount;
    public static int bgOffsetX;
    public static int bgWidth;
    public static int bgOffsetY;
    public static int bgHeight;
    public static int dirtyFlags;
    public static int barValue;
    public static int fxTimer;
    public static int barFill;
    public static int dashLevel;
    public static int counterValue;
    public static int[] spriteFrames;
    public static int glyphHeight;
    public static int glyphAdvance;
    public static int tempC;
    public static int tempD;
    public static final int[][] cellTable;
    public static final int[][][] layoutCache;
    public static int animIndex;
    public static int dragY;
    public static int dragStartY;
    public static int blendWeight;
    public static int bossTimer;

    // =========================================================================
    // Per-tick game update
    // =========================================================================

    public static final void update(int dt) {
        if (hasLost) {
            hasLost = false;
            midlet2.refresh();
            return;
        }
        if (gameState == 1) {
            boolean wasStarted = hasStarted;
            clearActors();
            gameState = 0;
            setPhase(1);
            instance.repaint();
            hasLost = true;
            midlet2.refresh();
            if (!wasStarted && levelValue(comboCount, 1) != 0) {
                setCommands(4, dragStartY);
            }
            return;
        }
        if (hasWon) {
            return;
        }
        // Use the live key state, or the previous one when nothing is held now
        flags = heldKeys;
        if (flags == 0L) {
            flags = keyStatePrev;
        }
        boolean fireHeld = (flags & keyMasks[4]) != 0L;
        switch (gameState) {
            case 0: {
                if (comboCount < 0) {
                    if (fireHeld) {
                        startLevel(0);
                    }
                    break;
                }
                // Scale the elapsed time and clamp it to prevent giant leaps after a long stall
                int step;
                // Here dt is scaled by 7/10 and capped at 100, so dt=100 gives 70 and dt=200 gives
                // 140, which is capped to 100. Everything after this works in these scaled ticks,
                // not in raw dt.
                if ((step = dt * 7 / 10) > 100) {
                    step = 100;
                }
                expireEffect(step);
                // The tick budget becomes 22.10 fixed point, so 70 ticks are 71680 sub-units.
                // Whenever advanced or remaining is shifted right by 10, it turns back into whole
                // ticks.
                int remaining = step << 10;
                // Snapshot each active actor's stats before this tick
                for (int n = 0; n < activeCount; n++) {
                    // The inner bound comes from currentEntry's stats length, so every active
                    // actor needs at least that many stats and liveStats entries.
                    for (int s = 0; s < currentEntry.stats.length; s++) {
                        Actor actor = activeEntries[n];
                        actor.liveStats[s] = actor.stats[s];
                    }
                }
                int advanced = 0;
                if (shakeStart > 0) {
                    // Shake animation runs for 500 ticks
                    advanced = remaining;
                    int left;
                    // left is in whole ticks and is compared against remaining in ticks. When the
                    // shake ends inside this update, only the ticks still left are simulated. For
                    // example, with shakeStart=1000, hitCount=1480 and remaining=50 ticks, left is
                    // 20 and advanced is 20<<10.
                    if ((left = 500 - (hitCount - shakeStart)) < remaining >> 10) {
                        advanced = left << 10;
                        // Setting shakeStart to -1 stops the shake, and the player is killed only
                        // when countdown is below 1.
                        shakeStart = -1;
                        if (countdown < 1) {
                            killPlayer();
                        }
                    }
                } else if (levelTimer > 0 && levelTimer <= step) {
                    // Timer has expired: lose a life
                    livesLeft--;
                    if (livesLeft < 0) {
                        midlet2.showMessage(getText(63));
                        gameState = 4;
                        hasLost = true;
                    } else {
                        midlet2.showMessage(getText(62));
                        gameState = 2;
                        hasStarted = true;
                        hasLost = true;
                    }
                } else {
                    if (levelTimer > 0) {
                        levelTimer -= step;
                    }
                    // In movement modes 8 and 12 all key input is ignored
                    int mode;
                    // The 0xe bits of stats[6] hold a movement mode. Modes 8 and 12 clear all
                    // flags, including the fire and jump masks.
                    if ((mode = currentEntry.stats[6] & 0xe) == 8 || mode == 12) {
                        flags = 0L;
                    }
                    // While the last hit target is still pending and it was hit on side 1, the key
                    // under keyMasks[3] is masked out.
                    if (hitCount + 0 < nextRefresh && hoverIndex == 1) {
                        flags &= ~keyMasks[3];
                    }
                    boolean jumpHeld = (flags & keyMasks[0]) != 0L;
                    boolean jump;
                    // Flag 8 means the actor is attached to a partner, and a jump is allowed only
                    // while that partner is active. Otherwise bit 0 of stats[6] must be set.
                    if ((currentEntry.flags & 8) == 0) {
                        jump = jumpHeld & (currentEntry.stats[6] & 1) != 0;
                    } else {
                        jump = jumpHeld & currentEntry.partner.isActive();
                    }
                    // While sub-ticks remain, run the physics step
                    while (remaining > 0) {
                        // Once the simulated time reaches nextRefresh, the hit target is released
                        // so that it can collide again.
                        if (hitCount + (advanced >> 10) >= nextRefresh) {
                            pendingTarget = null;
                        }
                        int subStep = remaining;
                        if (jump) {
                            // Apply an upward launch impulse
                            subStep = 0;
                            jump = false;
                            currentEntry.liveStats[3] = -24000;
                            currentEntry.liveStats[6] &= ~1;
                            currentEntry.liveStats[6] &= ~0xe;
                            currentEntry.liveStats[6] |= 2;
                            currentEntry.flags &= ~0xe;
                            currentEntry.flags |= 4;
                            // Both sides of the partner link are cleared, so neither actor still
                            // refers to the other.
                            if (currentEntry.partner != null) {
                                currentEntry.partner.partner = null;
                                currentEntry.partner = null;
                            }
                            // The actor is lifted by 256 units, which is a quarter of a 1024-unit
                            // step.
                            currentEntry.liveStats[1] -= 256;
                            currentEntry.step();
                        } else {
                            // Broadcast the step size to all actors
                            for (int n = 0; n < activeCount; n++) {
                                // Every actor has to know the proposed step before any of them
                                // moves, because updateActor may compare positions against it.
                                activeEntries[n].stats[8] = subStep;
                            }
                            // Move all actors; an actor may shorten the step
                            for (int n = activeCount - 1; n > -1; n--) {
                                Actor actor = activeEntries[n];
                                actor.stats[8] = subStep;
                                updateActor(actor);
                                // Any actor may lower stats[8] to the time it can move freely. The
                                // smallest value becomes the step that all actors commit.
                                if (actor.stats[8] < subStep) {
                                    subStep = actor.stats[8];
                                }
                            }
                            // --- Pickup collection check ---
                            for (int n = 0; n < bombCount; n++) {
                                // scratchBuffer holds triples of x, y and a live flag, with
                                // bombCount entries. A flag of 1 means the pickup is still
                                // uncollected, and collecting it sets the flag to 0 so it is never
                                // counted twice.
                                if (scratchBuffer[n * 3 + 2] == 1) {
                                    boolean collected = rectsOverlap(
                                            scratchBuffer[n * 3 + 0], scratchBuffer[n * 3 + 1],
                                            goalX, coinBonus,
                                            currentEntry.position[0], currentEntry.position[1] + currentEntry.velocity[1],
                                            currentEntry.velocity[2], -currentEntry.velocity[1]);
                                    if (collected) {
                                        setEffect(0, 750);
                                        currentScore++;
                                        setHudBar(currentScore);
                                        // This starts the 750-tick marker drawn above the player
                                        // in renderFrame.
                                        healthMax = hitCount + 750;
                                        scratchBuffer[n * 3 + 2] = 0; // mark as collected
                                    }
                                }
                            }
                            // --- Collision detection loop ---
                            for (int n = activeCount - 1; n > -1; n--) {
                                Actor actor = activeEntries[n];
                                // Skip actors with bit 5 of stats[6] set
                                if ((actor.stats[6] & 0x20) == 0) {
                                    Actor bestHit = null;
                                    int hitSide = 0;
                                    int self = actor.index;
                                    int first = self;
                                    int end = self + 1;
                                    int x = actor.position[0];
                                    // Scan a window of 10240 units left and right
                                    for (; first > 0 && entryPool[first].position[0] > x - 10240; first--) {
                                    }
                                    for (; end < actorCount && entryPool[end].position[0] < x + 10240; end++) {
                                    }
                                    for (int o = first; o < end; o++) {
                                        if (o != self) {
                                            Actor other = entryPool[o];
                                            boolean canHit = false;
                                            switch (actor.kind) {
                                                case 1:
                                                    if (other.kind == 3) {
                                                        canHit = true;
                                                    }
                                                    break;
                                                case 1000:
                                                    // A kind-1000 actor never collides with its own
                                                    // partner, and it only collides with actors flagged
                                                    // 0x10.
                                                    if (other != actor.partner && (other.flags & 0x10) != 0) {
                                                        canHit = true;
                                                        switch (other.kind) {
                                                            case 16:
                                                                if ((currentEntry.stats[6] & 1) == 0) {
                                                                    // A kind-16 target is hittable while the player is
                                                                    // off the ground only if stats[3] is positive.
                                                                    canHit = true & (currentEntry.stats[3] > 0);
                                                                }
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // The last target stays immune until nextRefresh, so
                                            // one contact is not resolved again on the following
                                            // sub-steps.
                                            if (other == pendingTarget && hitCount + (advanced >> 10) < nextRefresh) {
                                                canHit = false;
                                            }
                                            if (canHit) {
                                                // Actors with none of the 0xe flags take on the
                                                // mover's step so that both resolve over the same
                                                // span.
                                                if ((other.flags & 0xe) == 0) {
                                                    other.stats[8] = actor.stats[8];
                                                }
                                                int side;
                                                if ((side = resolveCollision(actor, other)) != 0) {
                                                    bestHit = other;
                                                    hitSide = side;
                                                    // A hit shortens the rest of the update to the time
                                                    // of contact. A later hit in the same scan replaces
                                                    // bestHit only if resolveCollision reports a side
                                                    // again.
                                                    subStep = remaining = actor.stats[8];
                                                }
                                            }
                                        }
                                    }
                                    if (bestHit != null) {
                                        bestHit.hit(actor, hitSide);
                                        if (actor == currentEntry && bestHit.kind != -1) {
                                            pendingTarget = bestHit;
                                            hoverIndex = hitSide;
                                            // Immunity lasts until one tick past the contact time.
                                            // For example, with hitCount=200,
                                            // advanced+subStep=3072 and mode 8, nextRefresh
                                            // becomes 200+3+1+1=205.
                                            nextRefresh = hitCount + (advanced + subStep >> 10) + 1;
                                            if ((currentEntry.liveStats[6] & 0xe) == 8) {
                                                nextRefresh++;
                                            }
                                        }
                                    }
                                }
                            }
                            // --- Post-physics: energy and cleanup ---
                            for (int n = activeCount - 1; n > -1; n--) {
                                Actor actor = activeEntries[n];
                                // Actors that moved further than the agreed step are re-run with
                                // the shortened step, so they do not get ahead of the others.
                                if (actor.stats[8] > subStep) {
                                    actor.stats[8] = subStep;
                                    updateActor(actor);
                                }
                                if (actor == currentEntry) {
                                    long drain = 0L;
                                    if (autoPlay || energy < 30720) {
                                        // The drain is the step times areaHalf*105/100000 in
                                        // ticks. For example, subStep=10240 with areaHalf=1000
                                        // gives 10*105000/100000, which is 10.
                                        drain = ((long) subStep * (areaHalf * 105) >> 10) / 100000L;
                                    }
                                    if (autoPlay) {
                                        // In autoPlay, energy also changes by the horizontal
                                        // distance moved, because it gains liveStats[0] and loses
                                        // stats[0].
                                        energy += currentEntry.liveStats[0];
                                        energy -= currentEntry.stats[0];
                                        if ((currentEntry.liveStats[6] & 1) != 0) {
                                            // Scale the drain by the current track segment
                                            int[] segments;
                                            // A track segment is 7 ints starting at offset 2. A
                                            // nonzero slope at +3 scales the drain by the factor
                                            // at +2, in 1024ths. On negative slopes that factor is
                                            // averaged with 1024, so downhill halves its effect.
                                            int base = 2 + findSegment(segments = frameData[0][currentEntry.liveStats[7]],
                                                    currentEntry.liveStats[0]) * 7;
                                            int slope;
                                            if ((slope = segments[base + 3]) != 0) {
                                                int scale = segments[base + 2];
                                                if (slope < 0) {
                                                    scale = scale + 1024 >> 1;
                                                }
                                                drain = drain * scale >> 10;
                                            }
                                        }
                                        energy -= (int) drain;
                                        // Energy is capped at 15360, and the player dies below
                                        // -10240 unless in mode 12.
                                        if (energy > 15360) {
                                            energy = 15360;
                                        }
                                        if (energy < -10240 && (currentEntry.stats[6] & 0xe) != 12) {
                                            killPlayer();
                                        }
                                    } else if (energy < 30720) {
                                        // Outside autoPlay, energy only refills, at half the drain
                                        // rate, and only while it is below 30720.
                                        energy = (int) (energy + (drain >> 1));
                                    }
                                }
                                actor.step();
                                if (actor.kind == -1) {
                                    n--;
                                }
                            }
                        }
                        remaining -= subStep;
                        advanced += subStep;
                        // Kill the player when he has fallen too far
                        if (currentEntry.position[1] > bossTimer && (currentEntry.stats[6] & 0xe) != 12) {
                            killPlayer();
                        }
                    }
                }
                // Only whole ticks are added, so sub-tick remainders of advanced are dropped.
                hitCount += advanced >> 10;
                blendWeight -= step;
                if (blendWeight < 0) {
                    blendWeight = 0;
                }
                if ((currentEntry.stats[6] & 0xe) != 12) {
                    int scrollX = currentEntry.position[0];
                    int scrollToY = currentEntry.position[1];
                    // Oscillate the view during the shake animation
                    if (shakeStart > 0) {
                        // The camera jumps ±256 units, switching sides every 100 ticks of the
                        // remaining shake. With 450 left the offset is -256, and with 350 left it
                        // is +256.
                        scrollX += 256 * (-1 + (((500 - (hitCount - shakeStart)) / 100 & 1) << 1));
                    }
                    updateScroll(scrollX, scrollToY);
                }
                // Disable timers that have expired
                if (hitCount > coins) {
                    coins = -1;
                }
                if (hitCount > healthMax) {
                    healthMax = -1;
                }
                if (hitCount > alertTime) {
                    alertTime = -1;
                }
                break;
            }
            case 3:
                // After the last entry of cellTable, play ends and the results screen (state 6)
                // takes over. In that state hitCount is reused as its animation clock.
                if (++comboCount >= cellTable.length) {
                    setCommands(dragY, dragStartY);
                    gameState = 6;
                    hitCount = 0;
                    GameScreen screen;
                    bgWidth = (screen = instance).screenWidth;
                    bgHeight = screen.screenHeight;
                    // comboCounter is used as the text line height. Four lines are kept free of
                    // the random marker range.
                    bgHeight -= comboCounter << 2;
                    bgOffsetX = randomInt(1024) * bgWidth >> 10;
                    bgOffsetY = randomInt(1024) * bgHeight >> 10;
                    midlet2.postEvent(131079, 0);
                    break;
                }
                // falls through: start the next level
            case 2:
                setHudTimer(livesLeft);
                startLevel(comboCount);
                break;
            case 6:
                if (!fireHeld) {
                    // hitCount wraps every 1024 ticks and then moves the marker to a new random
                    // spot. With bgWidth=240, a random value of 512 places it at x=120.
                    hitCount += dt;
                    if (hitCount >= 1024) {
                        hitCount &= 0x3ff;
                        bgOffsetX = randomInt(1024) * bgWidth >> 10;
                        bgOffsetY = randomInt(1024) * bgHeight >> 10;
                    }
                    break;
                }
                // Fire leaves the results screen and falls through to the end-game handling of
                // state 4.
                midlet2.closeResults();
                gameState = 4;
                // falls through
            case 4:
                midlet2.endGame();
                midlet2.showScreen(3);
                break;
            case 5:
                updateStage(dt);
                break;
            default:
                break;
        }
        // Once the game is won, no further refresh is requested from the midlet.
        if (!hasWon) {
            midlet2.refresh();
        }
    }

    // =========================================================================
    // Frame rendering for each game state
    // =========================================================================

    public static final void renderFrame(Graphics graphics) {
        GameScreen screen = instance;
        if (gameState == 1) {
            // Black screen with a centered message box
            graphics.setClip(0, 0, screen.screenWidth, screen.screenHeight);
            graphics.setColor(-16777216);
            graphics.fillRect(0, 0, screen.screenWidth, screen.screenHeight);
            int boxWidth = screen.viewWidth * 7 >> 3; // 7/8 of the view width
            // comboCounter is the line height, so the box is two lines tall.
            int boxHeight = comboCounter << 1;
            drawBorderFrame(graphics, screen.screenWidth - boxWidth >> 1, screen.screenHeight - boxHeight >> 1, boxWidth,
                    boxHeight);
            applyFont(screen.currentFont2);
            drawText(getText(7), screen.screenWidth >> 1, screen.screenHeight >> 1, 3);
            return;
        }
        if (gameState == 6) {
            // Three lines of text with a marker at a random position
            int height = screen.screenHeight;
            graphics.setClip(0, 0, screen.screenWidth, height);
            graphics.setColor(-11105538);
            graphics.fillRect(0, 0, screen.screenWidth, height);
            int textY = (height - (comboCounter << 2) >> 1) + 0;
            int markerY;
            // Keep the marker clear of the text
            if ((markerY = bgOffsetY) > textY) {
                // A marker below the text top is pushed past the four-line text block so that the
                // two never overlap.
                markerY += comboCounter << 2;
            }
            applyFont(screen.currentFont2);
            drawText(getText(72), screen.screenWidth >> 1, textY, 17);
            int secondY = textY + comboCounter;
            drawText(getText(73), screen.screenWidth >> 1, secondY, 17);
            int thirdY = secondY + (comboCounter << 1);
            drawText(getText(74), screen.screenWidth >> 1, thirdY, 17);
            // The marker is drawn only in the first half of each 1024-tick cycle, growing as
            // hitCount rises.
            if (hitCount <= 512) {
                drawMarker(graphics, bgOffsetX, markerY, hitCount << 1, hitCount << 1);
            }
            return;
        }
        if (comboCount > -1) {
            // ===== Active gameplay frame =====
            graphics.setClip(instance.viewX, instance.viewY, instance.viewWidth, instance.viewHeight);
            resetColumnBounds();
            for (int layer = 0; layer < 2; layer++) {
                if (frameData[layer] != null) {
                    int count = frameData[layer].length;
                    for (int t = 0; t < count; t++) {
                        paintTrack(graphics, frameData[layer][t], 0, layer);
                    }
                }
            }
            // Layer 0 keeps the largest bound, layer 1 the smallest
            for (int layer = 0; layer < 2; layer++) {
                // Columns holding Integer.MAX_VALUE, or -2147483647 for layer 1, are treated as
                // empty. If every column is empty, layer 0 reports -1 and layer 1 reports
                // 2147483646.
                int bound = 2147483646;
                if (layer == 0) {
                    bound = -1;
                }
                for (int col = 0; col < columnBounds[layer].length; col++) {
                    int value = columnBounds[layer][col];
                    if (layer == 0) {
                        if (value != Integer.MAX_VALUE && bound < value) {
                            bound = value;
                        }
                    } else if (value != -2147483647 && bound > value) {
                        bound = value;
                    }
                }
                highScores[layer] = bound;
            }
            int[][] entries = layoutCache[animIndex];
            for (int n = 0; n < entries.length; n++) {
                paintSpriteEntry(entries[n], graphics);
            }
            graphics.setColor(-12152902);
            drawGround(graphics);
            paintSprites(graphics, 0);
            for (int layer = 0; layer < 2; layer++) {
                if (frameData[layer] != null) {
                    int count = frameData[layer].length;
                    for (int t = 0; t < count; t++) {
                        paintTrack(graphics, frameData[layer][t], 2, layer);
                    }
                }
            }
            // --- Pickups, with a small bobbing offset ---
            for (int n = 0; n < bombCount; n++) {
                if (scratchBuffer[n * 3 + 2] == 1) {
                    int pickupX = toCanvasX(scratchBuffer[n * 3 + 0]);
                    int pickupY = toCanvasY(scratchBuffer[n * 3 + 1], 0);
                    // The bob offsets are bit 1 of hitCount/16, giving x+0 or x+2, and bit 0 of
                    // hitCount/64, giving y+0 or y+1.
                    int bobX = pickupX + (hitCount >> 4 & 2);
                    int bobY = pickupY + (hitCount >> 6 & 1);
                    drawSprite(graphics, hitFrames, 0, bobX, bobY);
                }
            }
            paintSprites(graphics, 1);
            // --- White wall following the player while energy is below maximum ---
            if (energy < 30720) {
                int gap = energy;
                int wallX;
                // The wall sits energy units behind the player. In autoPlay it is pinned at the
                // left view edge rather than disappearing off screen.
                if ((wallX = toCanvasX(currentEntry.position[0] - gap)) < 0 && autoPlay) {
                    wallX = 0;
                }
                int wallY = instance.viewY + (3 * instance.viewHeight >> 2);
                Image image;
                int height = (image = getImage(137, 0)).getHeight();
                // The pattern slides diagonally by one image height every 512 ticks.
                int shift = (hitCount & 0x1ff) * height >> 9;
                int startX = wallX + shift;
                int startY = wallY + shift;
                // Step back diagonally to the left edge of the view
                int back = (1 + (startX - instance.viewX) / height) * height;
                int tileX = startX - back;
                int tileY;
                if ((tileY = startY - back) < instance.viewY) {
                    int skip = (instance.viewY - tileY) / height * height;
                    tileX += skip;
                    tileY += skip;
                }
                int bottom = instance.viewY + instance.viewHeight;
                int right = instance.viewX + instance.viewWidth;
                graphics.setColor(-1);
                for (; tileY < bottom; tileY += height) {
                    if (tileX < right) {
                        graphics.drawImage(image, tileX, tileY, 20);
                    }
                    // Everything left of each diagonal tile is filled white, forming a solid wall
                    // edge.
                    graphics.fillRect(instance.viewX, tileY, tileX - instance.viewX, height);
                    tileX += height;
                }
            }
            paintSprites(graphics, 2);
            // --- Blinking indicator while the coins timer runs ---
            if (hitCount < coins && gameState == 0) {
                // Bit 0x200 of the time left makes the indicator blink in 512-tick on and off
                // phases.
                boolean blinkOn = (coins - hitCount & 0x200) == 0;
                int indicatorY = instance.viewY + (instance.viewHeight >> 3);
                if (blinkOn) {
                    int indicatorX = instance.viewWidth >> 3;
                    int imageId = 140;
                    int anchor = 20;
                    // When flipped, the indicator and its image are mirrored to the right edge,
                    // and anchor 24 right-aligns the image.
                    if (flipped) {
                        indicatorX = instance.viewWidth - indicatorX;
                        imageId = 141;
                        anchor = 24;
                    }
                    graphics.drawImage(getImage(imageId, 0), instance.viewX + indicatorX, indicatorY, anchor);
                }
            }
            // --- Marker above the player for 750 ticks after a pickup ---
            if (hitCount < healthMax) {
                // elapsed runs from 0 to 750 over the marker's life. size goes from 1024 down to 0
                // at 375 and back up to 1024, and the angle makes two full turns.
                int elapsed = 750 + hitCount - healthMax;
                int size;
                if ((size = 1024 - (elapsed << 11) / 750) < 0) {
                    size = -size;
                }
                int phase = (elapsed << 1) % 750;
                int angle = phase * 1024 / 750;
                drawMarker(graphics, toCanvasX(currentEntry.position[0]),
                        toCanvasY(currentEntry.position[1] - (currentEntry.velocity[3] - currentEntry.velocity[1] >> 1), 0),
                        size, angle);
            }
            if (hitCount < alertTime) {
                applyFont(instance.fontId);
                drawText(getText(61), instance.viewX + (instance.viewWidth >> 1), instance.viewY + (instance.viewHeight >> 2),
                        17);
            }
            drawStatusBar(graphics);
            if (gameState == 5) {
                paintStage(graphics);
            }
        } else {
            // No level loaded yet: red screen with the level number
            graphics.setClip(0, 0, instance.screenWidth, instance.screenHeight);
            graphics.setColor(-65536);
            graphics.fillRect(0, 0, instance.screenWidth, instance.screenHeight);
            graphics.setColor(-1);
            graphics.drawString("Loaded lvl " + comboCount, 0, 0, 0);
        }
        // flashTimer counts rendered frames, not game ticks.
        if (flashTimer > 0 && !hasWon) {
            flashTimer--;
        }
    }

    // Draws four 3x3 dots around (x, y); r1 sets their offset, r0 scales it down below 1024.
    public static final void drawMarker(Graphics graphics, int x, int y, int r0, int r1) {
        int dx = 0;
        int dy = 0;

        int offset1 = -(18 * r1);
        int offset2 = (18 * 1024) - (18 * r1);

        // Convert to pixels, clamped to 12
        dx = offset1 >> 10;
        dy = offset2 >> 10;
        if (dx < -12) {
            dx = -12;
        }
        if (dx > 12) {
            dx = 12;
        }
        if (dy < -12) {
            dy = -12;
        }
        if (dy > 12) {
            dy = 12;
        }

        if (r0 < 1024) {
            dx = (dx * r0) >> 10;
            dy = (dy * r0) >> 10;
        }

        graphics.setColor(-1);
        graphics.fillRect(x + dx - 1, y + dy - 1, 3, 3);
        graphics.fillRect((x - dx) - 1, (y - dy) - 1, 3, 3);
        graphics.fillRect(x + dy - 1, (y - dx) - 1, 3, 3);
        graphics.fillRect((x - dy) - 1, (y + dx) - 1, 3, 3);
    }

    // Sets the effect value and its expiry time (-1 = never expires).
    public static final void setEffect(int i, int i2) {
        // Bit 1 of dirtyFlags is set only when the value changes, so repeated calls with the same
        // value cause no HUD redraw.
        if (barValue != i) {
            barValue = i;
            dirtyFlags |= 1;
        }
        // A positive duration is stored as an absolute hitCount. For example, 750 at hitCount=100
        // expires after tick 850.
        fxTimer = i2;
        if (i2 > -1) {
            fxTimer += hitCount;
        }
    }

    /**
     * Bit 2 of dirtyFlags is set only when the stored value changes.
     */
    public static final void setHudState(int i) {
        if (i != barFill) {
            barFill = i;
            dirtyFlags |= 2;
        }
    }

    /**
     * Bit 4 of dirtyFlags is set only when the stored value changes.
     */
    public static final void setHudTimer(int i) {
        if (i != dashLevel) {
            dashLevel = i;
            dirtyFlags |= 4;
        }
    }

    /**
     * Bit 8 of dirtyFlags is set only when the stored value changes.
     */
    public static final void setHudBar(int i) {
        if (counterValue != i) {
            counterValue = i;
            dirtyFlags |= 8;
        }
    }

    // Resets the effect once its expiry time has passed.
    public static final void expireEffect(int step) {
        // The step argument is not used here, since expiry is judged against hitCount alone.
        if (fxTimer <= -1 || hitCount <= fxTimer) {
            return;
        }
        fxTimer = -1;
        setEffect(0, -1);
    }

    public static final void drawNumber(Graphics graphics, int value, int[] fontData, int anchorX, int anchorY, int anchor) {
        spriteFrames = fontData;
        glyphHeight = fontData[5];
        glyphAdvance = fontData[4];
        tempC = anchorX;
        tempD = anchorY;
        // Anchor bits 32 and 2 shift y up by a full or half glyph height. Bits 4 and 8 choose
        // left-to-right or right-to-left digit order.
        if ((anchor & 32) != 0) {
            tempD -= glyphHeight;
        } else if ((anchor & 2) != 0) {
            tempD -= glyphHeight >> 1;
        }
        int extraAnchor = 16;
        if ((anchor & 4) != 0) {
            extraAnchor = 20;
        } else if ((anchor & 8) != 0) {
            extraAnchor = 24;
        }
        drawNumberPart(graphics, value, extraAnchor);
        // spriteFrames is shared static state and is released after each call.
        spriteFrames = null;
    }

    // Draws the digits recursively, left to right for anchor 4 and right to left for anchor 8.
    private static void drawNumberPart(Graphics graphics, int value, int anchor) {
        int high = value / 10;
        int low = value - (high * 10);
        if ((anchor & 4) != 0 && high > 0) {
            drawNumberPart(graphics, high, 20);
            tempC += glyphAdvance;
        } else if ((anchor & 8) != 0) {
            tempC -= glyphAdvance;
        }
        drawSprite(graphics, spriteFrames, low, tempC, tempD);
        if ((anchor & 8) != 0 && high > 0) {
            drawNumberPart(graphics, high, 24);
        }
    }

}
