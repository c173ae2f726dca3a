package com.ixvovio.game;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;
import unnamed.CardPile;

public class GameMIDletHOYLE extends MIDlet implements CommandListener, Runnable
{
    public static boolean running;
    public static int keyCode;
    public static boolean cheatsEnabled = false;
    public static int frameRate = 100;
    public static int frameDelay = 1000 / GameMIDletHOYLE.frameRate;
    public static boolean animating = false;
    public static boolean muteAudio;
    public static int animCounter;
    public static String labelText;
    public static String titleText;
    public static String messageText;
    public static boolean gameOver;
    public static GameMIDletHOYLE instance;
    public static String helpText;
    public static int lastX;
    public static int lastY;
    public static Command cmdBack;
    public static Command cmdNew;
    public static Command cmdMenu;
    public static Command cmdExit;
    public static int difficulty = 1;
    public static int theme;
    public static boolean soundEnabled = true;
    public static boolean autoFinishEnabled = false;
    public static final String[] labels;
    public static final int[] scoreTable;
    public static int bonusPoints;
    public static int dealCount;
    public static int drawCount;
    public static int highScore;
    public static boolean helpShown;
    public static boolean cardShadows;
    public static boolean soundOn;
    public static long startTime;
    public static int gamesPlayed;
    public static int[] columnY;
    public static int[] columnAnchor;
    public static byte[] byteTable;
    public static int cardStyle;
    public static CardPile selectedPile;
    public static int autoMode;
    public static int selectedCell;
    public static int boardX;
    public static int boardY;
    public static int dragSource;
    public static int extraStack;
    public static boolean autoOrganize;
    public static int idleCount;
    public static int maxVisible;
    public static int itemCount;
    public static boolean infoShown;
    public static CardPile[] allPiles;
    public static int screenId;
    public static int menuSelected;
    public static String statusText;
    public static String[] helpLines;
    public static int textCount;
    public static int visibleRows;
    public static int dailyBonus;
    public static int objectCount;
    public static CardPile[] entityPool;
    public static int boardWidth;
    public static int boardHeight;
    public static int bonusTotal;
    public static CardPile[] cardPool;
    public static CardPile[] foundationPiles;
    public static CardPile stockPile;
    public static CardPile wastePile;
    public static CardPile dragPile;
    public static int columnCount;
    public static int foundationCount;
    public static int animMask;
    public static int actionPhase;
    public static CardPile dragEntity;
    public static CardPile cursorPile;
    public static CardPile lastPile;
    public static boolean autoRunning;
    public static boolean autoPlayActive;
    public static int currentScene;

