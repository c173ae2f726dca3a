package unnamed;

import com.ixvovio.game.GameMIDletMono2;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas for the game screen, with all state static and shared. processInput advances one frame
 * and drawScreen paints it. Both switch on gameState: 0 while ResourceLoader fills up, 2 while
 * frameCounter runs to 1024, and 3 during play.
 */
public final class GameCore extends Canvas implements CommandListener {
    public static boolean active = false;
    private Graphics canvasGraphics;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean needsRedraw;
    public static int redrawNeeded = 0;
    private static Random random = null;
    private static int[] counters;
    private static byte[][] bitmapData;
    private static DataInputStream dataInput;
    private static int[] cardCounts;
    public static boolean drawingOverlay;
    public static int scrollOffset;
    public static byte colorTheme;
    public static int bonusPoints2;
    public static int bubbleCount;
    public static short[] unitHealth;
    public static int score;
    public static byte gameEnded;
    public static int animTimer;
    public static byte phase2;
    public static int counter;
    public static int level;
    public static int menuY;
    public static final byte[] COL_OFFSETS;
    public static int pauseTicks;
    public static byte[][] boardRows;
    public static Thread worker;
    public static int cursorX3;
    public static int cursorY;
    public static final int[] keyMasks;
    public static int[][] optionValues;
    public static final byte[] indexMap;
    public static short coinsNeeded;
    public static byte difficulty;
    public static byte slotCount;
    public static byte actor;
    public static byte cursorX2;
    public static byte animFrame;
    public static byte previousMode;
    public static byte mode;
    public static boolean soundPlayed;
    public static int frameCounter;
    public static boolean playSound;
    public static boolean pendingSwitch;
    public static int gameState;
    public static int busy2;
    public static boolean moveLocked;
    public static boolean hideOverlay;
    public static byte screenState;
    public static boolean needsRedraw2;
    public static Object[] fallbackSprites;
    public static String[] messageArgs;
    public static int fontId;
    public static int fontActive;
    private static Command[] commands;
    public static int animationProgress;
    public static int[] cameraPos;
    public static boolean cameraAnimating;
    public static int cameraSpeed;
    public static int[][] cellTable;
    public static byte difficulty2;
    public static boolean hasSave;
    public static boolean[] flags;
    public static Displayable currentDisplayable;

