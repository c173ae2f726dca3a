/*
 * Global state and control logic for a solitaire-style card game MIDlet, held entirely in static
 * fields and driven through static methods. Round transitions (win, restart, finish) stop the
 * timer, fold the round into cumulative score and stat tallies, and push a screen number.
 * switchScreen later commits the pending nextScreen into currentScreen and rebuilds the soft keys
 * from phase and currentScreen. A small timer state machine lives in difficulty: 0 is off,
 * startTimer sets 1, input moves 1 to 2, and stopTimer moves any non-zero state to 4. Key handling
 * and auto-play move a selection over a row-major grid of pile references in board.
 */
package com.ixvovio.game;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.GameView;
import unnamed.Sprite;

/**
 * Every field and method shown is static, so all methods share one set of globals rather than
 * per-instance state.
 */
public class GameMIDletHOYLE extends MIDlet implements CommandListener, Runnable {
    public static Display display;
    public static Displayable currentDisplayable;
    public static boolean started;
    public static boolean exiting;
    public static boolean paused = false;
    /**
     * Evaluated once at class initialisation with integer division, so a tickRate of 20 would give
     * a 50 ms frame delay.
     */
    public static int frameDelay = 1000 / GameMIDletHOYLE.tickRate;
    public static boolean running;
    public static int demoLimit;
    public static String creditsText;
    public static String demoUpgradeText;
    public static boolean demoMode;
    public static boolean soundEnabled;
    public static String appVersion;
    public static int languageIndex;
    public static Command cmdSelect;
    public static Command cmdContinue;
    public static Command cmdMenu;
    public static Command cmdExit;
    public static Command cmdBack;
    public static Command cmdHelp;
    public static int progress;
    public static boolean initDone = false;
    private static byte[] saveData;
    private static int gridRows;
    private static int[] workBuffer;
    private static boolean animating;
    private static GameMIDletHOYLE instance;
    public static int[] scoreWeights;
    public static int pressedKeys;
    public static int releasedKeys;
    public static int[] layoutTable;
    public static boolean autoMove;
    public static boolean gameActive;
    public static long lastTickTime;
    public static int dealerPile;
    public static int elapsedCount;
    public static int filledSlots;
    public static boolean hasMoreLevels;
    /**
     * levelScores, bestScores, gamesWon and gamesStarted share one layout: index 0 is the overall
     * entry and index 1 + currentPlayer is the entry for the current game mode.
     */
    public static int[] levelScores;
    public static int[] bestScores;
    public static int[] gamesWon;
    public static int[] gamesStarted;
    public static byte[] recordData;
    public static byte[] settingsData;
    public static int currentPlayer;
    public static Sprite activeCell;
    /**
     * Per-rank tallies for ranks 0 to 12, paired index by index with scoreWeights when the score
     * is computed.
     */
    public static int[] scoreCounts;
    public static int animFrames;
    public static int roundCount;
    public static int deckIndex;
    public static int animFrame;
    public static int bestScore;
    public static int accumulatedMillis;
    public static int kind;
    public static boolean hardMode;
    public static int moveCounter;
    public static int undoCount;
    public static int health;
    public static Sprite[] allPiles;
    public static int phase;
    public static int difficulty;
    public static String[] labelTexts;
    public static int hoverIndex;
    public static int cursorIndex;
    public static int fifthRowIndex;
    public static int bonusCount;
    public static boolean commandsVisible;
    public static boolean confirmPending;
    public static StringBuffer textBuffer;
    public static int levelPopupValue;
    public static int queueSize;
    public static int lives;
    /**
     * modeHistory and queueArgs form a two-slot queue of pending modes and their arguments,
     * consumed by popEvent.
     */
    public static int[] modeHistory;
    public static int[] queueArgs;
    public static int gridWidth;
    public static int gridHeight;
    public static int cursorX;
    public static int cursorY;
    public static int pressedButton;
    public static int scrollOffset;
    public static int scrollMax;
    public static int visibleRows;
    public static String hintText;
    public static Object bodyText;
    public static boolean pressedDealTableau;
    public static boolean pressedDrawCount;
    public static int columnCount;
    /**
     * Row-major grid of boardCols by boardRows pile references, so cell (row, col) is at row *
     * boardCols + col.
     */
    public static Sprite[] board;
    public static int boardCols;
    public static int boardRows;
    public static int focusRow;
    public static Sprite[] tableau;
    public static Sprite[] foundations;
    public static Sprite stockPile;
    public static Sprite dealtPile;
    public static int tableauCount;
    public static int foundationCount;
    public static int menuIndex;
    public static int cursorRow;
    public static int animPending;
    public static int effectPending;
    public static Sprite sourcePile;
    public static Sprite dragSource;
    public static Sprite hintStack;
    public static boolean skipAnimations;
    public static boolean autoCollect;
    public static int currentScreen;
    /**
     * A value of -1 means no screen change is pending; switchScreen sets it after consuming the
     * request.
     */
    public static int nextScreen;
    public static int previousScreen;
    /**
     * switchScreen sets the low eight bits, and pauseTimer sets bit 32 when the timer leaves state
     * 1.
     */
    public static int dirtyFlags;
    public static byte[] defaultSettings;
    public static Image[] cardImages;
    public static Image backgroundImage;