    /**
     * Finds the next selectable pile from the given one on a boardWidth x boardHeight grid held
     * row by row in entityPool. Only the low four bits of i pick the direction. Returns null if
     * the pile is not on the grid, if the direction is not 1, 2, 4 or 8, or if nothing selectable
     * turns up.
     */
    public static final CardPile findHoverTarget(CardPile pile, int i)
    {
        try
        {
            int j = -1;
            for (int k = 0; k < boardWidth * boardHeight; k++)
            {
                if (entityPool[k] == pile)
                {
                    j = k;
                    break;
                }
            }

            if (j == -1)
            {
                return null;
            }
            // Turns the flat index back into a column and row. For example, with boardWidth 7,
            // index 9 is column 2 of row 1.
            int l = j % boardWidth;
            int i1 = j / boardWidth;
            int j1 = l;
            int k1 = i1;
            // bonusTotal keeps the row being moved along between calls. A value of -1 means it is
            // unset, so it starts at the current row.
            if (bonusTotal == -1)
            {
                bonusTotal = k1;
            }
            CardPile cardpile = null;
            int direction;
            switch (direction = i & 0xf)
            {
                // up
                case 1:
                    break;

                // down
                case 2:
                    // Stepping down two rows here, with the common step back of one row below,
                    // moves one row down in all. The up case skips this step, so the common step
                    // moves one row up.
                    k1 = (k1 + 2) % boardHeight;
                    break;

                // left / right: step through the columns, moving on to the next row after a full turn
                case 4:
                case 8:
                {
                    // The column only advances when the scan comes back to the remembered row.
                    // Every row of a column is tried before the next column. The loop stops after
                    // a full lap back to the start cell, which takes at most boardWidth *
                    // boardHeight steps.
                    int row = bonusTotal;
                    do
                    {
                        if (row == bonusTotal)
                        {
                            if (direction == 4)
                            {
                                // Adding boardWidth - 1 and then taking the remainder moves one
                                // column left without going negative.
                                j1 += boardWidth - 1;
                            }
                            else
                            {
                                j1++;
                            }
                            j1 %= boardWidth;
                        }
                        CardPile cardpile1;
                        if (isSelectable(cardpile1 = entityPool[row * boardWidth + j1]))
                        {
                            return cardpile1;
                        }
                        row = (row + 1) % boardHeight;
                    } while (j1 != l || row != i1);
                    return cardpile;
                }

                default:
                    return cardpile;
            }
            // Adding boardHeight before the remainder keeps the row in range when k1 is 0. For
            // example, with boardHeight 2, row 0 wraps to row 1.
            int l1 = (k1 + boardHeight - 1) % boardHeight;
            // search the target row outwards from the current column
            for (int j3 = 0; j3 < boardWidth * 2 - 1; j3++)
            {
                int i4;
                if (j3 % 2 == 0)
                {
                    i4 = l - j3 / 2;
                }
                else
                {
                    i4 = l + j3 / 2 + 1;
                }
                CardPile cardpile2;
                if (i4 >= 0 && i4 < boardWidth && isSelectable(cardpile2 = entityPool[l1 * boardWidth + i4]))
                {
                    cardpile = cardpile2;
                    break;
                }
            }

            // The target row is remembered even when nothing selectable is found in it.
            bonusTotal = l1;
            return cardpile;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static final void toggleHelp()
    {
        helpShown = !helpShown;
        if (helpShown)
        {
            notifyEvent(0x20005);
            return;
        }
        stopSound();
    }

    /**
     * When autoPlayActive is set, the board is forced into a finished state: the tableau and the
     * drag pile are emptied, and each suit is put onto its own foundation as 13 cards. After that,
     * every pile's visibleCount is made to match its cardCount, repainting only the cards that
     * changed.
     */
    public static final void layoutPiles2()
    {
        if (GameMIDletHOYLE.autoPlayActive)
        {
            for (int i = 0; i < columnCount; i++)
            {
                cardPool[i].repaintFrom(0);
                CardPile cardpile = cardPool[i];
                cardPool[i].cardCount = 0;
                cardpile.visibleCount = 0;
            }

            for (int j = 0; j < foundationCount; j++)
            {
                foundationPiles[j].repaintFrom(0);
            }

            // There are four suits. A suit goes onto the foundation whose bottom card is already
            // that suit, and otherwise onto the last empty foundation found. This relies on always
            // having a pile to pick: if there is neither a match nor an empty foundation, k1 stays
            // -1 and the array index fails.
            for (int k = 0; k < 4; k++)
            {
                int j1 = -1;
                int k1 = -1;
                for (int l1 = 0; l1 < foundationCount; l1++)
                {
                    if (foundationPiles[l1].cardCount == 0)
                    {
                        j1 = l1;
                        continue;
                    }
                    if (suitOf(foundationPiles[l1].cards[0]) == k)
                    {
                        k1 = l1;
                    }
                }

                if (k1 == -1)
                {
                    k1 = j1;
                }
                CardPile cardpile1;
                (cardpile1 = foundationPiles[k1]).repaintFrom(0);
                cardpile1.cardCount = 13;
                cardpile1.visibleCount = 13;
                // The ranks wrap around 13 starting from selectedCell, which is taken as 0 if it
                // is negative. For example, a start of 11 gives the ranks 11, 12, 0, 1 and so on.
                int i2 = Math.max(0, selectedCell);
                for (int j2 = 0; j2 < 13; j2++)
                {
                    cardpile1.cards[j2] = makeCard(k, i2);
                    i2 = (i2 + 1) % 13;
                }

                cardpile1.setAnchor(-1);
                cardpile1.repaintFrom(0);
            }

            CardPile cardpile2;
            (cardpile2 = dragPile).visibleCount = 0;
            cardpile2.cardCount = 0;
            animMask = 0;
            actionPhase = 0;
            requestMove(false);
        }
        for (int l = 0; l < objectCount; l++)
        {
            CardPile cardpile3;
            if ((cardpile3 = allPiles[l]).visibleCount == cardpile3.cardCount)
            {
                continue;
            }
            // If the pile grew, repainting starts from the first new card. If it shrank,
            // repainting starts from the new end.
            if (cardpile3.visibleCount < cardpile3.cardCount)
            {
                int i1 = cardpile3.visibleCount;
                cardpile3.visibleCount = cardpile3.cardCount;
                cardpile3.repaintFrom(i1);
                continue;
            }
            cardpile3.repaintFrom(cardpile3.cardCount);
            cardpile3.visibleCount = cardpile3.cardCount;
        }

        if (GameMIDletHOYLE.autoRunning)
        {
            // The help flag is switched off while the queued animations run to completion, and is
            // put back afterwards.
            boolean flag = helpShown;
            helpShown = false;
            while (animMask != 0 || actionPhase != 0)
            {
                processActions();
            }
            helpShown = flag;
        }
    }

    public static final String formatText(int i)
    {
        String s;
        int j;
        // The search for "%G" is done on an upper-cased copy, so "%g" also matches. Only the first
        // place it appears is replaced.
        if ((j = (s = getString(i)).toUpperCase().indexOf("%G")) != -1)
        {
            // cardStyle picks a character from this string, so it must be in the range 0 to 5. Any
            // other value throws an exception.
            s = s.substring(0, j) + getString("\004\005\006\007\b\t".charAt(cardStyle)) + s.substring(j + 2);
        }
        return s;
    }

    public static final void autoFinish()
    {
        try
        {
            // Any exception thrown here is swallowed.
            if (currentScene == 5 && screenId == 0)
            {
                if (animMask == 0)
                {
                    saveGame();
                }
                layoutPiles2();
                pushScreen(5);
            }
        }
        catch (Exception exception)
        {
        }
    }

    public static final void drawTopRow()
    {
        // i is the number of cards dealt face down to each column. It depends on option bit 0x200.
        // The stock slot then holds 52 minus (i + 1) * 7 cards. For example, with i = 2 that is 52
        // - 21 = 31.
        int i = !hasOption(0x200) ? 2 : 3;
        int j = GameScreen.screenWidth / 7;
        int k = 0;
        // Each tableau column takes the height left below the 44-pixel top row and above a
        // 15-pixel bottom margin.
        int l = GameScreen.screenHeight - 15 - 44;
        for (int i1 = 0; i1 < 7; i1++)
        {
            defineSlot(k, j * i1 + 1, 44, j, l, 1, 52, i1);
        }

        defineSlot(2, 10, 3, j + 1, 44, 4, 52 - (i + 1) * 7, -1);
    }

    public static final void drawTableau()
    {
        if (hasOption(256))
        {
            prepareDeck();
        }
        int i;
        if (!hasOption(0x200))
        {
            i = 2;
        }
        else
        {
            i = 3;
        }
        for (int j = 0; j < 7; j++)
        {
            // Each of the seven columns gets i cards dealt face down and then one card face up.
            // The rest of the deck goes to the stock.
            dealCards(cardPool[j], i, false);
            dealCards(cardPool[j], 1, true);
        }

        dealCards(stockPile, -1, false);
        setSelectedPile(cardPool[0]);
    }

    /**
     * While a drag is held, left and right move the drop target, bit 0x20000 drops onto the first
     * legal column, and fire either drops, cancels, or ends the drag. With no drag, the keys move
     * the selection within a pile or between piles, or draw from the stock.
     */
    public static final void handleGameInput(int i)
    {
        markReady();
        if (hasSelection())
        {
            Object obj = null;
            if ((i & 4) != 0)
            {
                setTargetPile(findTargetPile(-1, false, true));
                return;
            }
            if ((i & 8) != 0)
            {
                setTargetPile(findTargetPile(1, false, true));
                return;
            }
            CardPile cardpile3;
            // A drop onto the first legal pile only happens when one exists. Otherwise the input
            // falls through to the later checks.
            if ((i & 0x20000) != 0 && (cardpile3 = findMatchingPile(dragPile, 0)) != null)
            {
                setTargetPile(cardpile3);
                requestReturn(true);
                markAction(false);
                return;
            }
            if ((i & 0x10) != 0)
            {
                if (cursorPile == dragEntity)
                {
                    requestReturn(false);
                    return;
                }
                if (canPlaceAt(dragPile, 0, cursorPile))
                {
                    requestReturn(true);
                    markAction(false);
                    return;
                }
                endDrag();
                return;
            }
        } else
        {
            if ((i & 0x10000) != 0)
            {
                drawFromStock();
                return;
            }
            if (GameMIDletHOYLE.selectedPile == stockPile)
            {
                if ((i & 3) != 0)
                {
                    setSelectedPile(findFirstPile(0, true));
                    return;
                }
                if ((i & 0x10) != 0)
                {
                    drawFromStock();
                    return;
                }
            } else
            {
                if ((i & 0x1000) != 0)
                {
                    CardPile cardpile4;
                    int j1 = findRunBase((cardpile4 = GameMIDletHOYLE.selectedPile));
                    if (cardpile4.selectedStart != j1)
                    {
                        cardpile4.setSelected(j1);
                    }
                    highlightSelected();
                    return;
                }
                if ((i & 1) != 0)
                {
                    CardPile cardpile5;
                    int k1 = findRunBase((cardpile5 = GameMIDletHOYLE.selectedPile));
                    // Up first widens the selection to the base of the run. Only once the
                    // selection is already at the base does it move focus back, or over to the
                    // stock.
                    if (cardpile5.selectedStart > k1)
                    {
                        cardpile5.setSelected(k1);
                        return;
                    }
                    if (!cardpile5.moveFocusBack() && stockPile.cardCount != 0)
                    {
                        setSelectedPile(stockPile);
                        return;
                    }
                } else
                if ((i & 2) != 0)
                {
                    CardPile cardpile6;
                    if ((cardpile6 = GameMIDletHOYLE.selectedPile).selectedStart < cardpile6.cardCount - 1)
                    {
                        cardpile6.setSelected(cardpile6.cardCount - 1);
                        return;
                    }
                    if (!cardpile6.moveFocusForward() && stockPile.cardCount != 0)
                    {
                        setSelectedPile(stockPile);
                        return;
                    }
                } else
                {
                    if ((i & 4) != 0)
                    {
                        moveCursorToPile(-1, true);
                        return;
                    }
                    if ((i & 8) != 0)
                    {
                        moveCursorToPile(1, true);
                        return;
                    }
                    if ((i & 0x10) != 0)
                    {
                        highlightSelected();
                    }
                }
            }
        }
    }

    private static void highlightSelected()
    {
        CardPile cardpile = GameMIDletHOYLE.selectedPile;
        for (int i = 0; i < 7; i++)
        {
            CardPile cardpile1;
            (cardpile1 = cardPool[i]).setOutlined(cardpile != cardpile1 && !canPlaceAt(cardpile, cardpile.selectedStart, cardpile1));
        }

        repaintPiles();
    }

    /**
     * Returns a column that can take the cards of cardpile starting at index i. A non-empty column
     * is preferred over an empty one. The source column, and the column the drag came from, are
     * never returned.
     */
    public static final CardPile findMatchingPile(CardPile cardpile, int i)
    {
        CardPile cardpile1 = null;
        int j = 0;
        for (int k = 0; k < 7; k++)
        {
            CardPile cardpile2 = cardPool[k];
            if ((cardpile1 == null || cardpile1.cardCount == 0 && cardpile2.cardCount > 0) && cardpile != cardpile2 && (cardpile != dragPile || dragEntity != cardpile2) && canPlaceAt(cardpile, i, cardpile2))
            {
                cardpile1 = cardpile2;
            }
        }

        return cardpile1;
    }

    /**
     * Walks down from the top card while each card is one rank below the card under it. It stops
     * at the faceUpCount limit and never goes below index 1. It returns the index of the lowest
     * card in that run.
     */
    public static final int findRunBase(CardPile cardpile)
    {
        int i;
        for (i = cardpile.cardCount - 1; i > 0 && cardpile.faceUpCount <= i - 1 && rankOf(cardpile.cardAt(i)) == rankOf(cardpile.cardAt(i - 1)) - 1; i--) { }

        return i;
    }

    public static final boolean canPlaceAt(CardPile cardpile, int i, CardPile cardpile1)
    {
        int j;
        // A card value of -1 means there is no card at index i.
        if ((j = cardpile.cardAt(i)) == -1)
        {
            return false;
        }
        int k;
        // An empty target, where peekTop returns -1, accepts any card. Otherwise the card must be
        // exactly one rank below the target's top card.
        if ((k = cardpile1.peekTop()) != -1 && rankOf(j) != rankOf(k) - 1)
        {
            return false;
        } else
        {
            return true;
        }
    }

    public static final void handleSelect()
    {
        endDrag2();
        if (dragEntity == stockPile)
        {
            // The stock deals one card to each column after lastPile, and stops after column 6.
            int i = lastPile.pileId + 1;
            if (stockPile.cardCount > 0 && i < 7)
            {
                setCurrentPile(stockPile, stockPile.cardCount - 1, true);
                requestRedraw();
                setTargetPile(cardPool[i]);
                requestReturn(true);
                markDragCancelled();
                markRedraw();
                return;
            }
            if (GameMIDletHOYLE.selectedPile == stockPile && stockPile.cardCount == 0)
            {
                setSelectedPile(findFirstPile(0, true));
                resetCounters();
            } else
            {
                GameMIDletHOYLE.selectedPile.selectLast();
            }
        } else
        if (lastPile != null && lastPile.kind == 0 && GameMIDletHOYLE.selectedPile != lastPile)
        {
            setSelectedPile(lastPile);
        }
        CardPile cardpile1;
        if ((cardpile1 = GameMIDletHOYLE.selectedPile).cardCount == 0 && cardpile1.visibleCount == 0)
        {
            moveCursorToPile(1, true);
        } else
        if (cardpile1 != dragEntity)
        {
            if (cardpile1.selectedStart != cardpile1.cardCount - 1 && cardpile1.selectedStart != findRunBase(cardpile1))
            {
                cardpile1.setSelected(cardpile1.cardCount - 1);
            }
        } else
        {
            cardpile1.selectLast();
        }
        for (int j = 0; j < 7; j++)
        {
            CardPile cardpile2;
            // A column qualifies when it holds exactly 13 cards and has faceUpCount 0. It is
            // removed only if, reading from the top, the cards have ranks 0 to 12 in order.
            if ((cardpile2 = cardPool[j]).cardCount == 13 && cardpile2.faceUpCount == 0)
            {
                // a full King-to-Ace run is removed from the tableau
                boolean flag = true;
                int k = 0;
                do
                {
                    if (k >= 13)
                    {
                        break;
                    }
                    if (rankOf(cardpile2.cardAt(cardpile2.cardCount - 1 - k)) != k)
                    {
                        flag = false;
                        break;
                    }
                    k++;
                } while (true);
                if (flag)
                {
                    addStatValue(0, 13);
                    cardpile2.cardCount = 0;
                    requestMove(false);
                    notifyEvent(0x20008);
                }
            }
            if (cardpile2.isFullyFaceUp())
            {
                cardpile2.startFlash(cardpile2.cardCount - 1);
                requestMove(false);
                resetCounters();
            }
        }

    }

    /**
     * Starting with empty columns: an empty column whose display is still out of date keeps the
     * game from counting as finished. Once any column has cards, flag is cleared, so the game
     * finishes only when every column is empty. flag1 stays set, which ends the round, only when
     * the stock is empty, no column is empty, and no top card or run base sits one rank below
     * another column's top card.
     */
    public static final void checkStalemate()
    {
        boolean flag = true;
        boolean flag1 = stockPile.cardCount == 0;
        for (int i = 0; i < 7; i++)
        {
            CardPile cardpile;
            if ((cardpile = cardPool[i]).cardCount == 0)
            {
                flag1 = false;
                if (cardpile.visibleCount != cardpile.cardCount)
                {
                    flag = false;
                    requestMove(false);
                }
                continue;
            }
            int j = rankOf(cardpile.cardAt(findRunBase(cardpile)));
            int k = rankOf(cardpile.peekTop());
            flag = false;
            for (int l = 0; l < 7; l++)
            {
                CardPile cardpile1;
                if (i != l && (cardpile1 = cardPool[l]).cardCount > 0)
                {
                    int i1 = rankOf(cardpile1.peekTop()) - 1;
                    if (k == i1 || j == i1)
                    {
                        flag1 = false;
                    }
                }
            }

        }

        if (flag)
        {
            finishGame();
        } else
        if (flag1)
        {
            endRound();
        } else
        if (idleCount >= 10 && stockPile.cardCount == 0)
        {
            autoFinish2();
        }
    }

    public static final void drawFromStock()
    {
        if (stockPile.cardCount > 0)
        {
            if (selectedPile != stockPile)
            {
                selectedPile.clearSelection();
            }
            setCurrentPile(stockPile, stockPile.cardCount - 1, true);
            requestRedraw();
            setTargetPile(cardPool[0]);
            requestReturn(false);
            markDragCancelled();
            markRedraw();
        }
    }

    public static final void drawHelpGrid()
    {
        int i = GameScreen.screenWidth / 6;
        int j = 0;
        int k = (GameScreen.screenHeight - 41 - 91) / 3;
        for (int l = 0; l < 6; l++)
        {
            defineSlot(j, i * l, k, i, 91, 3, 3, l);
        }

        for (int i1 = 0; i1 < 5; i1++)
        {
            defineSlot(j, i / 2 + i1 * i, k + 10, i, 91, 3, 3, i1 + 6);
        }

        defineSlot(2, GameScreen.centerX - i, k * 2 + 91, i, 41, 4, 20, -1);
        defineSlot(3, GameScreen.centerX, k * 2 + 91, i, 41, 4, 1, -1);
    }

    public static final void drawDealLayout()
    {
        beginTimed(120);
        for (int i = 0; i < 11; i++)
        {
            dealCards(cardPool[i], 3, true);
        }

        dealCards(stockPile, -1, false);
        setSelectedPile(wastePile);
        setCurrentPile(stockPile, stockPile.cardCount - 1, true);
        setTargetPile(wastePile);
        requestRedraw();
        requestReturn(false);
    }

    public static final void handleActionInput(int i)
    {
        if (remainingSeconds() == 0)
        {
            endTurn();
            return;
        }
        if ((i & 0x10000) != 0)
        {
            handlePileClick(stockPile);
            return;
        }
        switch (selectedPile.kind)
        {
        case 0:
            if ((i & 4) != 0)
            {
                moveLeft(true);
                return;
            }
            if ((i & 8) != 0)
            {
                moveRight(true);
                return;
            }
            if ((i & 2) != 0)
            {
                if (wastePile.cardCount > 0)
                {
                    focusPile(wastePile, true);
                    return;
                }
            } else
            if ((i & 0x10) != 0)
            {
                handlePileClick(selectedPile);
                return;
            }
            break;

        case 2:
            if ((i & 0xc) != 0)
            {
                focusPile(wastePile, true);
                return;
            }
            if ((i & 1) != 0)
            {
                setSelectedPile(cardPool[3]);
                moveLeft(true);
                return;
            }
            if ((i & 0x10) != 0)
            {
                handlePileClick(selectedPile);
                return;
            }
            break;

        case 3:
            if ((i & 0xc) != 0)
            {
                if (stockPile.cardCount > 0)
                {
                    focusPile(stockPile, true);
                    return;
                }
                break;
            }
            if ((i & 1) != 0)
            {
                setSelectedPile(cardPool[2]);
                moveRight(true);
                return;
            }
            if ((i & 0x10) != 0)
            {
                handlePileClick(selectedPile);
            }
            break;

        default:
            break;
        }
    }

    /**
     * The 11 piles are linked in a ring, where a left step is +5 mod 11 and a right step is +6 mod
     * 11. The walk stops at the first pile that is uncovered, or gives up when it gets back to the
     * start.
     */
    private static void moveLeft(boolean flag)
    {
        int j;
        int i = j = selectedPile.pileId;
        do
        {
            if ((j = (j + 5) % 11) == i)
            {
                break;
            }
            if (isLowestNeighbor(j))
            {
                break;
            }
        } while (true);
        if (j != i)
        {
            focusPile(cardPool[j], flag);
        }
    }

    private static void moveRight(boolean flag)
    {
        int j;
        int i = j = selectedPile.pileId;
        do
        {
            if ((j = (j + 6) % 11) == i)
            {
                break;
            }
            if (isLowestNeighbor(j))
            {
                break;
            }
        } while (true);
        if (j != i)
        {
            focusPile(cardPool[j], flag);
        }
    }

    private static boolean isLowestNeighbor(int i)
    {
        // Pile 0 has no left neighbour and pile 5 has no right neighbour. A missing neighbour has
        // weight 0.
        int j = i != 0 ? (i + 5) % 11 : -1;
        int k = i != 5 ? (i + 6) % 11 : -1;
        // A pile counts as uncovered when both of its neighbours weigh strictly less than it does.
        // An empty pile weighs 0, so it can never count.
        int l = getPileWeight(i);
        if (getPileWeight(j) < l && getPileWeight(k) < l)
        {
            return true;
        } else
        {
            return false;
        }
    }

    private static int getPileWeight(int i)
    {
        if (i == -1)
        {
            return 0;
        }
        CardPile cardpile;
        // The weight is twice the card count, minus one for piles below 6 that are not empty. For
        // example, 3 cards weigh 6 on pile 8 and 5 on pile 2.
        int j = (cardpile = cardPool[i]).cardCount * 2;
        if (i < 6 && j > 0)
        {
            j--;
        }
        return j;
    }

    private static void handlePileClick(CardPile cardpile)
    {
        markReady();
        if (cardpile.isTargeted())
        {
            cardpile.setOutlined(false);
        } else
        {
            // The last pile found marked as targeted becomes the first pick. The waste pile is
            // checked first, so any column that is targeted overrides it.
            CardPile cardpile1 = !wastePile.isTargeted() ? null : wastePile;
            for (int i = 0; i < 11; i++)
            {
                CardPile cardpile2;
                if ((cardpile2 = cardPool[i]).isTargeted())
                {
                    cardpile1 = cardpile2;
                }
            }

            if (cardpile == stockPile)
            {
                if (cardpile.cardCount > 0)
                {
                    if (cardpile1 != null)
                    {
                        cardpile1.setOutlined(false);
                    }
                    int l;
                    if ((l = findLightestPile()) != -1)
                    {
                        // The top waste card goes onto the lightest pile if that pile weighs under
                        // 5. Otherwise it goes to the bottom of the stock.
                        cardPool[l].addCard(wastePile.removeTop());
                    } else
                    {
                        stockPile.insertCard(0, wastePile.removeTop());
                    }
                    setSelectedPile(stockPile);
                    setCurrentPile(stockPile, stockPile.cardCount - 1, true);
                    requestRedraw();
                    setTargetPile(wastePile);
                    requestReturn(true);
                }
            } else
            if (cardpile1 == null)
            {
                cardpile.setOutlined(true);
            } else
            if (isRankAdjacent(cardpile.peekTop(), cardpile1.peekTop()))
            {
                cardpile1.setOutlined(false);
                if (rankOf(cardpile.peekTop()) == rankOf(cardpile1.peekTop()))
                {
                    incrementStat(9);
                } else
                {
                    incrementStat(8);
                }
                notifyEvent(0x20008);
                cardpile.removeTop();
                cardpile1.removeTop();
                if (selectedPile != wastePile || wastePile.cardCount == 0)
                {
                    moveRight(false);
                }
                if (wastePile.cardCount == 0 && stockPile.cardCount > 0)
                {
                    setSelectedPile(stockPile);
                    setCurrentPile(stockPile, stockPile.cardCount - 1, true);
                    requestRedraw();
                    setTargetPile(wastePile);
                    requestReturn(true);
                } else
                {
                    requestMove(true);
                }
            } else
            {
                cardpile1.setOutlined(false);
                cardpile.setOutlined(true);
            }
        }
        for (int j = 0; j < objectCount; j++)
        {
            CardPile cardpile3;
            (cardpile3 = allPiles[j]).setVisibleCount(cardpile3.cardCount);
        }

    }

    public static final boolean isRankAdjacent(int i, int j)
    {
        if (i == -1 || j == -1)
        {
            return false;
        }
        // King and Ace count as adjacent
        int k;
        // Ranks match when they are equal, one apart, or 12 apart. For example, ranks 0 and 12
        // count as adjacent.
        if ((k = Math.abs(rankOf(i) - rankOf(j))) > 1 && k != 12)
        {
            return false;
        } else
        {
            return true;
        }
    }

    public static final void handleDealPress()
    {
        if (selectedPile == stockPile && stockPile.cardCount == 0)
        {
            setSelectedPile(wastePile);
            dealIndexInc();
            return;
        }
        selectedPile.selectLast();
    }

    public static final void checkNoMoves()
    {
        boolean flag = true;
        boolean flag1 = stockPile.cardCount == 0;
        for (int i = 0; i < 11; i++)
        {
            CardPile cardpile;
            if ((cardpile = cardPool[i]).cardCount > 0)
            {
                flag = false;
            }
            // A pair is only searched for while the stock is empty. Each pair of uncovered piles
            // is checked once, with j greater than i.
            if (!flag1 || !isLowestNeighbor(i))
            {
                continue;
            }
            for (int j = i + 1; j < 11; j++)
            {
                CardPile cardpile1 = cardPool[j];
                if (isLowestNeighbor(j) && isRankAdjacent(cardpile.peekTop(), cardpile1.peekTop()))
                {
                    flag1 = false;
                }
            }

            if (isRankAdjacent(wastePile.peekTop(), cardpile.peekTop()))
            {
                flag1 = false;
            }
        }

        if (flag)
        {
            incrementStat(11);
            endTurn();
        } else
        if (flag1)
        {
            endTurn();
        }
    }

    public static final void endTurn()
    {
        addStatValue(10, remainingSeconds());
        // Mode 0 always advances. Mode 1 advances at 10000 or more, and mode 2 finishes at 15000
        // or more. Any other result ends the round.
        if (autoMode == 0 || autoMode == 1 && totalValue() >= 10000)
        {
            advanceRound();
            return;
        }
        if (autoMode == 2 && totalValue() >= 15000)
        {
            finishGame();
            return;
        } else
        {
            endRound();
            return;
        }
    }

    public static final int findLightestPile()
    {
        int i = 0x7fffffff;
        int j = -1;
        for (int k = 0; k < 11; k++)
        {
            int l;
            if ((l = getPileWeight(k)) < i)
            {
                j = k;
                i = l;
            }
        }

        // A pile index is returned only if the lightest weight is under 5, meaning at most two
        // cards. Otherwise the result is -1.
        if (i < 5)
        {
            return j;
        } else
        {
            return -1;
        }
    }

    public static final void drawGameLayout()
    {
        int i = GameScreen.screenWidth / 7;
        int j = 0;
        int k = GameScreen.screenHeight - 15 - 44;
        for (int l = 0; l < 7; l++)
        {
            defineSlot(j, i * l + 1, 44, i, k, 1, 19, l);
        }

        defineSlot(2, 1, 3, i, 44, 4, 24, -1);
        defineSlot(3, i + 1, 3, i, 44, 4, 24, -1);
        for (int i1 = 0; i1 < 4; i1++)
        {
            defineSlot(1, i * (3 + i1) + 1, 3, i, 44, 0, 13, -1);
        }

        // This is a grid of 7 by 2 slots: the stock, the waste and the four foundations go in the
        // top row, and the seven columns in the bottom row.
        resizeBoard(7, 2);
        assignSlot(0, stockPile);
        assignSlot(1, wastePile);
        assignSlots(3, foundationPiles, 4);
        assignSlots(7, cardPool, 7);
    }

    public static final void drawPlayfield()
    {
        if (hasOption(1))
        {
            prepareDeck();
        }
        for (int i = 0; i < 7; i++)
        {
            // Column n gets n cards face down and then one face up, so column 0 starts with just a
            // single face-up card.
            if (i > 0)
            {
                dealCards(cardPool[i], i, false);
            }
            dealCards(cardPool[i], 1, true);
        }

        dealCards(stockPile, -1, false);
        setSelectedPile(stockPile);
        if (hasOption(16))
        {
            incrementStat(5);
        }
    }

    public static final void handleMenuInput(int i)
    {
        markReady();
        if (hasSelection())
        {
            Object obj = null;
            CardPile cardpile3;
            if ((i & 0x20000) != 0 && (cardpile3 = findDropTarget(dragPile, 0)) != null)
            {
                onSelectionChanged(cardpile3);
                setTargetPile(cardpile3);
                requestReturn(true);
                refreshCommands();
                return;
            }
            if ((i & 0x10) != 0)
            {
                if (cursorPile == dragEntity)
                {
                    requestReturn(false);
                    return;
                }
                if (canStackOn(dragPile, 0, cursorPile))
                {
                    onSelectionChanged(cursorPile);
                    requestReturn(true);
                    refreshCommands();
                    return;
                }
                endDrag();
                return;
            }
            hoverPiece(i);
            return;
        }
        if ((i & 0x10000) != 0)
        {
            drawFromStock2();
            return;
        }
        if ((i & 0x20) != 0)
        {
            CardPile cardpile4;
            if ((cardpile4 = GameMIDletHOYLE.selectedPile) != stockPile && cardpile4.kind != 1)
            {
                CardPile cardpile5 = null;
                for (int j = 0; j < 4; j++)
                {
                    CardPile cardpile6 = foundationPiles[j];
                    if (canStackOn(cardpile4, cardpile4.cardCount - 1, cardpile6))
                    {
                        cardpile5 = cardpile6;
                        break;
                    }
                }

                if (cardpile5 != null)
                {
                    cardpile4.setSelected(cardpile4.cardCount - 1);
                    onSelectionChanged(cardpile4);
                    repaintPiles();
                    setTargetPile(cardpile5);
                    requestReturn(true);
                    refreshCommands();
                }
                return;
            }
        } else
        {
            if ((i & 0x10) != 0)
            {
                switch (GameMIDletHOYLE.selectedPile.kind)
                {
                case 0:
                case 1:
                case 3:
                    updateHighlights();
                    break;

                case 2:
                    drawFromStock2();
                    break;

                default:
                    break;
                }
                return;
            }
            if ((i & 0x1000) != 0 && GameMIDletHOYLE.selectedPile.kind == 0)
            {
                CardPile cardpile7;
                // In this mode, up and down move the selection one card at a time, no further than
                // the run start or the top card. Past those limits, focus moves to the next pile.
                int k = findRunStart((cardpile7 = GameMIDletHOYLE.selectedPile));
                if (cardpile7.selectedStart != k)
                {
                    cardpile7.setSelected(k);
                }
                updateHighlights();
                return;
            }
            if (GameMIDletHOYLE.selectedPile.kind == 0 && (i & 1) != 0)
            {
                CardPile cardpile8;
                int i1 = findRunStart((cardpile8 = GameMIDletHOYLE.selectedPile));
                if (cardpile8.selectedStart > i1)
                {
                    cardpile8.setSelected(cardpile8.selectedStart - 1);
                    return;
                }
                if (!cardpile8.moveFocusBack())
                {
                    revealPiece(1);
                    return;
                }
            } else
            if (GameMIDletHOYLE.selectedPile.kind == 0 && (i & 2) != 0)
            {
                CardPile cardpile9;
                if ((cardpile9 = GameMIDletHOYLE.selectedPile).selectedStart < cardpile9.cardCount - 1)
                {
                    cardpile9.setSelected(cardpile9.selectedStart + 1);
                    return;
                }
                if (!cardpile9.moveFocusForward())
                {
                    revealPiece(2);
                    return;
                }
            } else
            {
                revealPiece(i);
            }
        }
    }

}