    public static final void processInput(int elapsed, int pressed, int held) {
        // A pending switch is taken before anything else and skips the rest of the frame. The same
        // check at the end catches a switch raised during the frame.
        if (pendingSwitch) {
            pendingSwitch = false;
            InputController.changeState(11);
            return;
        }
        // Demo timing runs only in play (gameState 3, controller state 5). A timeMark below 0
        // means the clock has not started, and a demoDuration of 0 or less never expires.
        if (GameMIDletMono2.demoMode && gameState == 3 && InputController.state == 5) {
            if (GameMIDletMono2.timeMark < 0L) {
                GameMIDletMono2.timeMark = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - GameMIDletMono2.timeMark > GameMIDletMono2.demoDuration && GameMIDletMono2.demoDuration > 0L) {
                GameMIDletMono2.demoExpired = true;
                InputController.changeState(5);
                setScreen(2);
            }
        }
        int repaint = 1;
        int fire = (pressed & keyMasks[4]) != 0 ? 1 : 0;
        // busy2 counts milliseconds, and mode 6 resets it every 100 ms. drawScreen shows the
        // worker overlay only while its 1024 bit is clear.
        busy2 += elapsed;
        int prevAnim = animationProgress;
        advanceAnimation(elapsed);
        if (prevAnim != animationProgress) {
            redrawNeeded = 1;
        }
        switch (gameState) {
            case 0:
                // Until loading completes, each frame sleeps 100 ms instead of doing work.
                if (ResourceLoader.progress == ResourceLoader.delay) {
                    // The demo clock starts here only if timeMark is exactly -1.
                    if (GameMIDletMono2.demoMode && GameMIDletMono2.timeMark == -1L) {
                        GameMIDletMono2.timeMark = System.currentTimeMillis();
                    }
                    setScreen(3);
                    break;
                }

                try {
                    Thread.sleep(100L);
                } catch (Throwable ex) {
                }
                break;
            case 2:
                // frameCounter is progress from 0 to 1024. With a worker it closes a tenth of the
                // gap to 1024 each frame, then gains 512 while still below. Without a worker it
                // jumps to 1024 and finishes at once. Starting from 0 it runs 102, 614, 655, 1167,
                // then 1153, which finishes.
                frameCounter = worker != null ? frameCounter + (1024 - frameCounter) / 10 : 1024;
                if (frameCounter < 1024) {
                    if (playSound) {
                        // This runs only in frames below 1024, and only once, since playSound is
                        // cleared.
                        deleteRecordStore("s");
                        deleteRecordStore("st");
                        playSound = false;
                    }
                } else if (frameCounter >= 1024) {
                    if (!soundPlayed) {
                        saveStatus(false);
                    }

                    // The frame leaves this state, so repaint is turned off. A demo whose time ran
                    // out goes to state 107 instead of 6.
                    setScreen(-1);
                    InputController.changeState(GameMIDletMono2.demoMode && GameMIDletMono2.demoExpired ? 107 : 6);
                    repaint = 0;
                }

                if (frameCounter < 1024) {
                    frameCounter += 512;

                    try {
                        Thread.sleep(250L);
                    } catch (Throwable ex) {
                    }
                }
                break;
            case 3:
                // Mode 7 is a selection shown over previousMode, and it returns there when
                // handleSelection gives 1. hasSave is cleared every frame while it is open.
                if (mode == 7) {
                    hasSave = false;
                    if (handleSelection(elapsed, pressed, held) == 1) {
                        mode = previousMode;
                    }
                } else if (difficulty == 0) {
                    showMessage(formatText(74, messageArgs), Integer.MAX_VALUE, 14286848, fontId, true);
                    difficulty = -1;
                } else {
                    removeUnit(elapsed);
                    // While difficulty2 is positive only the end screen takes keys. When
                    // processKeys brings it to 0, the actor enters its cell in the same frame.
                    if (difficulty2 > 0) {
                        processKeys(elapsed, pressed, held);
                        if (difficulty2 == 0) {
                            enterCell(actor);
                        }
                    } else {
                        byte cellIdx;
                        if (mode == 1) {
                            if (!cameraAnimating) {
                                changePhase((byte) 0);
                                if (difficulty > -1) {
                                    difficulty = 0;
                                    cellIdx = 0;

                                    while (true) {
                                        byte cellCur = cellIdx;
                                        if (cellIdx >= slotCount) {
                                            break;
                                        }

                                        if (getUnitField(cellCur, 0) == 0 && getUnitField(cellCur, 1) != 2) {
                                            ++difficulty;
                                        }

                                        cellIdx = (byte) (cellCur + 1);
                                    }
                                }

                                if (getUnitField(actor, 1) == 3) {
                                    // messageArgs is one buffer shared by every message. Each
                                    // caller fills the slots it needs and sets them back to null
                                    // after formatting. Here all three slots hold the actor's
                                    // name, string 308 plus field 26.
                                    String[] msgsA = messageArgs;
                                    String[] msgsB = messageArgs;
                                    String[] msgsC = messageArgs;
                                    String text = getString(308 + getUnitField(actor, 26));
                                    msgsC[2] = text;
                                    msgsB[1] = text;
                                    msgsA[0] = text;
                                    showMessage(formatText(73, messageArgs), Integer.MAX_VALUE, 14286848, fontId, true);
                                    String[] sts = messageArgs;
                                    String[] sts2 = messageArgs;
                                    messageArgs[2] = null;
                                    sts2[1] = null;
                                    sts[0] = null;
                                    deleteRecordStore("s");
                                    selectItem(131089, 0);
                                } else if (getUnitField(actor, 0) == 0 && difficulty > 1) {
                                    messageArgs[0] = getString(308 + getUnitField(actor, 26));
                                    showMessage(formatText(76, messageArgs), Integer.MAX_VALUE, 14286848, fontId, true);
                                    messageArgs[0] = null;
                                    if (getUnitField(actor, 1) != 1) {
                                        selectItem(131087, 0);
                                    }
                                }
                            } else {
                                removeUnit(elapsed);
                            }
                        } else {
                            int step;
                            if (mode == 3) {
                                changePhase((byte) 4);
                            } else if (mode == 4) {
                                if (!cameraAnimating) {
                                    changePhase((byte) 0);
                                } else {
                                    removeUnit(elapsed);
                                }
                            } else if (mode == 5) {
                                if (updateSelectionMenu(elapsed, pressed, held) == 1002) {
                                    setUnitField(actor, 19, calculateDamage(actor, actor, false));
                                    setSelection(4, -1);
                                    changePhase((byte) 0);
                                }
                            } else if (mode == 6) {
                                // The same 0x400 bit that opens this view from screenState 1 also
                                // closes it.
                                if ((pressed & 0x800400) != 0) {
                                    changePhase((byte) 1);
                                } else {
                                    // cameraSpeed is per second in 1/1024 units, the same scale as
                                    // cameraPos, and the >> 10 below turns the step into whole
                                    // units. With elapsed 40 and cameraSpeed 102400, step is 4096
                                    // and the camera moves 4.
                                    step = elapsed * cameraSpeed / 1000;
                                    int dir = 0;
                                    int dirTemp;
                                    if (((pressed | held) & keyMasks[0]) != 0) {
                                        dirTemp = -1;
                                        dir = dirTemp;
                                    } else if (((pressed | held) & keyMasks[1]) != 0) {
                                        dirTemp = 1;
                                        dir = dirTemp;
                                    }

                                    int camX = cameraPos[2] >> 10;
                                    int camY = cameraPos[3] >> 10;
                                    int moved = 0;
                                    int horizontal = 0;
                                    // Keys 0 and 1 move camY and win over keys 2 and 3, which are
                                    // read only when neither is down, so the camera moves on one
                                    // axis per frame.
                                    if (dir != 0) {
                                        moved = 1;
                                        if ((camY += step * dir >> 10) > 104) {
                                            camY = 104;
                                        }

                                        if (camY < -104) {
                                            camY = -104;
                                        }
                                    } else {
                                        int dirV = 0;
                                        int signV;
                                        if (((pressed | held) & keyMasks[2]) != 0) {
                                            signV = -1;
                                            dirV = signV;
                                        } else if (((pressed | held) & keyMasks[3]) != 0) {
                                            signV = 1;
                                            dirV = signV;
                                        }

                                        if (dirV != 0) {
                                            horizontal = 1;
                                            moved = 1;
                                            if ((camX += step * dirV >> 10) > 208) {
                                                camX = 208;
                                            }

                                            if (camX < -208) {
                                                camX = -208;
                                            }
                                        }
                                    }

                                    if (moved != 0) {
                                        int absX = camX;
                                        if (camX < 0) {
                                            absX = -absX;
                                        }

                                        int absY = camY;
                                        if (camY < 0) {
                                            absY = -absY;
                                        }

                                        // keep the camera inside the diamond-shaped board area
                                        if ((absY << 1) + absX > 208) {
                                            // The allowed area is 2 * |camY| + |camX| <= 208. The
                                            // axis that was not moved is pulled back, so the moved
                                            // axis keeps its new value. With camX 150 and camY 40
                                            // (80 + 150 = 230), a horizontal move sets camY to
                                            // (208 - 150) >> 1 = 29, and a vertical move sets camX
                                            // to 208 - 80 = 128.
                                            int limit;
                                            if (horizontal != 0) {
                                                limit = 208 - absX >> 1;
                                                if (camY < 0) {
                                                    limit = -limit;
                                                }

                                                camY = limit;
                                            } else {
                                                limit = 208 - (absY << 1);
                                                if (camX < 0) {
                                                    limit = -limit;
                                                }

                                                camX = limit;
                                            }
                                        }

                                        resetCamera(camX, camY);
                                    }

                                    // busy2 collects elapsed milliseconds, and each time it passes
                                    // 100 animFrame advances. animFrame runs from 0 to 2 * (row
                                    // length - 1) of cellTable, and drawScreen mirrors the upper
                                    // half. With rows of 4 colours the shown frames are 0, 1, 2,
                                    // 3, 2, 1, 0.
                                    if (busy2 > 100) {
                                        busy2 = 0;
                                        ++animFrame;
                                        if (animFrame > cellTable[0].length - 1 << 1) {
                                            animFrame = 0;

                                            // After each full colour cycle the highlight moves on
                                            // to the next slot whose field 1 is not 2. At least
                                            // one such slot must exist or this loop does not end.
                                            do {
                                                cursorX2 = (byte) ((cursorX2 + 1) % slotCount);
                                            } while (getUnitField(cursorX2, 1) == 2);
                                        }
                                    }
                                }
                            } else if (getUnitField(actor, 1) == 3) {
                                playSound = true;
                                setScreen(2);
                                deleteRecordStore("s");
                            } else if ((pressed & 1024) != 0 && screenState == 1) {
                                changePhase((byte) 6);
                                needsRedraw2 = true;
                            } else {
                                byte result;
                                // Fire held or pressed lets a result of 4 be stepped up to four
                                // times in one frame. Once fire has produced a 4, moveLocked keeps
                                // the repeat on in later frames until result 5 clears it.
                                int repeat = (held & keyMasks[4]) == 0 && fire == 0 ? 0 : 1;
                                int reselect = 0;
                                if ((result = chooseAction(actor, elapsed, pressed, held)) == 4 && mode != 7) {
                                    if (repeat != 0) {
                                        moveLocked = true;
                                    }

                                    if (moveLocked) {
                                        repeat = 1;
                                    }
                                }

                                if (repeat != 0 && result == 4 && mode != 7) {
                                    result = chooseAction(actor, elapsed, pressed, held);
                                }

                                if (repeat != 0 && result == 4 && mode != 7) {
                                    result = chooseAction(actor, elapsed, pressed, held);
                                }

                                if (repeat != 0 && result == 4 && mode != 7) {
                                    result = chooseAction(actor, elapsed, pressed, held);
                                }

                                String text;
                                // results that break out of this block keep the turn with the current player
                                keepTurn: {
                                    // Results 7, 10 and 11 leave the switch normally and reach the
                                    // hand-over below; every other result jumps past it. Result 7
                                    // hands over without the turn message.
                                    switch (result) {
                                        case 0:
                                            applyRewardAction(actor);
                                            break keepTurn;
                                        case 3:
                                            changePhase((byte) 2);
                                            break keepTurn;
                                        case 5:
                                            moveLocked = false;
                                            applyActionEffect(actor);
                                            break keepTurn;
                                        case 6:
                                            byte unit = (byte) getUnitField(actor, 3);
                                            messageArgs[0] = getString(308 + getUnitField(actor, 26));
                                            messageArgs[1] = getString(356 + unit);
                                            text = formatText(65, messageArgs);
                                            String[] args = messageArgs;
                                            messageArgs[1] = null;
                                            args[0] = null;
                                            // OR with -128 sets bit 7 of field 27, and as an int
                                            // every bit above it too; the lower bits are kept.
                                            // step is only a temporary here.
                                            step = getUnitField(actor, 27) | -128;
                                            setUnitField(actor, 27, step);
                                            if (optionValues[0][indexMap[0]] == 1) {
                                                text = text + "\n\n" + getString(66);
                                                flipCell(unit);
                                                showResultMessage();
                                            }

                                            showMessage(text, 10000, 14286848, fontId, true);
                                            enterCell(actor);
                                            System.out.println("This area is being called");
                                            break keepTurn;
                                        case 7:
                                            break;
                                        case 8:
                                            setUnitState(actor, (byte) 0);
                                            addUnitScore((int) actor, (short) -50);
                                            applyEffect(-50, false, 0);
                                            showMessage(getString(79), 10000, 14286848, fontId, true);
                                            enterCell(actor);
                                            break keepTurn;
                                        case 9:
                                            setUnitState(actor, (byte) 0);
                                            byte side;
                                            // Field 24 is checked before field 25, so only one
                                            // card goes back per result. The field is set to -1
                                            // before the push so the same card is not returned
                                            // twice.
                                            if ((cellIdx = (byte) getUnitField(actor, 24)) > -1) {
                                                setUnitField(actor, 24, -1);
                                                side = 0;
                                                pushDeckCard(side, cellIdx);
                                            } else if ((cellIdx = (byte) getUnitField(actor, 25)) > -1) {
                                                setUnitField(actor, 25, -1);
                                                side = 1;
                                                pushDeckCard(side, cellIdx);
                                            }

                                            showMessage(getString(80), 10000, 14286848, fontId, true);
                                            enterCell(actor);
                                            break keepTurn;
                                        // Both results put the actor in state 2 and recount
                                        // difficulty. Result 10 hands every one of the 40 cells
                                        // the actor owns to the owner of the cell in field 3.
                                        // Result 11 passes -1, leaving those cells unowned and,
                                        // when option 0 is 1, flipped.
                                        case 10:
                                        case 11:
                                            setUnitState(actor, (byte) 2);
                                            if (difficulty > -1) {
                                                difficulty = 0;
                                                cellIdx = 0;

                                                while (true) {
                                                    byte cellCur = cellIdx;
                                                    if (cellIdx >= slotCount) {
                                                        break;
                                                    }

                                                    if (getUnitField(cellCur, 0) == 0 && getUnitField(cellCur, 1) != 2) {
                                                        ++difficulty;
                                                    }

                                                    cellIdx = (byte) (cellCur + 1);
                                                }
                                            }

                                            byte target = (byte) getUnitField(actor, 3);
                                            byte assign = -1;
                                            if (result == 10) {
                                                assign = (byte) getUnitValue(target, 2);
                                            }

                                            cellIdx = 0;

                                            while (true) {
                                                byte cur = cellIdx;
                                                if (cellIdx >= 40) {
                                                    break;
                                                }

                                                // Cells of kind 5 are lowered by changeLevel before
                                                // they change owner.
                                                if (getUnitValue(cur, 2) == actor) {
                                                    if (getCellKind(cur) == 5) {
                                                        changeLevel(cur, 0, -1);
                                                    }

                                                    assignCell(cur, assign);
                                                    if (assign < 0 && optionValues[0][indexMap[0]] == 1) {
                                                        flipCell(cur);
                                                    }
                                                }

                                                cellIdx = (byte) (cur + 1);
                                            }

                                            // Field 17 is always taken from the actor, but it is
                                            // added to a unit only when one receives the cells.
                                            short transferred = (short) getUnitField(actor, 17);
                                            if (assign > -1) {
                                                addUnitScore((int) assign, transferred);
                                            }

                                            addUnitScore((int) actor, (short) -transferred);
                                            byte lastFree = -1;
                                            // reselect stays 1 only when at most one slot still
                                            // has field 1 other than 2. The hand-over then
                                            // rebuilds the menu and puts that unit in state 3
                                            // instead of checking difficulty2.
                                            reselect = 1;
                                            cellIdx = 0;

                                            while (true) {
                                                byte cur = cellIdx;
                                                if (cellIdx >= slotCount) {
                                                    break;
                                                }

                                                getUnitField(cur, 0);
                                                if (getUnitField(cur, 1) != 2) {
                                                    if (lastFree > -1) {
                                                        reselect = 0;
                                                    }

                                                    lastFree = cur;
                                                }

                                                cellIdx = (byte) (cur + 1);
                                            }
                                            break;
                                        case 12:
                                            changePhase((byte) 5);
                                            setSelection(4, 8);
                                            animTimer = -1;
                                            activateCell(actor);
                                            gameEnded = 1;
                                            showMessage(getString(308 + getUnitField(actor, 26)) + getString(535), 10000, 14286848, fontId, true);
                                            break keepTurn;
                                        case 13:
                                            try {
                                                Thread.sleep(200L);
                                            } catch (Throwable ex) {
                                            }

                                            redrawNeeded = 1;
                                            break keepTurn;
                                        default:
                                            break keepTurn;
                                    }

                                    // pass the turn to the next player still in the game
                                    byte prevActor = actor;
                                    // prevActor keeps the player whose turn just ended, so the
                                    // message names that player and not the next one.
                                    endTurn(actor);

                                    // Slots are tried in order, wrapping at slotCount and skipping
                                    // any whose field 1 is 2; the current actor can be picked
                                    // again. At least one slot with field 1 other than 2 must
                                    // exist, or this loop never ends.
                                    while (true) {
                                        actor = (byte) ((actor + 1) % slotCount);
                                        if (getUnitField(actor, 1) != 2) {
                                            beginTurn(actor);
                                            if (reselect != 0) {
                                                buildMenu();
                                                setUnitState(actor, (byte) 3);
                                            } else if (difficulty2 > 0) {
                                                showResultMessage();
                                            }

                                            isTurnOver();
                                            changePhase((byte) 1);
                                            if (result != 7) {
                                                messageArgs[0] = getString(308 + getUnitField(prevActor, 26));
                                                showMessage(formatText(72, messageArgs), 10000, 14286848, fontId, true);
                                                messageArgs[0] = null;
                                                selectItem(131084, 0);
                                            }
                                            break;
                                        }
                                    }
                                }

                                // Mode 0, or mode 7 opened over mode 0, recentres the camera on
                                // cursorX3 and cursorY after computeBlend.
                                if (mode == 0 || mode == 7 && previousMode == 0) {
                                    computeBlend(actor, false);
                                    resetCamera(cursorX3, cursorY);
                                }
                            }
                        }
                    }
                }

                // Falls into default, which only breaks.
                repaint = 1;
            default:
                break;
        }

        needsRedraw = true;
        // A switch requested while this frame ran is taken now and not left for the next frame.
        if (pendingSwitch) {
            pendingSwitch = false;
            InputController.changeState(11);
        }

        if (repaint != 0) {
            InputController.refresh();
        }

    }