    /**
     * Pops the head of the two-slot queue: the head mode becomes phase, its argument is kept, slot
     * 1 shifts into slot 0, and slot 1 is zeroed, so two pops empty the queue. Phase 0 re-requests
     * the current screen through setNextScreen. Any other phase runs resetScreen, and cursorIndex
     * then takes the popped argument. The method is synchronized on the class.
     */
    public static final synchronized void popEvent()
    {
        textBuffer.setLength(0);
        phase = modeHistory[0];
        hintText = null;
        int eventType = queueArgs[0];
        // Runs exactly once for i = 0, copying slot 1 into slot 0, so both arrays need at least
        // two entries.
        for ( int i = 0; i < 1; ++i )
        {
            modeHistory[i] = modeHistory[i + 1];
            queueArgs[i] = queueArgs[i + 1];
        }
        modeHistory[1] = 0;
        
        if ( phase == 0 )
            setNextScreen(currentScreen);
        else
        {
            resetScreen();
            cursorIndex = eventType;
        }
    }

    /**
     * Points contributed by a single rank: its count times its weight.
     */
    public static final int rankScore(int rank) {
        return scoreCounts[rank] * scoreWeights[rank];
    }
    
    /**
     * Sums count times weight over all 13 ranks. The total can be negative when weights are
     * negative, which is why positiveScore clamps it.
     */
    public static final int getTotalScore()
    {
        int total = 0;
        for ( int rank = 0; rank < 13; ++rank )
            total += scoreCounts[rank] * scoreWeights[rank];
        return total;
    }
    /**
     * A total of -30, for example, is banked as 0.
     */
    public static final int positiveScore()
    {
        return Math.max( 0, getTotalScore() );
    }

    public static final int milestoneValue( int diff )
    {
        return "".charAt( diff ) * 5000;
    }
    
    /**
     * Banks the clamped round score into the overall total and the current mode's total.
     * filledSlots then advances while the overall total reaches the milestone for the current
     * slot, stopping at 11. hasMoreLevels is set only when at least one slot was gained and is
     * never cleared here.
     */
    public static final void updateScores() {
        int score = positiveScore();
        
        levelScores[0] += score;
        levelScores[1 + currentPlayer] += score;

        int oldSlots = filledSlots;
        while ( filledSlots < 11 && levelScores[0] >= milestoneValue(filledSlots) )
            ++filledSlots;

        if ( filledSlots > oldSlots )
            hasMoreLevels = true;
    }

    /**
     * Win handling. stopTimer must run first so that accumulatedMillis already includes this round
     * when the best time is read. A best time is recorded only for timed rounds and only when it
     * beats the per-mode record; the overall record is checked only inside that branch, and stat 3
     * counts new records.
     */
    public static final void advanceTurn() {
        stopTimer();
        int elapsedSeconds;
        if ( difficulty != 0 && (elapsedSeconds = getAccumulatedSeconds()) < bestScores[1 + currentPlayer] ) {
            bestScores[1 + currentPlayer] = elapsedSeconds;
            if ( elapsedSeconds < bestScores[0] )
                bestScores[0] = elapsedSeconds;
            incrementStat( 3 );
        }
        incrementStat( 1 );
        // elapsedCount is added to stat 2 before it is raised. It then grows by one up to 10, for
        // example 9 becomes 10 and 10 stays 10, while resetRound sets it back to 0.
        addToStat( 2, elapsedCount );
        // Stat 4 is counted only when the current mode equals dealerPile.
        if ( currentPlayer == dealerPile )
            incrementStat(4);

        addToStat( 12, health );
        ++gamesWon[0];
        ++gamesWon[1 + currentPlayer];

        updateScores();
        elapsedCount = Math.min( elapsedCount + 1, 0xA );

        // Stats are saved before the records are cleared.
        saveStats();
        clearRecords();

        animPending = 0;  
        effectPending = 0;
        levelPopupValue = 0;

        pushScreen( 1 );
        updateCommands();  
        dispatchKey( 0x20003 );
    }
    
