package unnamed;

import com.nokia.mid.ui.FullCanvas;
import com.ixvovio.game.GameMIDletHOYLE;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable, CommandListener
{
    /**
     * True when the screen redraw timer is paused (app in background).
     */
    public static boolean paused;

    public static Command primaryCommand;

    public static Command secondaryCommand;

    public static int screenWidth;

    public static int screenHeight;

    public static int centerX;

    public static int centerY;

    private static Command activeCommand;

    private static long lastKeyTime;

    public static GameScreen instance;

    public long frameDelta;

    public static int state = 0;

    /**
     * While set, paint shows only the please-wait message.
     */
    public static boolean loading = false;

    public static StringBuffer textBuffer = new StringBuffer();

    public static long lastPauseTime;

    public static long lastFrameTime;

    public final void commandAction(Command command, Displayable displayable)
    {
        GameMIDletHOYLE.m_instance.commandAction(command, displayable);
    }

    public GameScreen()
    {
        instance = this;
        super.setFullScreenMode(true);
        screenWidth = this.getWidth();
        screenHeight = this.getHeight() + 0;
        centerX = screenWidth >> 1;
        centerY = screenHeight >> 1;
    }

    public final void run()
    {
        try
        {
            int elapsed;

            if (state == 1)
            {
                long now = System.currentTimeMillis();
                frameDelta = now - lastPauseTime;
                lastPauseTime = now;

                if (frameDelta > 1000L)
                {
                    GameMIDletHOYLE.pauseGame();
                    GameMIDletHOYLE.scoreTickTime = System.currentTimeMillis();
                }

                GameMIDletHOYLE.runFrame();
            }

            long frameStart = System.currentTimeMillis();
            elapsed = (int)(frameStart - lastFrameTime);
            lastFrameTime = frameStart;

            if (elapsed < 0)
            {
                elapsed = 0;
            }

            if (GameMIDletHOYLE.loaded && 1 == state && 5 == GameMIDletHOYLE.currentScene)
            {
                GameMIDletHOYLE.currentLevel -= elapsed;

                if (GameMIDletHOYLE.currentLevel <= 0)
                {
                    GameMIDletHOYLE.loaded = false;
                    GameMIDletHOYLE.pushScreen(31);
                }
            }

            if (1 == state && elapsed < GameMIDletHOYLE.frameRate)
            {
                try
                {
                    Thread.sleep(GameMIDletHOYLE.frameRate - elapsed);
                }
                catch (InterruptedException interruptedexception)
                {
                    interruptedexception.printStackTrace();
                }
            }

            if (false == paused)
            {
                GameMIDletHOYLE.displayHandle.callSerially(this);
            }
        }
        catch (Exception exception)
        {
            return;
        }
    }

    public static final void pause()
    {
        if (paused)
        {
            return;
        }
        else
        {
            if (GameMIDletHOYLE.m_Loading)
            {
                GameMIDletHOYLE.setLoadingPaused(true);
            }

            try
            {
                paused = true;

                if (false == loading)
                {
                    GameMIDletHOYLE.pauseGame();
                }

                resetKeyTimer();
            }
            catch (Exception exception) { }

            return;
        }
    }

    public static final void resume()
    {
        if (GameMIDletHOYLE.m_Loading)
        {
            GameMIDletHOYLE.setLoadingPaused(false);
        }

        if (paused)
        {
            GameMIDletHOYLE.scoreTickTime = System.currentTimeMillis();
            start();
        }
    }

    public static final boolean isPaused()
    {
        return paused;
    }

    public static final void start()
    {
        paused = false;
        System.out.println("Setting lastTime");
        lastPauseTime = System.currentTimeMillis();
        GameMIDletHOYLE.displayHandle.callSerially(instance);
    }

    public final void paint(Graphics graphics)
    {
        try
        {
            if (loading)
            {
                drawPopup(graphics, "PLEASE WAIT...", centerX, centerY, 20, 17, GameMIDletHOYLE.buttonC, false);
                GameMIDletHOYLE.loadedName = null;
                return;
            }

            if (state == 1)
            {
                int flags = GameMIDletHOYLE.dirtyFlags;
                GameMIDletHOYLE.dirtyFlags = 0;
                drawScreen(graphics, flags);

                if (GameMIDletHOYLE.screenId != 0)
                {
                    drawMenu(graphics, flags);
                }

                return;
            }

            if (state == 2)
            {
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                Image image;

                if ((image = GameMIDletHOYLE.getImage(1, 0)) != null)
                {
                    int barY;
                    barY = screenHeight + image.getHeight() >> 1;
                    barY += 10;
                    graphics.drawImage(image, centerX, barY / 2, 3);
                    GameMIDletHOYLE.drawProgressBar(graphics, 10, barY, screenWidth - 20, 10);
                }

                return;
            }
        }
        catch (Exception exception) { }

        return;
    }

    public static final void unpause()
    {
        paused = false;
    }

    public final void hideNotify()
    {
        try
        {
            pause();
        }
        catch (Exception exception) { }
    }

    public final void showNotify()
    {
        if (GameMIDletHOYLE.m_Loading)
        {
            GameMIDletHOYLE.setLoadingPaused(false);
        }

        try
        {
            resume();
        }
        catch (Exception exception) { }
    }

    public final synchronized void keyPressed(int keyCode)
    {
        try
        {
            if (state == 2)
            {
                return;
            }

            if (dispatchSoftKey(keyCode, this))
            {
                this.repaint();
                return;
            }

            if (state != 1)
            {
                return;
            }

            if (paused)
            {
                return;
            }

            int gameAction = 0;

            if ((gameAction = this.getGameAction(keyCode)) != 8)
            {
                lastKeyTime = System.currentTimeMillis() - 650L;
            }

            switch (gameAction)
            {
                case 1:
                    GameMIDletHOYLE.keysPressed |= 1;
                    GameMIDletHOYLE.heldKeys |= 1;
                    break;

                case 2:
                    GameMIDletHOYLE.keysPressed |= 4;
                    GameMIDletHOYLE.heldKeys |= 4;
                    break;

                case 5:
                    GameMIDletHOYLE.keysPressed |= 8;
                    GameMIDletHOYLE.heldKeys |= 8;
                    break;

                case 6:
                    GameMIDletHOYLE.keysPressed |= 2;
                    GameMIDletHOYLE.heldKeys |= 2;
                    break;

                case 8:
                    long now;

                    // a second fire press within 650 ms counts as a double press
                    if ((now = System.currentTimeMillis()) - lastKeyTime < 650L)
                    {
                        GameMIDletHOYLE.keysPressed |= 0x20000;
                        lastKeyTime = now - 650L;
                    }
                    else
                    {
                        GameMIDletHOYLE.keysPressed &= ~0x20000;
                        lastKeyTime = now;
                    }

                    GameMIDletHOYLE.keysPressed |= 0x10;
                    GameMIDletHOYLE.heldKeys |= 0x10;
            }

            if (keyCode < 48 || keyCode > 57)
            {
                switch (keyCode)
                {
                    case 35:
                        GameMIDletHOYLE.keysPressed |= 0x8000;
                        GameMIDletHOYLE.heldKeys |= 0x8000;
                        return;

                    case 42:
                        GameMIDletHOYLE.keysPressed |= 0x10000;
                        GameMIDletHOYLE.heldKeys |= 0x10000;
                        break;

                    default:
                        return;
                }
            }
            else
            {
                byte shift;
                shift = 5;
                int bit = 1 << shift + (keyCode - 48);
                GameMIDletHOYLE.keysPressed |= bit;
                GameMIDletHOYLE.heldKeys |= bit;
            }

            return;
        }
        catch (Exception exception)
        {
            return;
        }
    }

    public final void keyReleased(int keyCode)
    {
        try
        {
            if (state != 1)
            {
                return;
            }

            switch (this.getGameAction(keyCode))
            {
                case 1:
                    GameMIDletHOYLE.pressCount |= 1;
                    GameMIDletHOYLE.heldKeys &= ~1;
                    break;

                case 2:
                    GameMIDletHOYLE.pressCount |= 4;
                    GameMIDletHOYLE.heldKeys &= ~4;
                    break;

                case 5:
                    GameMIDletHOYLE.pressCount |= 8;
                    GameMIDletHOYLE.heldKeys &= ~8;
                    break;

                case 6:
                    GameMIDletHOYLE.pressCount |= 2;
                    GameMIDletHOYLE.heldKeys &= ~2;
                    break;

                case 8:
                    GameMIDletHOYLE.pressCount |= 0x10;
                    GameMIDletHOYLE.heldKeys &= ~0x10;
            }

            if (keyCode < 48 || keyCode > 57)
            {
                switch (keyCode)
                {
                    case 35:
                        GameMIDletHOYLE.pressCount |= 0x8000;
                        GameMIDletHOYLE.heldKeys &= ~0x8000;
                        return;

                    case 42:
                        GameMIDletHOYLE.pressCount |= 0x10000;
                        GameMIDletHOYLE.heldKeys &= ~0x10000;
                        break;

                    default:
                        return;
                }
            }
            else
            {
                byte shift;
                shift = 5;
                int bit = 1 << shift + (keyCode - 48);
                GameMIDletHOYLE.pressCount |= bit;
                GameMIDletHOYLE.heldKeys &= ~bit;
            }

            return;
        }
        catch (Exception exception)
        {
            return;
        }
    }

    public static final Command getLeftCommand()
    {
        if (1 == GameMIDletHOYLE.leftPriority)
        {
            return primaryCommand;
        }
        else
        {
            return secondaryCommand;
        }
    }

    public static final Command getRightCommand()
    {
        if (2 == GameMIDletHOYLE.leftPriority)
        {
            return primaryCommand;
        }
        else
        {
            return secondaryCommand;
        }
    }

    public static final synchronized boolean dispatchSoftKey(int keyCode, Displayable displayable)
    {
        Command command = null;

        switch (keyCode)
        {
            case -8:
                command = secondaryCommand;
                break;

            case -7:
                command = getRightCommand();
                break;

            case -6:
                command = getLeftCommand();
                break;
        }

        if (command != null && activeCommand == null)
        {
            activeCommand = command;
            GameMIDletHOYLE.m_instance.commandAction(activeCommand, displayable);
            activeCommand = null;
            return true;
        }
        else
        {
            return false;
        }
    }

    public static final void drawClippedImage(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height)
    {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int left = Math.max(clipX, x);
        int top = Math.max(clipY, y);
        int visibleWidth = Math.min(clipX + clipWidth, x + width) - left;
        int visibleHeight = Math.min(clipY + clipHeight, y + height) - top;

        if (visibleWidth > 0 && visibleHeight > 0)
        {
            graphics.setClip(left, top, visibleWidth, visibleHeight);
            graphics.drawImage(image, x - srcX, y - srcY, 20);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    public static final void drawFrame(Image image, int x, int y, int frame, int frameCount, boolean vertical, int anchor, Graphics graphics)
    {
        int frameWidth;
        int frameHeight;
        int imageX;
        int imageY;

        if (vertical)
        {
            frameWidth = image.getWidth();
            frameHeight = image.getHeight() / frameCount;
            imageX = x;
            imageY = y - frame * frameHeight;
        }
        else
        {
            frameWidth = image.getWidth() / frameCount;
            frameHeight = image.getHeight();
            imageX = x - frame * frameWidth;
            imageY = y;
        }

        if ((anchor & 0x20) == 32)
        {
            imageY -= frameHeight;
            y -= frameHeight;
        }
        else if ((anchor & 2) == 2)
        {
            imageY -= frameHeight >> 1;
            y -= frameHeight >> 1;
        }

        if ((anchor & 8) == 8)
        {
            imageX -= frameWidth;
            x -= frameWidth;
        }
        else if ((anchor & 1) == 1)
        {
            imageX -= frameWidth >> 1;
            x -= frameWidth >> 1;
        }

        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int left = Math.max(clipX, x);
        int top = Math.max(clipY, y);
        int visibleWidth = Math.min(clipX + clipWidth, x + frameWidth) - left;
        int visibleHeight = Math.min(clipY + clipHeight, y + frameHeight) - top;

        if (visibleWidth > 0 && visibleHeight > 0)
        {
            graphics.setClip(left, top, visibleWidth, visibleHeight);
            graphics.drawImage(image, imageX, imageY, 20);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    public static final void drawCommandBar(Graphics graphics, int flags)
    {
        int iconX = 0;
        int barY = 0;

        if ((flags & 0x20) != 0)
        {
            int textY = screenHeight - (15 + GameMIDletHOYLE.buttonC.lineHeight) / 2;
            int tileX;
            textY++;
            barY = screenHeight - 15;
            Image image = GameMIDletHOYLE.logoImage;
            BitmapFont font = GameMIDletHOYLE.buttonC;

            if (0 == GameMIDletHOYLE.screenId || 21 == GameMIDletHOYLE.screenId)
            {
                image = GameMIDletHOYLE.logoImage;
                font = GameMIDletHOYLE.buttonC;
            }
            else
            {
                image = GameMIDletHOYLE.logoImageAlt;
                font = GameMIDletHOYLE.buttonE;
            }

            String leftCmdStr = "";
            String rightCmdStr = "";

            if (getLeftCommand() != null)
            {
                leftCmdStr = getLeftCommand().getLabel();
            }

            if (getRightCommand() != null)
            {
                if (GameMIDletHOYLE.screenId == 3)
                {
                    rightCmdStr = "";
                }
                else
                {
                    rightCmdStr = getRightCommand().getLabel();
                }
            }

            drawClippedImage(graphics, image, 0, barY, 0, 0, 9, 15);

            for (tileX = 9; tileX < screenWidth - 9; tileX += 8)
            {
                drawClippedImage(graphics, image, tileX, barY, 24, 0, 8, 15);
            }

            drawClippedImage(graphics, image, screenWidth - 9, barY, 58, 0, 9, 15);
            font.drawStringAligned(graphics, leftCmdStr, 9, textY, 20);
            font.drawStringAligned(graphics, rightCmdStr, screenWidth - 9, textY, 24);

            if (5 == GameMIDletHOYLE.currentScene)
            {
                int leftWidth = font.stringWidth(GameMIDletHOYLE.getString(108));
                int rightWidth = 0;

                if (1 == GameMIDletHOYLE.leftPriority)
                {
                    rightWidth = leftWidth;
                    leftWidth = 0;
                }

                String timeText = GameMIDletHOYLE.currentTimeText();
                String totalText = GameMIDletHOYLE.groupThousands(GameMIDletHOYLE.totalValue());
                int timeWidth = font.charWidth('0');
                timeWidth = timeWidth * 6 + 2 * font.charWidth(':');
                int totalWidth = font.charWidth('0');
                totalWidth *= 5;
                int spare = screenWidth - 9 - leftWidth - 15 - timeWidth - 15 - 11 - totalWidth - rightWidth - 9;
                iconX = 9 + leftWidth + spare / 4;
                drawClippedImage(graphics, image, iconX, barY, 43, 0, 15, 15);
                iconX += 15;
                font.drawStringAligned(graphics, timeText, iconX, textY, 20);
                iconX += timeWidth + (spare + 1) / 4;
                drawClippedImage(graphics, image, iconX, barY, 9, 0, 15, 15);
                iconX += 15 + (spare + 2) / 4;
                drawClippedImage(graphics, image, iconX, barY, 32, 0, 11, 15);
                iconX += 11;
                font.drawStringAligned(graphics, totalText, iconX, textY, 20);
            }
        }
    }

    public static final void wrapText(String s, int maxWidth, BitmapFont font)
    {
        int pos = 0;
        int lineStart = 0;
        int lineWidth = 0;
        int breakPos = 0;
        char ch = '\0';
        textBuffer.setLength(0);

        for (pos = 0; pos < s.length(); pos++)
        {
            switch (ch = s.charAt(pos))
            {
                default:
                    lineWidth += font.charWidth(ch);

                    if (lineWidth <= maxWidth)
                    {
                        break;
                    }

                    lineWidth = font.charWidth(ch);

                    if (lineStart == breakPos)
                    {
                        textBuffer.append(s.substring(lineStart, pos));
                        textBuffer.append('~');
                        breakPos = pos;
                    }
                    else
                    {
                        textBuffer.append(s.substring(lineStart, breakPos));
                        textBuffer.append('~');

                        if (s.charAt(breakPos) == ' ')
                        {
                            breakPos++;
                        }

                        lineWidth = font.stringWidth(s.substring(breakPos, pos + 1));
                    }

                    lineStart = breakPos;
                    break;

                case 32: // ' '
                case 64: // '@'
                case 94: // '^'
                case 96: // '`'
                    breakPos = pos;
                    lineWidth += font.charWidth(ch);

                    if (lineWidth <= maxWidth)
                    {
                        break;
                    }

                    lineWidth = font.charWidth(ch);

                    if (lineStart == breakPos)
                    {
                        textBuffer.append(s.substring(lineStart, pos));
                        textBuffer.append('~');
                        breakPos = pos;
                    }
                    else
                    {
                        textBuffer.append(s.substring(lineStart, breakPos));
                        textBuffer.append('~');

                        if (s.charAt(breakPos) == ' ')
                        {
                            breakPos++;
                        }

                        lineWidth = font.stringWidth(s.substring(breakPos, pos + 1));
                    }

                    lineStart = breakPos;
                    break;

                case 124: // '|'
                    lineWidth = 0;
                    textBuffer.append(s.substring(lineStart, pos));
                    textBuffer.append("~~");
                    lineStart = breakPos = pos + 1;
                    break;

                case 126: // '~'
                    lineWidth = 0;
                    textBuffer.append(s.substring(lineStart, pos + 1));
                    lineStart = breakPos = pos + 1;
                    break;
            }
        }

        textBuffer.append(s.substring(lineStart));
    }

    public static final int countLines(String s)
    {
        if (s == null || s.length() == 0)
        {
            return 0;
        }

        int count = 1;
        int from = 0;

        while ((from = s.indexOf('~', from) + 1) != 0)
        {
            count++;
        }

        return count;
    }

    public static final int measureMaxWidth(String s, BitmapFont font)
    {
        int maxWidth = 0;
        int end = 0;

        for (int start = 0; end < s.length(); start = end + 1)
        {
            if ((end = s.indexOf('~', start)) == -1)
            {
                end = s.length();
            }

            maxWidth = Math.max(maxWidth, font.measure(s, start, end - start));
        }

        return maxWidth;
    }

    public static final void drawLines(Graphics graphics, String s, int x, int y, int anchor, BitmapFont font, int spacing)
    {
        int end = 0;

        for (int start = 0; end < s.length(); start = end + 1)
        {
            if ((end = s.indexOf('~', start)) == -1)
            {
                end = s.length();
            }

            font.drawStringAligned(graphics, s.substring(start, end), x, y, anchor);
            y += font.baseline + spacing;
        }
    }

    public static final void setupTextBox(String s, int spacing, int maxHeight, BitmapFont font)
    {
        if (GameMIDletHOYLE.loadedName != null)
        {
            return;
        }

        int pos = 0;
        int lineCount = 0;
        int lineStep = font.baseline + spacing;
        int visibleLines = (spacing + maxHeight) / lineStep;
        int wrapWidth = screenWidth - 16 - 2;
        wrapText(s, wrapWidth, font);
        String wrapped = textBuffer.toString();
        GameMIDletHOYLE.pointerX = 0;
        GameMIDletHOYLE.scrollOffset = 0;

        if (wrapped.charAt(0) == '@')
        {
            GameMIDletHOYLE.pointerX = wrapWidth;
            pos++;
        }

        while (pos != -1)
        {
            int end;
            String line;

            if ((end = wrapped.indexOf('~', pos)) == -1)
            {
                line = wrapped.substring(pos);
                pos = -1;
            }
            else
            {
                line = wrapped.substring(pos, end);
                pos = end + 1;
            }

            GameMIDletHOYLE.pointerX = Math.max(GameMIDletHOYLE.pointerX, font.stringWidth(line));
            lineCount++;
        }

        GameMIDletHOYLE.pointerX += 2;
        GameMIDletHOYLE.dragOffsetY = Math.min(lineCount, visibleLines);
        GameMIDletHOYLE.colCount = GameMIDletHOYLE.dragOffsetY * lineStep - spacing;

        if (visibleLines == 1)
        {
            GameMIDletHOYLE.deckIndex = 0;
        }
        else
        {
            GameMIDletHOYLE.deckIndex = Math.max(0, (lineCount - 2) / (visibleLines - 1));
        }

        GameMIDletHOYLE.dragOffsetX = spacing;
        GameMIDletHOYLE.boardTable = font;
        GameMIDletHOYLE.loadedName = wrapped;
    }

    public static final void drawTextBox(Graphics graphics, int x, int y, boolean fillOnly)
    {
        int pos = 0;
        int row = 0;
        int lineStep = GameMIDletHOYLE.boardTable.baseline + GameMIDletHOYLE.dragOffsetX;
        int lineY = y;

        if (GameMIDletHOYLE.loadedName.charAt(0) == '@')
        {
            pos++;
        }

        // skip the lines of the pages before the current one
        for (int skip = 0; skip < GameMIDletHOYLE.scrollOffset * (GameMIDletHOYLE.dragOffsetY - 1); skip++)
        {
            pos = GameMIDletHOYLE.loadedName.indexOf('~', pos) + 1;
        }

        while (pos != -1 && row < GameMIDletHOYLE.dragOffsetY)
        {
            int end;
            String line;

            if ((end = GameMIDletHOYLE.loadedName.indexOf('~', pos)) == -1)
            {
                line = GameMIDletHOYLE.loadedName.substring(pos);
                pos = -1;
            }
            else
            {
                line = GameMIDletHOYLE.loadedName.substring(pos, end);
                pos = end + 1;
            }

            int tabPos;

            if ((tabPos = line.indexOf('^')) != -1)
            {
                String label = line.substring(0, tabPos);

                if (!fillOnly)
                {
                    GameMIDletHOYLE.boardTable.drawString(graphics, label, x, lineY);
                }
                else
                {
                    graphics.setColor(GameMIDletHOYLE.attrTable[GameMIDletHOYLE.backStyle]);
                    int labelWidth = GameMIDletHOYLE.boardTable.stringWidth(label);
                    graphics.fillRect(x + labelWidth, lineY, GameMIDletHOYLE.pointerX - labelWidth - 2, GameMIDletHOYLE.boardTable.baseline);
                }

                GameMIDletHOYLE.boardTable.drawStringAligned(graphics, line.substring(tabPos + 1), x + GameMIDletHOYLE.pointerX - 2, lineY, 24);
            }
            else if (!fillOnly)
            {
                if (line.indexOf('`') != -1)
                {
                    GameMIDletHOYLE.boardTable.drawStringAligned(graphics, line, x + GameMIDletHOYLE.pointerX / 2, lineY, 17);
                }
                else
                {
                    GameMIDletHOYLE.boardTable.drawString(graphics, line, x, lineY);
                }
            }

            lineY += lineStep;
            row++;
        }

        if (GameMIDletHOYLE.deckIndex > 0)
        {
            graphics.setColor(6437920);
            graphics.fillRect(x + GameMIDletHOYLE.pointerX, y, 2, GameMIDletHOYLE.colCount);
            graphics.setColor(11828562);
            graphics.fillRect(x + GameMIDletHOYLE.pointerX, y + (GameMIDletHOYLE.colCount * GameMIDletHOYLE.scrollOffset) / (GameMIDletHOYLE.deckIndex + 1), 2, GameMIDletHOYLE.colCount / (GameMIDletHOYLE.deckIndex + 1));
        }
    }

    public static final void drawPanel(Graphics graphics, int x, int y, int width, int height, boolean withSoftkeys)
    {
        Image image = GameMIDletHOYLE.getImage(35, 0);
        int style = GameMIDletHOYLE.backStyle;

        if (GameMIDletHOYLE.screenId == 21 || GameMIDletHOYLE.screenId == 22 || GameMIDletHOYLE.screenId == 27)
        {
            style = GameMIDletHOYLE.dragX;
        }

        graphics.setColor(GameMIDletHOYLE.attrTable[style]);
        graphics.fillRect(x + 4, y + 4, width - 8, height - 8);
        int edge;

        for (int edgeX = x + 16; edgeX < x + width - 16; edgeX += 16)
        {
            edge = Math.min(edgeX, x + width - 24);
            drawFrame(image, edge, y, 1, 8, false, 20, graphics);
            drawFrame(image, edge, y + height - 16, 6, 8, false, 20, graphics);
        }

        for (int edgeY = y + 16; edgeY < y + height - 16; edgeY += 16)
        {
            edge = Math.min(edgeY, y + height - 24);
            drawFrame(image, x, edge, 3, 8, false, 20, graphics);
            drawFrame(image, x + width - 16, edge, 4, 8, false, 20, graphics);
        }

        drawFrame(image, x, y, 0, 8, false, 20, graphics);
        drawFrame(image, x + width, y, 2, 8, false, 24, graphics);
        drawFrame(image, x, y + height, 5, 8, false, 36, graphics);
        drawFrame(image, x + width, y + height, 7, 8, false, 40, graphics);

        if (withSoftkeys)
        {
            Image arrows = GameMIDletHOYLE.getImage(50, 0);
            int rightFrame = -1;
            int leftFrame = -1;

            if (GameMIDletHOYLE.animating)
            {
                rightFrame = 1;

                if (GameMIDletHOYLE.exitRequested)
                {
                    leftFrame = 0;
                }
            }
            else if (GameMIDletHOYLE.exitRequested)
            {
                leftFrame = 2;
            }

            if (1 == GameMIDletHOYLE.leftPriority)
            {
                int swap = rightFrame;
                rightFrame = leftFrame;
                leftFrame = swap;
            }

            if (leftFrame != -1)
            {
                drawFrame(arrows, x + 8, y + height - 8, leftFrame, 3, false, 36, graphics);
            }

            if (rightFrame != -1)
            {
                drawFrame(arrows, x + width - 8, y + height - 8, rightFrame, 3, false, 40, graphics);
            }
        }
    }

    public static final void drawPopupFull(Graphics graphics, String title, Object content, int x, int y, int maxHeight, int anchor, BitmapFont titleFont, BitmapFont bodyFont, boolean withSoftkeys)
    {
        String text = null;
        Image image = null;

        if (maxHeight == -1)
        {
            maxHeight = screenHeight - 16;

            if (withSoftkeys)
            {
                maxHeight -= 13;
            }

            if (title != null)
            {
                maxHeight -= 8 + bodyFont.baseline / 2 + titleFont.baseline;
            }
        }

        if (content instanceof String)
        {
            setupTextBox(text = (String)content, bodyFont.baseline / 2, maxHeight, bodyFont);
        }
        else if (content instanceof Image)
        {
            GameMIDletHOYLE.pointerX = (image = (Image)content).getWidth();
            GameMIDletHOYLE.colCount = image.getHeight();
        }

        int boxWidth = GameMIDletHOYLE.pointerX + 16;
        int boxHeight = GameMIDletHOYLE.colCount + 16;

        if (withSoftkeys)
        {
            boxHeight += 13;
        }

        if (title != null)
        {
            boxHeight += 8 + bodyFont.baseline / 2 + titleFont.baseline;
        }

        if ((anchor & 8) != 0)
        {
            x -= boxWidth;
        }
        else if ((anchor & 1) != 0)
        {
            x -= boxWidth / 2;
        }

        if ((anchor & 0x20) != 0)
        {
            y -= boxHeight;
        }
        else if ((anchor & 2) != 0)
        {
            y -= boxHeight / 2;
        }

        int boxY = y;

        if (title != null)
        {
            boxY += 8 + titleFont.baseline / 2;
            boxHeight -= 8 + titleFont.baseline / 2;
        }

        if (GameMIDletHOYLE.pointerX > 0 && GameMIDletHOYLE.colCount > 0)
        {
            drawPanel(graphics, x, boxY, boxWidth, boxHeight, withSoftkeys);

            if (title != null)
            {
                boxY += titleFont.baseline / 2 + bodyFont.baseline / 2;
            }

            GameMIDletHOYLE.animStep = x + 8;
            GameMIDletHOYLE.animPhase = boxY + 8;

            if (text != null)
            {
                drawTextBox(graphics, GameMIDletHOYLE.animStep, GameMIDletHOYLE.animPhase, false);
            }
            else if (image != null)
            {
                graphics.drawImage(image, GameMIDletHOYLE.animStep, GameMIDletHOYLE.animPhase, 20);
            }
        }

        if (title != null)
        {
            int titleWidth = titleFont.stringWidth(title) + 16;
            int titleX = x + (boxWidth - titleWidth) / 2;
            drawPanel(graphics, titleX, y, titleWidth, titleFont.baseline + 16, false);
            titleFont.drawString(graphics, title, titleX + 8, y + 8);
        }
    }

    public static final void drawPopup(Graphics graphics, String text, int x, int y, int maxHeight, int anchor, BitmapFont font, boolean withSoftkeys)
    {
        drawPopupFull(graphics, null, text, x, y, maxHeight, anchor, null, font, withSoftkeys);
    }

    public static final void drawPopupDefault(Graphics graphics, String title, Object content)
    {
        drawPopupFull(graphics, title, content, centerX, centerY, -1, 3, GameMIDletHOYLE.buttonB, GameMIDletHOYLE.buttonC, true);
    }

    public static final void drawBackground(Graphics graphics)
    {
        Image image;
        int tileWidth = (image = GameMIDletHOYLE.getImage(40, 0)).getWidth();

        for (int x = 0; x < screenWidth; x += tileWidth)
        {
            graphics.drawImage(image, x, centerY, 6);
        }

        Image logo;
        logo = GameMIDletHOYLE.getImage(41, 0);
        graphics.drawImage(logo, centerX, (screenWidth - logo.getWidth()) / 2, 17);
    }

    public static final void drawScreen(Graphics graphics, int flags)
    {
        switch (GameMIDletHOYLE.currentScene)
        {
            default:
                return;

            case 1:
                if (flags != 255)
                {
                    return;
                }

                drawBackground(graphics);
                graphics.setFont(Font.getDefaultFont());
                graphics.drawString(GameMIDletHOYLE.errorText, 0, 0, 20);
                return;

            case 2:
                if (flags != 255)
                {
                    return;
                }

                drawBackground(graphics);
                graphics.drawImage(GameMIDletHOYLE.getImage(36, 0), centerX, (screenHeight * 3) / 4, 3);
                return;

            case 3:
                if ((flags & 2) != 0)
                {
                    Image arrow;
                    int rowHeight = (arrow = GameMIDletHOYLE.getImage(38, 0)).getHeight();
                    rowHeight = Math.max(rowHeight, (GameMIDletHOYLE.buttonA.baseline * 3) / 2) + 0;
                    int listTop = ((screenHeight * 3) / 4 - (rowHeight * 3) / 2) - 0;
                    int margin = (screenWidth - arrow.getWidth() - GameMIDletHOYLE.menuSelected - 53 - 4) / 4;
                    int listCenterX = (screenWidth - margin * 2) - (arrow.getWidth() / 2) - (GameMIDletHOYLE.menuSelected / 2);
                    int labelWidth = 0;

                    if (GameMIDletHOYLE.screenId == 0)
                    {
                        labelWidth = GameMIDletHOYLE.buttonA.stringWidth(GameMIDletHOYLE.helpLines[GameMIDletHOYLE.menuFocus]);
                    }

                    int leftArrowX = (listCenterX - labelWidth / 2 - margin - 2) - (arrow.getWidth() / 2) - 0;
                    int rightArrowX = (listCenterX + labelWidth / 2 + margin + 2) + (arrow.getWidth() / 2) + 0;

                    if (flags != 255 && GameMIDletHOYLE.screenId == 0)
                    {
                        graphics.setClip(leftArrowX, listTop + rowHeight, rightArrowX - leftArrowX, rowHeight);
                    }

                    drawBackground(graphics);

                    if (255 == flags)
                    {
                        Image cards = GameMIDletHOYLE.getImage(37, 0);
                        int index;
                        int cardY;

                        for (index = 0; index < GameMIDletHOYLE.menuAnimStep; index++)
                        {
                            cardY = (screenHeight * (4 + index)) / 8;
                            graphics.setClip(4, cardY, 53, 64);
                            graphics.drawImage(cards, 4 - (index * 53) % cards.getWidth(), cardY - ((index * 53) / cards.getWidth()) * 64, 20);
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                        }
                    }

                    if (GameMIDletHOYLE.screenId == 0)
                    {
                        if (255 == flags)
                        {
                            Image scrollArrows = GameMIDletHOYLE.getImage(39, 0);
                            drawFrame(scrollArrows, listCenterX, listTop - rowHeight / 2, 0, 2, false, 3, graphics);
                            drawFrame(scrollArrows, listCenterX, listTop + (rowHeight * 7 - 1) / 2, 1, 2, false, 3, graphics);
                        }

                        drawFrame(arrow, leftArrowX + Math.abs(GameMIDletHOYLE.frameTick / 2 % 4 - 1), listTop + (rowHeight * 3) / 2, 0, 2, false, 6, graphics);
                        BitmapFont font;

                        for (int row = 0; row < 3; row++)
                        {
                            if (row == 1 || 255 == flags)
                            {
                                font = row == 1 ? GameMIDletHOYLE.buttonB : GameMIDletHOYLE.buttonA;
                                font.drawStringAligned(graphics, GameMIDletHOYLE.helpLines[(row + GameMIDletHOYLE.menuFocus + GameMIDletHOYLE.focusIndex - 1) % GameMIDletHOYLE.focusIndex], listCenterX, listTop + row * rowHeight + (rowHeight - GameMIDletHOYLE.buttonA.baseline) / 2, 17);
                            }
                        }

                        drawFrame(arrow, rightArrowX - Math.abs(GameMIDletHOYLE.frameTick / 2 % 4 - 1), listTop + (rowHeight * 3) / 2, 1, 2, false, 10, graphics);
                    }

                    if (255 != flags)
                    {
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                    }

                    drawCommandBar(graphics, flags);
                }

                return;

            case 5:
                if (255 != flags && 0 != GameMIDletHOYLE.screenId)
                {
                    break;
                }

                drawWorld(graphics, flags);
                drawCommandBar(graphics, flags);
                return;

            case 4:
                Image toggleImage = GameMIDletHOYLE.getImage(43, 0);
                int panelWidth = (GameMIDletHOYLE.menuSelected + toggleImage.getWidth() / 2) + 24;
                int panelHeight = (toggleImage.getHeight() + 16) + 0;
                int panelX = (screenWidth - panelWidth) / 2;
                int panelY = centerY;

                if (255 == flags)
                {
                    drawWorld(graphics, flags);

                    if (GameMIDletHOYLE.screenId == 0)
                    {
                        int hintY = panelY + panelHeight - 4;
                        drawPopup(graphics, GameMIDletHOYLE.getString("\u000b\f\r\u000e\u000f\u0010".charAt(GameMIDletHOYLE.cardStyle)), centerX, hintY, (screenHeight - hintY - 15) - 16, 17, GameMIDletHOYLE.buttonC, false);
                        drawPanel(graphics, panelX, panelY, panelWidth, panelHeight, false);
                        GameMIDletHOYLE.buttonB.drawStringAligned(graphics, GameMIDletHOYLE.helpLines[GameMIDletHOYLE.cardStyle], centerX, panelY + 8, 17);
                        Image dots = GameMIDletHOYLE.getImage(42, 0);
                        int dotSpace = GameMIDletHOYLE.menuSelected - (dots.getWidth() / 2) * 6;
                        int dotGap = dotSpace / 7;
                        int dotX = panelX + dotGap + (panelWidth - GameMIDletHOYLE.menuSelected + dotSpace % 7) / 2;
                        int dotStep = dotGap + dots.getWidth() / 2;

                        for (int dot = 0; dot < 6; dot++)
                        {
                            drawFrame(dots, dotX + dot * dotStep, panelY + panelHeight - 8, dot == GameMIDletHOYLE.cardStyle ? 1 : 0, 2, false, 36, graphics);
                        }

                        Image bannerIcon = GameMIDletHOYLE.getImage(44, 0);
                        int bannerHeight = Math.max(GameMIDletHOYLE.buttonC.baseline, bannerIcon.getHeight()) + 16;

                        if (GameMIDletHOYLE.cardStyle == GameMIDletHOYLE.dailyGame)
                        {
                            String bannerText = GameMIDletHOYLE.getString(52);
                            int bannerWidth = (0 + GameMIDletHOYLE.buttonC.stringWidth(bannerText) + (bannerIcon.getWidth() + 8) * 2) - 0 + 8;
                            int bannerX = centerX - bannerWidth / 2;
                            drawPanel(graphics, bannerX, 0, bannerWidth, bannerHeight, false);
                            graphics.drawImage(bannerIcon, bannerX + 8, bannerHeight / 2, 6);
                            graphics.drawImage(bannerIcon, (bannerX + bannerWidth) - 8, bannerHeight / 2, 10);
                            GameMIDletHOYLE.buttonC.drawStringAligned(graphics, bannerText, centerX, (bannerHeight - GameMIDletHOYLE.buttonC.baseline) / 2, 17);
                        }

                        if (GameMIDletHOYLE.messageVisible)
                        {
                            String message = GameMIDletHOYLE.getString(78);
                            wrapText(message, screenWidth - 16, GameMIDletHOYLE.buttonC);
                            message = textBuffer.toString();
                            int messageWidth = measureMaxWidth(message, GameMIDletHOYLE.buttonD) + 16;
                            int messageHeight = (3 * countLines(message) - 1) * GameMIDletHOYLE.buttonD.baseline / 2 + 16;
                            int messageY = (panelY + bannerHeight - messageHeight) / 2;
                            drawPanel(graphics, centerX - messageWidth / 2, messageY, messageWidth, messageHeight, false);
                            drawLines(graphics, message, centerX, messageY + 8, 1, GameMIDletHOYLE.buttonD, GameMIDletHOYLE.buttonD.baseline / 2);
                        }
                    }
                }

                if (0 == GameMIDletHOYLE.screenId && (flags & 0x10) != 0)
                {
                    drawFrame(toggleImage, panelX + 8, panelY + 8, GameMIDletHOYLE.scrollUpPending ? 1 : 0, 4, false, 20, graphics);
                    drawFrame(toggleImage, (panelX + panelWidth) - 8, panelY + 8, GameMIDletHOYLE.nextVariantRequested ? 3 : 2, 4, false, 24, graphics);
                }

                if (255 == flags)
                {
                    drawCommandBar(graphics, flags);

                    if (GameMIDletHOYLE.screenId == 0)
                    {
                        GameMIDletHOYLE.buttonD.drawStringAligned(graphics, GameMIDletHOYLE.getString(142), centerX, screenHeight - (15 - GameMIDletHOYLE.buttonC.baseline) / 2 + 1 + 0, 33);
                    }
                }

                return;
        }
    }

    public static final void drawMenu(Graphics graphics, int flags)
    {
        switch (GameMIDletHOYLE.screenId)
        {
            default:
                if ((flags & 0xfc) == 252)
                {
                    drawPopupDefault(graphics, GameMIDletHOYLE.caption, GameMIDletHOYLE.body);
                }

                break;

            case 20: // '\024'
                if ((flags & 0xfc) == 252)
                {
                    drawPopupFull(graphics, GameMIDletHOYLE.getString(37), GameMIDletHOYLE.body, centerX, 0, screenHeight, 17, GameMIDletHOYLE.buttonB, GameMIDletHOYLE.buttonC, false);
                    Image scrollArrows = GameMIDletHOYLE.getImage(39, 0);
                    Image pointer = GameMIDletHOYLE.getImage(38, 0);
                    int softkeyHeight = 13;
                    int listWidth = GameMIDletHOYLE.menuSelected + 16 + pointer.getWidth() + 4;
                    int listX = centerX - listWidth / 2;
                    int headerHeight = (0 + (GameMIDletHOYLE.buttonC.baseline * 3) / 2 * 3) - 0 + 24 + (0 + GameMIDletHOYLE.buttonB.baseline) - 0;
                    int space = screenHeight - headerHeight - 16 - 15;
                    int fitsAll = 1;
                    int textOffset = 8;
                    int visibleRows = GameMIDletHOYLE.itemCount;
                    int item = 0;

                    // too many entries: show a scrolling window centred on the selection
                    if (space / GameMIDletHOYLE.buttonC.baseline < GameMIDletHOYLE.itemCount)
                    {
                        fitsAll = 0;
                        int rowsFit;
                        int odd = (rowsFit = (space - scrollArrows.getHeight() * 4) / GameMIDletHOYLE.buttonC.baseline) % 2;
                        visibleRows = rowsFit + odd - 1;
                        textOffset = 8 + scrollArrows.getHeight();
                        item = (GameMIDletHOYLE.dragX - visibleRows / 2 + GameMIDletHOYLE.itemCount) % GameMIDletHOYLE.itemCount;
                    }

                    Math.max(softkeyHeight, scrollArrows.getHeight());
                    int listHeight = (visibleRows * GameMIDletHOYLE.buttonC.baseline + 16 + softkeyHeight) - 0;
                    int bottom = screenHeight - 15;
                    int listY = (headerHeight + bottom - listHeight) / 2;
                    int rowY = textOffset + listY;
                    int selectedWidth = GameMIDletHOYLE.menuSelected;
                    drawPanel(graphics, listX, listY, listWidth, listHeight + 0, true);

                    for (int row = 0; row < visibleRows; row++)
                    {
                        if (item == GameMIDletHOYLE.dragX)
                        {
                            drawFrame(pointer, (centerX - 2 - selectedWidth / 2) - Math.abs(GameMIDletHOYLE.frameTick / 2 % 4 - 1), rowY + GameMIDletHOYLE.buttonC.baseline / 2, 0, 2, false, 10, graphics);
                            drawFrame(pointer, centerX + 2 + selectedWidth / 2 + Math.abs(GameMIDletHOYLE.frameTick / 2 % 4 - 1), rowY + GameMIDletHOYLE.buttonC.baseline / 2, 1, 2, false, 6, graphics);
                            GameMIDletHOYLE.buttonD.drawStringAligned(graphics, GameMIDletHOYLE.helpLines[item], centerX, rowY, 17);
                        }
                        else
                        {
                            GameMIDletHOYLE.buttonC.drawStringAligned(graphics, GameMIDletHOYLE.helpLines[item], centerX, rowY, 17);
                        }

                        rowY += GameMIDletHOYLE.buttonC.baseline;
                        item = (item + 1) % GameMIDletHOYLE.itemCount;
                    }

                    if (fitsAll == 0)
                    {
                        drawFrame(scrollArrows, centerX, listY + 8, 0, 2, false, 17, graphics);
                        drawFrame(scrollArrows, centerX, (listY + listHeight - 8) - softkeyHeight, 1, 2, false, 33, graphics);
                    }
                }

                break;

            case 1: // '\001'
                if ((flags & 0xfc) != 0)
                {
                    setupTextBox((String)GameMIDletHOYLE.body, GameMIDletHOYLE.buttonC.baseline / 2, screenHeight, GameMIDletHOYLE.buttonC);
                    int boxWidth = 0 + GameMIDletHOYLE.pointerX + 16 - 2;
                    int boxHeight = 0 + GameMIDletHOYLE.colCount + 16 + 13;
                    Image spinner = GameMIDletHOYLE.getImage(49, 0);
                    int spinnerHeight = spinner.getHeight() / 5;
                    int totalHeight = boxHeight + (8 + GameMIDletHOYLE.buttonC.baseline / 2 + spinnerHeight);
                    int boxX = centerX - boxWidth / 2;
                    int boxY = centerY - totalHeight / 2;
                    int spinnerY = boxY;
                    boxY += 8 + spinnerHeight / 2;
                    totalHeight -= 8 + spinnerHeight / 2;

                    if ((flags & 0xfc) == 252)
                    {
                        drawPanel(graphics, boxX, boxY, boxWidth, totalHeight, true);
                    }

                    boxY += spinnerHeight / 2 + GameMIDletHOYLE.buttonC.baseline / 2;

                    if ((flags & 0x40) != 0)
                    {
                        drawTextBox(graphics, boxX + 8 + 0, boxY + 8, (flags & 0xfc) != 252);
                    }

                    int spinnerBoxWidth = (0 + spinner.getWidth()) - 0 + 16;
                    int spinnerX = boxX + (boxWidth - spinnerBoxWidth) / 2;

                    if ((flags & 0xfc) == 252)
                    {
                        drawPanel(graphics, spinnerX, spinnerY, spinnerBoxWidth, spinnerHeight + 16, false);
                    }

                    if ((flags & 0x80) != 0)
                    {
                        int frame = GameMIDletHOYLE.frameTick % (GameMIDletHOYLE.framesPerSecond * 4) / 2;

                        if (frame >= 5)
                        {
                            frame = 0;
                        }

                        drawFrame(spinner, spinnerX + 8, spinnerY + 8, frame, 5, true, 20, graphics);
                    }
                }

                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 15:
            case 50:
                if ((flags & 8) != 0)
                {
                    Image pointer = GameMIDletHOYLE.getImage(38, 0);
                    int panelWidth = GameMIDletHOYLE.menuSelected + pointer.getWidth() + 24;

                    if (GameMIDletHOYLE.screenId == 6 || GameMIDletHOYLE.screenId == 7)
                    {
                        panelWidth = screenWidth;
                    }

                    int rowHeight = Math.max(pointer.getHeight(), GameMIDletHOYLE.buttonC.baseline * 3 / 2) + 0;
                    int menuHeight = GameMIDletHOYLE.itemCount * rowHeight - rowHeight + GameMIDletHOYLE.buttonC.baseline + 24 + GameMIDletHOYLE.buttonC.baseline / 2
                            + GameMIDletHOYLE.buttonB.baseline + 13;
                    int menuTop = (screenHeight - menuHeight) / 2;
                    int selectedWidth = GameMIDletHOYLE.buttonC.stringWidth(GameMIDletHOYLE.helpLines[GameMIDletHOYLE.dragX]);
                    int panelX = (screenWidth - panelWidth) / 2;
                    int panelY = menuTop + 8 + GameMIDletHOYLE.buttonB.baseline / 2;
                    int panelHeight = menuHeight - (8 + GameMIDletHOYLE.buttonB.baseline / 2);
                    int firstRowY = panelY + GameMIDletHOYLE.buttonB.baseline / 2 + GameMIDletHOYLE.buttonC.baseline / 2 + 8;

                    // partial repaint: only the selected row
                    if ((flags & 0xfc) != 252)
                    {
                        graphics.setClip(panelX, firstRowY + GameMIDletHOYLE.dragX * rowHeight - (rowHeight - GameMIDletHOYLE.buttonC.baseline) / 2, panelWidth, rowHeight);
                    }

                    drawPanel(graphics, panelX, panelY, panelWidth, panelHeight, true);
                    drawFrame(pointer, centerX - selectedWidth / 2 - 4 - Math.abs(GameMIDletHOYLE.frameTick / 2 % 4 - 1),
                            firstRowY + GameMIDletHOYLE.dragX * rowHeight + GameMIDletHOYLE.buttonC.baseline / 2, 0, 2, false, 10, graphics);
                    drawFrame(pointer, centerX + selectedWidth / 2 + 4 + Math.abs(GameMIDletHOYLE.frameTick / 2 % 4 - 1),
                            firstRowY + GameMIDletHOYLE.dragX * rowHeight + GameMIDletHOYLE.buttonC.baseline / 2, 1, 2, false, 6, graphics);

                    for (int row = 0; row < GameMIDletHOYLE.itemCount; row++)
                    {
                        if (row == GameMIDletHOYLE.dragX || (flags & 0xfc) == 252)
                        {
                            BitmapFont rowFont = row == GameMIDletHOYLE.dragX ? GameMIDletHOYLE.buttonD : GameMIDletHOYLE.buttonC;
                            rowFont.drawStringAligned(graphics, GameMIDletHOYLE.helpLines[row], centerX, firstRowY + row * rowHeight, 17);
                        }
                    }

                    if ((flags & 0xfc) == 252)
                    {
                        int titleWidth = GameMIDletHOYLE.buttonB.stringWidth(GameMIDletHOYLE.header) + 16;
                        int titleX = (screenWidth - titleWidth) / 2;
                        drawPanel(graphics, titleX, menuTop, titleWidth, GameMIDletHOYLE.buttonB.baseline + 16, false);
                        GameMIDletHOYLE.buttonB.drawString(graphics, GameMIDletHOYLE.header, titleX + 8, menuTop + 8);
                        return;
                    }

                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    return;
                }

                break;

            case 21: // '\025'
            case 22: // '\026'
            case 27: // '\033'
                Image toggleImage = GameMIDletHOYLE.getImage(43, 0);

                if ((flags & 0xfc) == 252)
                {
                    Image preview = GameMIDletHOYLE.blankImages[GameMIDletHOYLE.dragX];
                    Image dots = GameMIDletHOYLE.getImage(42, 0);
                    GameMIDletHOYLE.pointerX = screenWidth - 32;
                    GameMIDletHOYLE.colCount = 84 + toggleImage.getHeight() + GameMIDletHOYLE.buttonB.baseline;
                    int previewX = centerX - (preview.getWidth() / 2 + 64) / 2;
                    int tileX = previewX + preview.getWidth() / 2;
                    graphics.setClip(0, 0, screenWidth, screenHeight - 15);
                    fillTiled(graphics, GameMIDletHOYLE.dragX, false);
                    graphics.setClip(0, 0, screenWidth, screenHeight);

                    if (GameMIDletHOYLE.screenId != 21)
                    {
                        drawPopupDefault(graphics, GameMIDletHOYLE.caption, GameMIDletHOYLE.body);
                    }
                    else
                    {
                        drawPopupFull(graphics, GameMIDletHOYLE.getString(65), null, centerX, centerY - 7, GameMIDletHOYLE.colCount, 3, GameMIDletHOYLE.buttonB, GameMIDletHOYLE.buttonC, false);
                        graphics.setColor(0);
                        graphics.fillRect(tileX + 4, GameMIDletHOYLE.animPhase + 2 + 4, 64, 64);
                        graphics.setClip(tileX, GameMIDletHOYLE.animPhase + 2, 64, 64);
                        fillTiled(graphics, GameMIDletHOYLE.dragX, false);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(preview, previewX, GameMIDletHOYLE.animPhase, 20);

                        if (GameMIDletHOYLE.dragX >= GameMIDletHOYLE.counterB)
                        {
                            String s = GameMIDletHOYLE.getString(84);
                            s = GameMIDletHOYLE.insertNumber(s, GameMIDletHOYLE.levelThreshold(GameMIDletHOYLE.dragX));
                            GameMIDletHOYLE.buttonC.drawStringAligned(graphics, s, centerX, GameMIDletHOYLE.animPhase + 4 + 4 + 64, 17);
                        }

                        GameMIDletHOYLE.buttonB.drawStringAligned(graphics, GameMIDletHOYLE.helpLines[GameMIDletHOYLE.dragX], centerX, (GameMIDletHOYLE.animPhase + GameMIDletHOYLE.colCount - toggleImage.getHeight()) - 0, 17);
                        int dotSpace = GameMIDletHOYLE.pointerX - toggleImage.getWidth() / 2 - dots.getWidth() / 2 * 11;
                        int dotGap = dotSpace / 12;
                        int dotX = GameMIDletHOYLE.animStep + toggleImage.getWidth() / 4 + dotGap + dotSpace % 12 / 2;
                        int dotStep = dotGap + dots.getWidth() / 2;

                        for (int dot = 0; dot < 11; dot++)
                        {
                            drawFrame(dots, dotX + dot * dotStep, GameMIDletHOYLE.animPhase + GameMIDletHOYLE.colCount, dot == GameMIDletHOYLE.dragX ? 1 : 0, 2, false, 36, graphics);
                        }
                    }

                    drawCommandBar(graphics, flags);
                    BitmapFont font;
                    font = 21 == GameMIDletHOYLE.screenId ? GameMIDletHOYLE.buttonD : GameMIDletHOYLE.buttonE;
                    font.drawStringAligned(graphics, GameMIDletHOYLE.countText(GameMIDletHOYLE.bestScores[0]), centerX, screenHeight - (15 - GameMIDletHOYLE.buttonC.baseline) / 2 + 1, 33);
                }

                if ((flags & 0x10) != 0 && GameMIDletHOYLE.screenId == 21)
                {
                    drawFrame(toggleImage, GameMIDletHOYLE.animStep, GameMIDletHOYLE.animPhase + GameMIDletHOYLE.colCount, GameMIDletHOYLE.scrollUpPending ? 1 : 0, 4, false, 36, graphics);
                    drawFrame(toggleImage, GameMIDletHOYLE.animStep + GameMIDletHOYLE.pointerX, GameMIDletHOYLE.animPhase + GameMIDletHOYLE.colCount, GameMIDletHOYLE.nextVariantRequested ? 3 : 2, 4, false, 40, graphics);
                }

                break;
        }
    }

    public static final void fillTiled(Graphics graphics, int index, boolean alternate)
    {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipRight = clipX + graphics.getClipWidth();
        int clipBottom = clipY + graphics.getClipHeight();
        Image image;
        int tileWidth = (image = alternate ? GameMIDletHOYLE.themeImagesAlt[index] : GameMIDletHOYLE.themeImages[index]).getWidth();
        int tileHeight = image.getHeight();
        int startX = clipX - clipX % tileWidth;

        for (int tileY = clipY - clipY % tileHeight; tileY < clipBottom; tileY += tileHeight)
        {
            for (int tileX = startX; tileX < clipRight; tileX += tileWidth)
            {
                graphics.drawImage(image, tileX, tileY, 20);
            }
        }
    }

    public static final void drawWorld(Graphics graphics, int flags)
    {
        if (255 == flags)
        {
            GameMIDletHOYLE.resetDirtyRects();
        }

        GameMIDletHOYLE.takeDirtyRects();
        boolean settled = !GameMIDletHOYLE.isNotMainMenu();

        for (int rect = 0; rect < GameMIDletHOYLE.paintCount; rect++)
        {
            int left = GameMIDletHOYLE.paintLeft[rect];
            int top = GameMIDletHOYLE.paintTop[rect];
            graphics.setClip(left, top, GameMIDletHOYLE.paintRight[rect] - left, Math.min(screenHeight - 15, GameMIDletHOYLE.paintBottom[rect]) - top);
            fillTiled(graphics, GameMIDletHOYLE.backStyle, GameMIDletHOYLE.isNotMainMenu());

            boolean hasSpread = false;

            for (int index = GameMIDletHOYLE.objectCount - 1; index >= 0; index--)
            {
                CardPile cardpile;

                if ((cardpile = GameMIDletHOYLE.allPiles[index]).spread == 3)
                {
                    hasSpread = true;
                    continue;
                }

                cardpile.draw(graphics);

                if (cardpile.visibleCount < cardpile.cardCount)
                {
                    settled = false;
                }
            }

            // spread piles are drawn one card layer per pass until none has more
            for (int pass = 0; hasSpread; pass++)
            {
                hasSpread = false;

                for (int index = 0; index < GameMIDletHOYLE.objectCount; index++)
                {
                    CardPile cardpile;

                    if ((cardpile = GameMIDletHOYLE.allPiles[index]).spread == 3)
                    {
                        hasSpread |= cardpile.drawCard(graphics, pass);
                    }
                }
            }
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);

        if (0 == GameMIDletHOYLE.screenId && settled && GameMIDletHOYLE.cursorColumn != -1 && GameMIDletHOYLE.cursorRow != -1)
        {
            GameMIDletHOYLE.drawCursor(graphics, GameMIDletHOYLE.cursorColumn, GameMIDletHOYLE.cursorRow);
        }
    }

    public static final void resetKeyTimer()
    {
        lastKeyTime = System.currentTimeMillis() - 650L;
    }
}