    /**
     * Mode 7 draws as the board of previousMode with the HUD on top. mode is switched to
     * previousMode for the board and set back to 7 before drawHud, so it is 7 again on return.
     */
    public static void drawScreen(Graphics graphics) {
        int width = screenWidth;
        int height = screenHeight;
        hideOverlay = mode == 7;
        if (hideOverlay) {
            mode = previousMode;
        }

        switch (gameState) {
            case 0:
            case 2:
                graphics.setColor(0);
                graphics.fillRect(0, 0, width, height);
                // The bar is 7/8 of the width and 1/32 of the height, but at least 5 px tall. On a
                // 240 x 320 screen it is 210 x 10 at (15, 160), with the label 3 px below it.
                // Anchor 17 is Graphics.HCENTER | Graphics.TOP.
                int barW = width * 7 >> 3;
                int barH;
                if ((barH = height >> 5) < 5) {
                    barH = 5;
                }

                int progress = frameCounter;
                if (gameState == 0) {
                    // Loading progress is scaled to the same 0 to 1024 range as frameCounter, so 3
                    // of 4 gives 768. ResourceLoader.delay must not be 0.
                    progress = (ResourceLoader.progress << 10) / ResourceLoader.delay;
                }

                fillBar(graphics, progress, width - barW >> 1, height >> 1, barW, barH, -10520610, -6888479);
                drawLabel(fontId);
                drawString(getString(474), width >> 1, (height >> 1) + barH + 3, 17);
                break;
            case 3:
                if (difficulty2 > 0) {
                    drawEndScreen(graphics);
                } else if (mode == 5) {
                    drawSelectionMenu(graphics);
                } else {
                    byte[] row = boardRows[actor];
                    if (getUnitField(actor, 1) != 3 && (row[0] == 0 || (row[27] & 32) != 0) && mode == 0 && row[3] == row[4] && row[5] == 0) {
                        drawEffects(graphics);
                    } else {
                        drawCells(graphics);
                    }

                    if (mode == 6) {
                        // player panels sit in the four screen corners
                        int cellW = 0;
                        int cellH = 0;
                        for (byte slot = 0; slot < slotCount; ++slot) {
                            Image image = getImage(56 + getUnitField(slot, 26), 0);
                            int imgW = image.getWidth();
                            int imgH = image.getHeight();
                            if (cellW < imgW) {
                                cellW = imgW;
                            }

                            if (cellH < imgH) {
                                cellH = imgH;
                            }
                        }

                        // Bit 0 of the slot puts its panel on the right and bit 1 at the bottom:
                        // slot 0 is top-left, 1 top-right, 2 bottom-left and 3 bottom-right. Each
                        // panel takes cellW + 6 by cellH + 6 px.
                        for (byte slot = 0; slot < slotCount; ++slot) {
                            int x = 0;
                            int y = 0;
                            if ((slot & 1) != 0) {
                                x = screenWidth - cellW - 6;
                            }

                            if ((slot & 2) != 0) {
                                y = screenHeight - cellH - 6;
                            }

                            // The two rectangles are each one pixel shorter on one axis, so the
                            // four corner pixels stay unset and the outline has cut corners.
                            graphics.setColor(16777215);
                            graphics.drawRect(x, y + 1, cellW + 5, cellH + 3);
                            graphics.drawRect(x + 1, y, cellW + 3, cellH + 5);
                            // The highlighted slot takes its colour from animFrame, mirrored past
                            // the last index. A slot with field 1 of 2 is always drawn dark grey
                            // (0x1F1F1F).
                            int color = cellTable[slot][0];
                            if (cursorX2 == slot) {
                                int frame;
                                if ((frame = animFrame) > cellTable[0].length - 1) {
                                    frame = (cellTable[0].length - 1 << 1) - frame;
                                }

                                color = cellTable[slot][frame];
                            }

                            if (getUnitField(slot, 1) == 2) {
                                color = 2039583;
                            }

                            graphics.setColor(color);
                            graphics.fillRect(x + 2, y + 2, cellW + 2, cellH + 2);
                            graphics.drawImage(getImage(56 + getUnitField(slot, 26), 0), x + 3 + (cellW >> 1), y + 3 + (cellH >> 1), 3);
                        }

                        // The arrow size is a sixteenth of the shorter side, made even, then
                        // capped to half the gap left between the corner panels on each axis. A
                        // 240 x 320 screen with 40 px portraits gives 14.
                        int shortSide;
                        if ((shortSide = screenWidth) > screenHeight) {
                            shortSide = screenHeight;
                        }

                        int arrow;
                        if ((arrow = shortSide >> 4 & ~1) > (screenWidth - (cellW + 6 << 1) >> 1 & ~1)) {
                            arrow = screenWidth - (cellW + 6 << 1) >> 1 & ~1;
                        }

                        if (arrow > (screenHeight - (cellH + 6 << 1) >> 1 & ~1)) {
                            arrow = screenHeight - (cellH + 6 << 1) >> 1 & ~1;
                        }

                        graphics.setColor(16770560);
                        // During the first half of the animFrame cycle the arrows shift inward by
                        // a quarter of their size, 3 px for size 14, so they bounce in step with
                        // the highlight.
                        int bounce = 0;
                        if (animFrame < cellTable[0].length) {
                            bounce = arrow >> 2;
                        }

                        // Four arrows sit at the middle of the screen edges, each with its tip
                        // toward its edge: up, down, left and right.
                        fillVerticalTrapezoid(graphics, (screenWidth >> 1) - 1, screenWidth >> 1, 0 + bounce,
                                (screenWidth >> 1) - (arrow - 1) - 1, (screenWidth >> 1) + (arrow - 1), arrow - 1 + bounce);
                        fillVerticalTrapezoid(graphics, (screenWidth >> 1) - (arrow - 1) - 1, (screenWidth >> 1) + (arrow - 1),
                                screenHeight - arrow - bounce, (screenWidth >> 1) - 1, screenWidth >> 1, screenHeight - 1 - bounce);
                        fillHorizontalTrapezoid(graphics, (screenHeight >> 1) - 1, screenHeight >> 1, 0 + bounce,
                                (screenHeight >> 1) - (arrow - 1) - 1, (screenHeight >> 1) + (arrow - 1), arrow - 1 + bounce);
                        fillHorizontalTrapezoid(graphics, (screenHeight >> 1) - (arrow - 1) - 1, (screenHeight >> 1) + (arrow - 1),
                                screenWidth - arrow - bounce, (screenHeight >> 1) - 1, screenHeight >> 1, screenWidth - 1 - bounce);
                    }
                    break;
                }
        }

        // The worker overlay blinks with bit 1024 of busy2. drawingOverlay is true only while
        // paintList draws it.
        if (worker != null && ResourceLoader.mode == 4 && gameState == 3 && (busy2 & 1024) == 0) {
            drawFrame((byte[]) (byte[]) fallbackSprites[0], 18, graphics, 14286848, 0, 0);
            drawingOverlay = true;
            paintList(fallbackSprites, graphics, 0, 0);
            drawingOverlay = false;
        }

        if (hideOverlay) {
            mode = 7;
            drawHud(graphics);
        }

        hideOverlay = false;
    }


}