    /**
     * Resets the redeal tracking (hardMode and moveCounter), pushes screen 9, and dispatches the
     * same code that resetRound uses.
     */
    public static final void pauseGame() {
        clearStockEmpty();  
        pushScreen(9);
        dispatchKey( 0x20004 );
    }
    
    public static final void restartGame()
    {
        resetRound( true ); 
    }
    
    /**
     * Ends a round without a win. The timer stops and the score is still banked, but no win, best
     * time or per-mode stat is counted, and elapsedCount drops to 0. With showScreen false the
     * current screen is left untouched.
     */
    public static final void resetRound( boolean showScreen ) {
        stopTimer();
        updateScores();
        elapsedCount = 0;

        saveStats();
        clearRecords();

        animPending = 0;  
        effectPending = 0;

        if ( showScreen )
        {
            pushScreen( 2 ); 
            dispatchKey( 0x20004 );
        }
    }

    /**
     * Counts the round, stops the timer, pushes screen 3, then saves the game.
     */
    public static final void finishRound()
    {
        ++roundCount;

        stopTimer();
        pushScreen( 3 ); 
        
        saveGame();
    }

    /**
     * Only records the request; switchScreen applies it.
     */
    public static final void setNextScreen( int nextScreen )
    {
        GameMIDletHOYLE.nextScreen = nextScreen;
    }

    /**
     * Both soft keys are cleared first, so any case that returns without calling setSoftKeys
     * leaves no soft keys at all. In phase 0 the keys depend on currentScreen, and screen 4 also
     * resets the board. The listed overlay phases only mark commands visible. Phases not listed
     * keep both keys cleared and leave commandsVisible unchanged.
     */
    public static final void updateCommands()
    {
        setSoftKeys( (Command) null, (Command) null );
        switch ( phase )
        {
            case 0:
                switch ( currentScreen )
                {
                    case 3:
                        setSoftKeys( cmdContinue, cmdHelp );
                        return;
                    case 4:
                        resetBoard();
                        setSoftKeys( cmdSelect, cmdBack );
                        return;
                    case 5:
                        setSoftKeys( null, cmdExit );
                        return;
                    default:
                        return;
                }
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 15:
            case 17:
            case 18:
            case 19:
            case 22:
            case 23:
            case 24:
            case 25:
            case 29:
            case 31:
            case 50:
            case 51:
                commandsVisible = true;
                return;
            // Phases 3 and 27 also clear confirmPending and then share phase 21's keys.
            case 3:
            case 27:
                commandsVisible = true;
                confirmPending = false;
                // falls through to also set the continue/back keys
            case 21:
                setSoftKeys( cmdContinue, cmdBack );
                commandsVisible = true;
                return;
            default:
                break;
        }
    }

    /**
     * Moves the timer from state 3 to state 2; every screen switch calls this.
     */
    public static final void downgradeTimer() {
        if ( difficulty == 3 )
            difficulty = 2;
    }
    
    
    /**
     * Commits the pending screen. previousScreen is saved before currentScreen is overwritten, and
     * nextScreen returns to -1 so the same request is not applied twice.
     */
    public static final void switchScreen()
    {
        downgradeTimer();

        previousScreen = currentScreen;
        GameView.resetTimer();
        currentScreen = nextScreen;
        nextScreen = -1;
        cursorRow = 0;
        cursorIndex = 0;

        // Labels are rebuilt before updateCommands runs.
        buildMenuLabels();

        updateCommands();

        dirtyFlags = 0xFF;  

        pressedDrawCount = false;
        pressedDealTableau = false;
    }

    /**
     * Mode 5 can always continue; other modes need gameActive.
     */
    public static final boolean canContinue() {
        return gameActive || currentPlayer == 5;
    }
    
    /**
     * False only on screen 5 while no overlay phase is active.
     */
    public static final boolean isInGame()
    {
        return !(currentScreen == 5 && phase == 0);
    }

    /**
     * True on screen 5 only with an overlay phase other than 0 to 3.
     */
    public static final boolean isPostGame() {
        return (currentScreen == 5 && phase != 0 && phase != 1 && phase != 2 && phase != 3);
    }

    /**
     * kind 0 makes getTimerSeconds report elapsed time rather than a countdown.
     */
    public static final void startTimer() {
        kind = 0;   
        difficulty = 1;
    }

    /**
     * kind holds a limit in seconds. With kind 300 and bestScore 45000, getTimerSeconds returns
     * 300 - 45 = 255, and it goes negative once the limit is passed.
     */
    public static final void startTimedRound( int timerCount )
    {
        kind = timerCount;
        difficulty = 1;
    }

    /**
     * Acts only in state 1 and flags bit 32 for redrawing. handleKey calls it on every key, so the
     * first key after startTimer moves the timer to state 2.
     */
    public static final void pauseTimer()
    {
        if ( difficulty == 1 )
        {
            difficulty = 2;
            dirtyFlags |= 32;
        }
    }

    /**
     * Only state 3 adds bestScore milliseconds into accumulatedMillis. State 0 stays 0, which lets
     * advanceTurn still tell untimed rounds apart after this call.
     */
    public static final void stopTimer() {
        if ( difficulty == 3 )
        {
            accumulatedMillis += bestScore;
        }
        if ( difficulty != 0 )
            difficulty = 4;
    }

    // Seconds left when a time limit is set, otherwise seconds elapsed.
    public static final int getTimerSeconds()
    {
        // Truncates milliseconds, so 61999 gives 61.
        int secs = bestScore / 1000;
        return ( kind > 0 ) ? kind - secs : secs;
    }

    /**
     * Clamps to 85399 seconds, then writes the time digit by digit as HH:MM:SS. For 3725 this
     * gives hour digits 0 and 1, minutes 125 / 60 = 2 written as 0 and 2, and seconds 5 written as
     * 0 and 5, so "01:02:05". The clamped maximum formats as "23:43:19".
     */
    public static final String formatTime( int secs )
    {
        secs = Math.min( secs, 85399 );

        StringBuffer sb = new StringBuffer();
        sb.append( "" )
            .append( secs / 36000 )
            .append( ( secs / 3600 ) % 10 )
            .append( ':' )
            .append( ( ( secs % 3600 ) / 60 ) / 10 )
            .append( ( ( secs % 3600 ) / 60 ) % 10 )
            .append( ':' )
            .append( ( ( secs % 60 ) / 10 ))
            .append( (( secs % 10 )) );
        return sb.toString();
    }

    /**
     * In timer states 0 and 1 no time is formatted; every other state formats the given seconds.
     */
    public static final String formatTimeIfActive( int seconds )
    {
        return ( difficulty == 1 || difficulty == 0 ) ? "" : formatTime( seconds );
    }
    
    public static final String getTimeText()
    {
        return formatTimeIfActive( getTimerSeconds() );
    }

    /**
     * Integer division, so 1999 ms counts as 1 second.
     */
    public static final int getAccumulatedSeconds() {
        return accumulatedMillis / 1000;
    }


    public static final String getAccumulatedText()
    {
        return formatTimeIfActive( getAccumulatedSeconds() );
    }

    /**
     * true selects entry 0 of the bracketed group and false selects entry 1.
     */
    public static final String selectPathVariant(String path, boolean first) {
        return selectPathVariant(path, first ? 0 : 1);
    }

    // Replaces a "[a/b/c]" group with its v-th slash-separated entry.
    public static final String selectPathVariant( String s, int v )
    {
        int begin, end;
        if ( (begin = s.indexOf( '[' )) == -1 || (end = s.indexOf( ']' )) == -1 )
            return s;
        else
        {
            int lastBegin = begin + 1, lastEnd;

            for ( lastEnd = s.indexOf( '/', lastBegin ); v > 0; )
            {
                lastEnd = s.indexOf( '/', lastBegin = lastEnd + 1 );
                --v;
                if ( lastEnd == -1 )
                {
                    if ( v == 0 )
                        lastEnd = end;

                    break;
                }
            }
            return lastEnd == -1 ? "" : s.substring( 0, begin ) + s.substring( lastBegin, lastEnd ) + s.substring( end + 1 );
        }
    }

    /**
     * Same mode test as canContinue: mode 5 is the special case.
     */
    public static final boolean isRegularGameType()
    {
        return currentPlayer != 5;
    }

    /**
     * Counts the start both overall and for the current mode.
     */
    public static final void countGameStarted()
    {
        ++gamesStarted[0];
        ++gamesStarted[1 + currentPlayer];
    }
    
    /**
     * Resets the two redeal trackers that recordRedeal updates.
     */
    public static final void clearStockEmpty() {
        hardMode = false;
        moveCounter = 0;
    }

    /**
     * true sets hardMode. false increments moveCounter, which is what handleKey passes after a
     * move involving dealtPile.
     */
    public static final void recordRedeal( boolean a )
    {
        if ( a )
            hardMode = true;
        else
            ++moveCounter;
    }

    /**
     * Clears only the first width * height slots, so board must hold at least that many. focusRow
     * is reset to -1 so the next findTargetPile adopts its source row.
     */
    public static final void setBoardSize( int width, int height ) {
        boardCols = width;
        boardRows = height;
        for ( int i = 0; i < width * height; ++i )
            board[i] = null;
        focusRow = -1;
    }

    public static final void setCell( int x, Sprite c ) {
        board[x] = c;
    }

    /**
     * Copies count cells into consecutive board slots starting at off.
     */
    public static final void setCells( int off, Sprite cells[], int count )
    {
        for ( int i = 0; i < count; ++i )
            board[off++] = cells[i];
    }

    /**
     * null is never a target and sourcePile always is. Otherwise only modes 0 and 3 have selection
     * rules; every other mode rejects the cell.
     */
    public static final boolean isValidTarget( Sprite c )
    {
        if ( c == null )
            return false;
        else
        {
            if ( c == sourcePile )
                return true;
            switch ( currentPlayer )
            {
                case 0:
                    return isSelectableVariant0( c );
                case 3:
                    return isSelectableVariant3( c );
            }
            return false;
        }
    }
    
    
    /**
     * Moves the highlight from activeCell to the pile found in that direction, or does nothing if
     * none is found.
     */
    public static final void moveFromSelected(int dir) {
        Sprite dst;
        if ((dst = findTargetPile(activeCell, dir)) != null)
            setActiveCell(dst, true);
    }
    
    /**
     * Same search, but starting from dragSource and moving the dragged cards onto the pile found.
     */
    public static final void moveFromDragSource(int dir) {
        Sprite dst;
        if ((dst = findTargetPile(dragSource, dir)) != null)
            moveToTarget(dst);
    }
    
    /**
     * Finds c in the board and returns the next valid pile in direction r & 15 (1 up, 2 down, 4
     * left, 8 right), or null. Vertical moves step one row with wraparound. Horizontal moves scan
     * the whole board column-major from focusRow and return the first valid cell. Any exception is
     * printed and yields null.
     */
    public static final Sprite findTargetPile( Sprite c, int r )
    {
        try
        {
            int srcIdx = -1;
            
            for ( int i = 0; i < boardCols * boardRows; ++i )
                if ( board[i] == c )
                {
                    srcIdx = i;
                    break;
                }
            if ( srcIdx == -1 )
                return null;
            else
            {
                int col0 = srcIdx % boardCols, 
                    col = col0,
                    row0 = srcIdx / boardCols,
                    row = row0;
                // The first search after setBoardSize remembers the source row, so horizontal
                // scans resume from that row.
                if ( focusRow == -1 )
                    focusRow = row;
                Sprite ret = null;
                int col2;
                int dir;
                switch ( dir = r & 15 )
                {
                    case 1: 
                        break;

                    case 2: 
                        // Adding 2 here and later subtracting 1 moves one row down. With 3 rows,
                        // row 2 becomes (2 + 2) % 3 = 1 and then (1 + 3 - 1) % 3 = 0, wrapping to
                        // the top.
                        row = ( row + 2 ) % boardRows;
                        break;

                    case 4: 
                    case 8: 
                    {
                        int scanRow = focusRow;
                        // The column steps only when the scan comes back to focusRow, so each
                        // column is checked top to bottom from focusRow. The loop ends on
                        // returning to the source cell.
                        do
                        {
                            if ( scanRow == focusRow )
                            {
                                if ( dir == 4 )
                                    col += boardCols - 1;
                                else
                                    ++col;
                                col %= boardCols;
                            }
                            Sprite candidate;
                            if ( isValidTarget( candidate = board[scanRow * boardCols + col] ) )
                                return candidate;
                            scanRow = ( scanRow + 1 ) % boardRows;
                        }
                        while ( col != col0 || scanRow != row0 );
                        return ret;
                    }

                    default:   
                        return ret;
                }

                // Shared step for up and down; from row 0 with 3 rows this gives (0 + 3 - 1) % 3 =
                // 2.
                row = ( row + boardRows - 1 ) % boardRows; 
                
                // search the row outward from the start column, alternating left and right
                for ( int i = 0; i < boardCols * 2 - 1; ++i )
                {
                    // Probes 2 * boardCols - 1 positions alternating around col. For col 2 the
                    // order is 2, 3, 1, 4, 0, and out-of-range columns are skipped.
                    if ( (i & 1) == 0 )
                        col2 = col - i / 2;
                    else
                        col2 = col + i / 2 + 1;
                    if ( col2 >= 0 && col2 < boardCols && isValidTarget( ret = board[row * boardCols + col2] ) )
                        break;
                    else
                        ret = null;
                }

                // focusRow follows the vertical move even when no target was found.
                focusRow = row;
                return ret;
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return null;
    }

    
    /**
     * Turning auto-move on dispatches code 0x20005; turning it off polls pending events instead.
     */
    public static final void toggleAutoMove()
    {
        autoMove = !autoMove;
        if ( autoMove )
            dispatchKey( 0x20005 );
        else
            pollEvents();
    }
    

    
    /**
     * With autoCollect set, every tableau pile is emptied, and each suit's 13 cards are placed in
     * the foundation already holding that suit, or else in the last empty foundation. One of the
     * two must exist. Afterwards, visibleCount is brought in line with cardCount for the first
     * columnCount piles.
     */
    public static final void dealTableau()
    {
        if ( autoCollect ) 
        {
            for ( int i = 0; i < tableauCount; ++i )
            {
                tableau[i].repaintFrom( 0 );
                tableau[i].cardCount = tableau[i].visibleCount = 0;
            }
            for ( int i = 0; i < foundationCount; ++i )
                foundations[i].repaintFrom( 0 );
            {
                // fill one foundation per suit with all 13 cards
                for ( int k = 0; k < 4; ++k )
                {
                    int emptyIdx = -1, suitIdx = -1;
                    for ( int j = 0; j < foundationCount; ++j )
                        if ( foundations[j].cardCount == 0 )
                            emptyIdx = j;
                        else if ( getSuit( foundations[j].cards[0] ) == k )
                            suitIdx = j;
                    if ( suitIdx == -1 )
                        suitIdx = emptyIdx; 
                    Sprite b;
                    (b = foundations[suitIdx]).repaintFrom( 0 );
                    b.cardCount = b.visibleCount = 13;
                    
                    // Ranks start at max(0, deckIndex) and wrap modulo 13, so deckIndex 10 gives
                    // ranks 10, 11, 12, 0, ... 9.
                    for ( int i = Math.max( 0, deckIndex ), n = 0; n < 13; ++n )
                    {
                        b.cards[n] = toCardIndex( k, i );
                        i = ( i + 1 ) % 13;
                    }
                    
                    b.setAnchor( -1 );
                    b.repaintFrom( 0 );
                }
                
                dealtPile.visibleCount = dealtPile.cardCount = 0;
            }
            
            animPending = effectPending = 0;
            queueUndo( false );

        }
    
        for ( int i = 0; i < columnCount; ++i )
        {
            Sprite e;
            if ( (e = allPiles[i]).visibleCount != e.cardCount )
            {
                // A growing pile repaints from the old visible count; a shrinking pile repaints
                // from its new card count.
                if ( e.visibleCount < e.cardCount )
                {
                    int vc = e.visibleCount;
                    e.visibleCount = e.cardCount;
                    e.repaintFrom( vc );
                }
                else
                {
                    e.repaintFrom( e.cardCount );
                    e.visibleCount = e.cardCount;
                }
            } 
        } 
        
        // Drains all pending actions at once with auto-move off, so draining cannot start new
        // auto-moves. The previous auto-move setting is restored afterwards.
        if ( skipAnimations )
        {
            boolean oldAutoMove = autoMove;
            
            autoMove = false;
            while ( animPending != 0 || effectPending != 0 )
              processActions();
            autoMove = oldAutoMove;
        }
    }
    

    public static final String getLabel( int id )
    {
        String s = getString( id ), s2 = "";
        int pos;
        if ( (pos = s.toUpperCase().indexOf( "" )) != -1 )
            s = s.substring( 0, pos ) + 
                getString( s2.charAt( currentPlayer ) ) + 
                s.substring( pos + 2 );
        
        return s;
    }
    
    /**
     * Acts only on screen 5 with no overlay. It saves only when animPending is 0, 256, 416 or 511,
     * and any exception is swallowed.
     */
    public static final void tryAutoFinish()
    {
        try 
        {
            if ( currentScreen == 5 && phase == 0 )
            {
                if ( animPending == 0 || animPending == 256 || animPending == 416 || animPending == 511 )
                    saveGame();
                dealTableau(); 
                pushScreen(5);   
            } 
        } 
        catch(Exception e)
        {
        }
    }
    
    public static final void drawTopRow() {
        boolean includeReserve = hasFlag(512);
        int x = 0;
        
        // Each of the seven column cells is one seventh of the screen wide, with h = 29 and y =
        // screen height - 10 - 29.
        int w = GameView.screenWidth / 7;
        int h = 58 / 2;
        int y = GameView.screenHeight - 10 - h;
        for (int col = 0; col < 7; ++col)
            createCell(0, col * w + 1, h, w, y, 1, 52, col);
        x = 7 + 2;
        // Flag 512 changes the count argument to 52 - 4 * 7 = 24; without it the argument is 52 -
        // 3 * 7 = 31.
        createCell(2, x, 0, w + 1, h, 4, 52 - (3 + (includeReserve ? 1 : 0)) * 7, -1);
    }

    /**
     * Flag 256 starts a count-up timer. Each of the seven tableau piles then gets two moveTopCards
     * calls: first with 3 (flag 512) or 2, then with 1 and true. The stock follows with -1, and
     * the first tableau pile ends up selected.
     */
    public static final void drawTableau()
    {
        if ( hasFlag( 256 ) ) startTimer();

        boolean oldFreeze = hasFlag( 512 );
        for ( int i = 0; i < 7; ++i )
        {
            moveTopCards( tableau[i], oldFreeze ? 3 : 2, false );
            moveTopCards( tableau[i], 1, true );
        }

        moveTopCards(stockPile, -1, false);

        selectCell(tableau[0]);
    }

    // Key bits: 1 up, 2 down, 4 left, 8 right, 0x10 select.
    public static final void handleKey( int keys )
    {
        pauseTimer();
        if ( hasSelection() )
        { // Currently have a card stack selected

            Object b = null;
            Sprite target;

            if ( (keys & 4) != 0 )
            {
                moveToTarget( findCellInBoard( -1, false, true ) );
                return;
            }
            else if ( (keys & 8) != 0 )
            {
                moveToTarget( findCellInBoard( 1, false, true ) );
                return;
            }
            else if ( (keys & 0x20000) != 0 && (target = findPileToMove( dealtPile, 0 )) != null )
            {
                moveToTarget( target );
                queueMoveEffects( true );

                recordRedeal(false);
            }
            else if ( (keys & 0x10) != 0 )
            {
                if ( dragSource == sourcePile )
                {   
                    queueMoveEffects( false );
                }
                else
                    if ( canStack( dealtPile, 0, dragSource ) )
                {
                    queueMoveEffects( true );

                    recordRedeal(false);
                }
                else
                    cancelSelection();
            }
        }
        else    
        {
            if ( (keys & 0x10000) != 0 ) {
                tryAutoMove();
            } else if ( activeCell == stockPile ) {
                if ( (keys & 3) != 0 ) {
                    selectCell( findFirstCell( 0, true ) );
                } else if ( (keys & 0x10) != 0 ) {
                    tryAutoMove();
                }
            } else {
                // 0x1000 jumps to the start of the movable run and then marks the piles that
                // cannot accept it.
                if ( (keys & 0x1000) != 0 ) {
                    Sprite c;
                    int startIdx = findRunStart( c = activeCell );
                    if ( c.highlight != startIdx )
                        c.selectIndex( startIdx );
                    selectNextPile();
                } else if ( (keys & 1) != 0 ) {
                    Sprite c;
                    // Up first jumps to the run start when the highlight is below it. Otherwise it
                    // steps back one card, and if that fails it falls to the stock, provided the
                    // stock still has cards.
                    int cursor = findRunStart(c = activeCell);
                    if (c.highlight > cursor)
                        c.selectIndex(cursor);
                    else if (!c.stepBack() && stockPile.cardCount != 0)
                        selectCell( stockPile );
                } else if ( (keys & 2) != 0 ) {
                    Sprite c;
                    // Down first jumps to the last card. Otherwise it steps forward, falling to a
                    // non-empty stock when that fails.
                    if ( (c = activeCell).highlight < c.cardCount - 1 )
                        c.selectIndex( c.cardCount - 1 );
                    else if ( !c.stepForward() && stockPile.cardCount != 0 )
                        selectCell( stockPile );
                } else if ( (keys & 4) != 0 ) {
                    selectNeighbor(-1, true);
                } else if ( (keys & 8) != 0 ) {
                    selectNeighbor(1, true);
                } else if ( (keys & 0x10) != 0 )
                    selectNextPile();
            }
        } 
    }
    
    
    
    /**
     * Marks every tableau pile other than the active one that cannot accept the highlighted card;
     * the active pile is always left unmarked.
     */
    private static void selectNextPile()
    {
        Sprite c = activeCell;
        for ( int k = 0; k < 7; ++k )
        {
            Sprite e;
            (e = tableau[k]).setMarked( c != e && !canStack( c, c.highlight, e ) );
        } 
        selectCurrentCell();
    }
    
    
    /**
     * Returns the first tableau pile that accepts src's card at srcIdx, except that an empty
     * choice is replaced by a later non-empty one. If piles 1 (empty) and 4 (non-empty) both
     * accept, pile 4 wins. src itself is skipped, as is sourcePile when src is dealtPile.
     */
    public static final Sprite findPileToMove( Sprite src, int srcIdx )
    {
        Sprite best = null;
        
        int bestSize = 0;
        
        for ( int i = 0; i < 7; ++i )
        {
            Sprite c = tableau[i];
            if ( (best == null || best.cardCount == 0 && c.cardCount > 0 ) && src != c && ( src != dealtPile || sourcePile != c ) && canStack( src, srcIdx, c ) )
                best = c;
        }
        return best;
    }
    
    // Index of the lowest card in the face-up descending run at the end of the pile.
    public static final int findRunStart( Sprite c )
    {
        int i;
        // Walks back while each card is one rank below its predecessor and the predecessor's index
        // is at least faceUpCount. For five cards ending in ranks 9, 8, 7 with faceUpCount 2, this
        // returns 2. An empty pile returns -1.
        for ( i = c.cardCount - 1; i > 0 && c.faceUpCount <= i - 1 && getRank( c.cardAt( i  ) ) == getRank( c.cardAt( i - 1 ) ) - 1; --i );
        return i;
    }
    
    
    
    /**
     * Only ranks are compared, never suits. An empty destination accepts any card, and a missing
     * source card (-1) is never stackable.
     */
    public static final boolean canStack( Sprite src, int srcIdx, Sprite dst )
    {
        int card;
        if ( (card = src.cardAt( srcIdx )) == -1 )
            return false;
        else
        {
            int top;
            if ( (top = dst.topCard()) != -1 && getRank( card ) != getRank( top ) - 1 )
                return false;
            else
                
            return true;
        }
    }

    /**
     * One step of automatic play. Starting from the stock, it deals the last stock card to the
     * tableau pile right after hintStack's slot and returns early. Otherwise it fixes up the
     * selection and then checks each tableau pile for a complete run to remove or for a pile that
     * has become fully face-up.
     */
    public static final void autoPlayStep()
    {
        setAllUnitsActive( false );
        
        if ( sourcePile == stockPile )
        {
            // Needs hintStack to be set whenever the stock is the source; a slot of 6 or more
            // stops the deal.
            int pr = hintStack.slot + 1;
            
            if ( stockPile.cardCount > 0 && pr < 7 )
            {
                pullCards( stockPile, stockPile.cardCount - 1, true );
                requestMove();
                moveToTarget( tableau[pr] );
                queueMoveEffects( true );
                lockInput();
                markDirty();
                return;
            }
            else if ( activeCell == stockPile && stockPile.cardCount == 0 )
            {
                selectCell( findFirstCell( 0, true ) );
                clearStockEmpty();
            }
            else
                activeCell.selectLast();

        }
        else    
        {
            if (hintStack != null && hintStack.type == 0 && activeCell != hintStack)
                selectCell(hintStack);
        }
        
        Sprite d;
        // An empty pile passes the highlight right. On other piles the highlight is kept only on
        // the last card or the run start; the source pile always goes to its last card.
        if ( (d = activeCell).cardCount == 0 && d.visibleCount == 0 )
            selectNeighbor( 1, true );
        else if ( d != sourcePile )

        {
            if ( d.highlight != d.cardCount - 1 && d.highlight != findRunStart( d ) )
                d.selectIndex( d.cardCount - 1 );
        }
        else
            d.selectLast();

        for (int i = 0; i < 7; ++i)
        {
            Sprite e;
            // A 13-card pile qualifies only when its cards, read from the top, have ranks 0
            // through 12 in order. It is then emptied, 13 is added to stat 0, an undo entry is
            // queued and code 0x20008 is dispatched.
            if ( (e = tableau[i]).cardCount == 13 && e.faceUpCount == 0 )
            {
                // a full king-to-ace run is removed from the pile
                boolean match = true;
                for (int k = 0; k < 13; ++k)
                    if (getRank(e.cardAt(e.cardCount - 1 - k)) != k)
                    {
                        match = false;
                        break;
                    }
                if (match)
                {
                    addToStat(0, 13);
                    e.cardCount = 0;
                    queueUndo( false );
                    dispatchKey( 0x20008 );
                }
            }

            // A fully face-up pile is animated from its last card, gets an undo entry, and clears
            // the redeal tracking.
            if ( e.isFullyFaceUp() )
            {
                e.startAnimation( e.cardCount - 1 );
                queueUndo( false );

                clearStockEmpty();   
            }
        }
    }
}
