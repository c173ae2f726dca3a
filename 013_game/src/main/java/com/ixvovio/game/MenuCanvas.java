/*
 * Shows menus, wrapped messages and score tables, drawn over a game screen or a background image,
 * on a canvas that paints into an offscreen buffer and then copies the buffer to the display. The
 * show methods call reset, store titles and lines, then call init to work out the layout that
 * paint, drawList and keyPressed read. Key presses go through handleGameAction, which turns them
 * into commands passed to the midlet's commandAction. showScreen with a positive delay starts a
 * thread that plays a sound, repaints, waits, then asks the midlet to show the menu. paint needs
 * the buffer that showNotify creates and hideNotify drops.
 */
package com.ixvovio.game;

import java.util.Vector;

import com.ixvovio.resource.ResourceLoader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class MenuCanvas extends Canvas implements Runnable 
{
    // instance data
    private GameMIDlet midlet;
    private ResourceLoader loader;
    /**
     * A value of -1 means no image; setImageClip reloads the image only when this index changes.
     */
    private int imageIndex;
    /**
     * When positive, paint clips the background image to this many rows from the top, and init
     * reserves the same height as header space above the list.
     */
    private int imageClipHeight;
    private Image image;
    /**
     * Set by showScreen and cleared by reset; while it is set, every paint clears the whole buffer
     * first.
     */
    private boolean redrawRequested, animating;
    private Thread thread;
    /**
     * The run thread passes this to midlet.onSoundEvent, but only when it is zero or more.
     */
    private int nextScreen;
    private int delay;
    /**
     * A one-shot flag: the next paint clears the buffer and then resets it.
     */
    private boolean needsFullRedraw;
    public int backgroundColor = 0xFFFFFF;
    private int canvasWidth, canvasHeight;
    /**
     * When not null, paint draws this game screen in place of the background image.
     */
    public GameScreen screen = null;
    private Image buffer;
    private Graphics bufferGraphics;
    
    // window/title data
    private String titles[];
    
    // list mode data
    private String lines[], secondaryLines[];
    private int margin, padding;
    private boolean showScrollBar;
    private int shadowColor, selectedColor, normalColor, lineHeight;
    private boolean menuActive;
    private Command leftCommand, rightCommand;
    /**
     * windowOffset is the row of the selected item inside the visible window, so the first drawn
     * item is selectedIndex - windowOffset.
     */
    private int windowOffset, selectedIndex, textWidth;
    private int headerHeight, listHeight, visibleCount;
    /**
     * True for message pages: the whole page scrolls one line at a time, nothing is highlighted,
     * and every row uses selectedColor.
     */
    private boolean fixedPage;
    private Font font;
    
    // score mode data
    private boolean scoreMode;
    private String scoreNames[];
    private int scores[];
    private String scoreTitle;
    private String scoreSubtitle;
    
    // commands
    public static final Command cursorCommand = new Command("c", Command.ITEM, 1000);
    
    public MenuCanvas(GameMIDlet midlet, ResourceLoader loader) 
    {
        super();
        this.midlet = midlet;
        this.loader = loader;
        imageIndex = -1;
        imageClipHeight = 0;
        nextScreen = -1;
        selectedIndex = 0;
        image = null;
        // The size is read once here, and all later layout and buffer sizes use these cached
        // values.
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        font = midlet.defaultFont; 
        lineHeight = font.getHeight();
        // titles must exist before setLayout runs, because setLayout calls init, which reads
        // titles[0].
        titles = new String[2];
        setLayout(5, 5, true, 0, 0xFFFFFF, 0x707070);
    }
    
    protected void showNotify()
    {
        // A new back buffer is made every time the canvas is shown; paint draws into
        // bufferGraphics, so it relies on this having run.
        buffer = Image.createImage(canvasWidth, canvasHeight);
        bufferGraphics = buffer.getGraphics();
    }
    
    protected void hideNotify()
    {
        buffer = null;
        bufferGraphics = null;
    }
    
    private void startThread() 
    {
        animating = true;
        thread = new Thread(this);
        thread.start();
    }
    
    /**
     * Runs the delayed part of showScreen: play the sound for the chosen screen, draw the frame at
     * once, wait the delay in milliseconds, then let the midlet load and show the menu.
     */
    public void run() 
    {
    	try 
    	{
            if (nextScreen >= 0) 
            {
	            midlet.onSoundEvent(nextScreen);
            }
            repaint();
            serviceRepaints();
	        try { Thread.sleep(delay); } catch (InterruptedException e) {}
            midlet.awaitLoadAndShowMenu(0);
        } 
    	catch (Exception e) {}
    }
    
    /**
     * With a delay of zero or less no thread starts, so neither the sound nor the menu hand-off in
     * run takes place.
     */
    public void showScreen(int screen, int delay) 
    {
        Display.getDisplay(midlet).setCurrent(this);
        requestFullRedraw();
        nextScreen = screen;
        this.delay = delay;
        redrawRequested = true;
        if (delay > 0) startThread();
    }
    
    public void setImage(int index) 
    {
        setImageClip(index, 0);
    }

    /**
     * Calling this with the same index again keeps the loaded image and changes only the clip; for
     * example, setImageClip(3, 40) followed by setImageClip(3, 0) reuses image 3 and lifts the
     * clip.
     */
    public void setImageClip(int index, int clipSize) 
    {
        if (index != imageIndex) image = null;
        imageIndex = index;
        imageClipHeight = clipSize;
        if (image == null && imageIndex >= 0) image = loader.loadImage(imageIndex);
    }
    
    /**
     * A command is removed and added only when it differs from the current one, so passing the
     * same pair again leaves the command bar as it is.
     */
    public void setCommands(Command leftCommand, Command rightCommand) 
    {
    	if (leftCommand != this.leftCommand) 
        {
            removeCommand(this.leftCommand);
            if (leftCommand != null) addCommand(leftCommand);
        }
        if (rightCommand != this.rightCommand) 
        {
            removeCommand(this.rightCommand);
            if (rightCommand != null) addCommand(rightCommand);
        }
        this.leftCommand = leftCommand;
        this.rightCommand = rightCommand;
        repaint();
    }
    
    public void requestFullRedraw() 
    {
        needsFullRedraw = true;
    }
    
    public void paint(Graphics screenGraphics) 
    {
    	Graphics bufferGraphics = this.bufferGraphics;
    	// clear the screen if needed
        if (needsFullRedraw || redrawRequested || (screen == null && image == null)) 
        {
        	int oldColor = bufferGraphics.getColor();
        	bufferGraphics.setColor(backgroundColor);
        	bufferGraphics.fillRect(0, 0, canvasWidth, canvasHeight);
        	bufferGraphics.setColor(oldColor);
        	needsFullRedraw = false;
        }
        
        // draw background image
        int yPos = 0;
        if (screen != null) 
        {
        	// draw game screen
        	bufferGraphics.setClip(0, 0, canvasWidth, canvasHeight);
    		screen.animating = true;
        	screen.paint(bufferGraphics);
        } 
        else if (image != null) 
        {
        	// draw background image
            int xPos = canvasWidth >> 1;
            if (isMenuActive()) 
            {
            	// align top of image with top of screen
            	yPos = image.getHeight();
            } 
            else 
            {
            	// draw image centered on the screen
            	yPos = (canvasHeight + image.getHeight()) >> 1;
            }
            bufferGraphics.setClip(0, 0, canvasWidth, imageClipHeight > 0 ? imageClipHeight : canvasHeight);
            bufferGraphics.drawImage(image, xPos, yPos, Graphics.BOTTOM | Graphics.HCENTER);
            bufferGraphics.setClip(0, 0, canvasWidth, canvasHeight);
        }
        if (isMenuActive()) 
        {
        	// draw list items
        	drawList(bufferGraphics);
        }
        if (isScoreMode()) 
        {
        	// draw score table
        	drawScores(bufferGraphics);
        }
        
        // draw window/screen titles
        yPos = headerHeight - lineHeight;
        int xPos = canvasWidth >> 1;
        if (titles[0] != null) 
        {
            bufferGraphics.setFont(midlet.titleFont);
            if (titles[1] != null) 
            {
            	// draw second line of title
            	drawOutlinedText(bufferGraphics, titles[1], xPos, yPos, 0xFFFFFF, 0, Graphics.HCENTER | Graphics.TOP);
            	yPos -= midlet.titleFont.getHeight();
            }
            drawOutlinedText(bufferGraphics, titles[0], xPos, yPos, 0xFFFFFF, 0, Graphics.HCENTER | Graphics.TOP);
        }
        
        // copy back buffer to the screen
        screenGraphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    
    public void reset() 
    {
        // clear the current screen state
        scoreMode = false;
        menuActive = false;
        redrawRequested = false;
        lines = null;
        secondaryLines = null;
        // Clearing the commands here means init, when a show method calls it next, reserves no row
        // for a left command.
        setCommands(null, null);
        titles[0] = titles[1] = null;
    }
    
    public void keyReleased(int key) 
    {
    }
    
    public void keyPressed(int key) 
    {
        boolean repaint = false;
        // Keys are ignored unless a menu, message or score table is showing.
        if (isMenuActive() || isScoreMode()) 
        {
        	// process key presses for current menu
            repaint = handleGameAction(getGameAction(key));
        }
        if (repaint) repaint();
    }
    
    public boolean isMenuActive() 
    {
        return menuActive;
    }
    
    public boolean isListMode() 
    {
    	return menuActive && !fixedPage;
    }
    
    public void showMessage(String message) 
    {
    	showTitledMessage(null, null, message);
    }
    
    public void showTitledMessage(String title1, String title2, String message) 
    {
        // wrap message to screen width
        reset();
        titles[0] = title1;
        titles[1] = title2;
        // The wrap width leaves room for the margin and padding on both sides, plus 8 pixels for
        // the scroll bar; with a width of 176, margin 5 and padding 5, lines wrap at 148 pixels.
        lines = wrapText(message, canvasWidth - 2 * (margin + padding) - (showScrollBar ? 8 : 0), font);
        // init has to follow the title assignments, because it counts the title rows in the header
        // height.
        init();
        menuActive = true;
        fixedPage = true;
        repaint();
        serviceRepaints();
    }
    
    public void showList(String listItems[]) 
    {
        showTitledList(null, null, listItems, null, false);
    }
    
    public void showTitledList(String title1, String title2, String listItems[], String secondaryItems[], boolean fixedPage) 
    {
        reset();
        titles[0] = title1;
        titles[1] = title2;
        lines = listItems;
        secondaryLines = secondaryItems;
        init();
        menuActive = true;
        this.fixedPage = fixedPage;
        repaint();
        serviceRepaints();
    }
    
    public void showMessageText(String message) 
    {
    	showMessage(message);
    }
    
    /**
     * The selection is kept when the list is replaced, unless the window that starts at the first
     * visible item would run past the end of the new list; in that case init recomputes the layout
     * and moves the selection back to the top.
     */
    public void updateList(String listItems[]) 
    {
        if (lines == null) 
        {
            showList(listItems);
        } 
        else 
        {
        	menuActive = true;
            lines = listItems;
            if (selectedIndex - windowOffset + visibleCount > lines.length) init();
            repaint();
            serviceRepaints();
        }
    }
    
    public void setLayout(int margin, int padding, boolean showScrollBar, int shadowColor, int selectedColor, int normalColor) 
    {
        this.margin = margin;
        this.padding = padding;
        this.showScrollBar = showScrollBar;
        this.shadowColor = shadowColor;
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        init();
        repaint();
    }
    
    /**
     * Sets the selection back to the top and computes the list area. The header holds the clipped
     * image height, or the full image height when the image takes at most half the canvas, plus
     * one title-font line per title. Example: canvas height 208, margin 5, no header and no
     * command, so listHeight starts at 198; with padding 5 and lineHeight 15, (198 - 10) / 15 = 12
     * rows; with 20 lines visibleCount is 12, and listHeight shrinks to 12 * 15 + 10 = 190.
     */
    private void init() 
    {
        selectedIndex = 0;
        windowOffset = 0;
        headerHeight = 0;
        if (imageClipHeight > 0) headerHeight += imageClipHeight;
        else if (image != null && image.getHeight() <= canvasHeight >> 1) headerHeight += image.getHeight();
        if (titles[0] != null) 
        {
            int titleHeight = midlet.titleFont.getHeight();
            headerHeight += titleHeight;
            if (titles[1] != null) headerHeight += titleHeight;
        }
        textWidth = canvasWidth - margin * 2;
        listHeight = canvasHeight - margin * 2 - headerHeight;
        if (leftCommand != null) listHeight -= lineHeight + 2;
        // When lines is null, visibleCount keeps its previous value and is only capped by the
        // space that is free.
        if (lines != null) visibleCount = lines.length;
        visibleCount = Math.min(visibleCount, (listHeight - 2 * padding) / lineHeight);
        listHeight = visibleCount * lineHeight + 2 * padding;
    }
    
    public int getSelectedIndex() 
    {
        return selectedIndex;
    }
    
    /**
     * Returns whether a repaint is needed. This is true for every handled action, even when the
     * selection is already at an end and does not move; only the keys that are not handled return
     * false.
     */
    private boolean handleGameAction(int action) 
    {
        Command command = null;
        boolean repaint = true;
        if (isScoreMode()) 
        {
        	switch (action) 
        	{
        		case Canvas.LEFT:
        			command = midlet.previousCommand;
        			break;
        		case Canvas.RIGHT:
        			command = midlet.nextCommand;
        			break;
        		case Canvas.FIRE:
        			menuActive = false;
	                command = List.SELECT_COMMAND;
	                break;
                default:
                	repaint = false;
                	break;
            }
        } 
        else 
        {
	    	switch (action) 
	    	{
	        	// In list mode the window scrolls up only once the selection reaches the top
	        	// visible row. On fixed pages windowOffset stays 0, so selectedIndex is the first
	        	// visible line.
	        	case Canvas.UP:
	        		if (selectedIndex > 0) 
	                { 
	                    selectedIndex--;
	                    if (!fixedPage && windowOffset > 0) windowOffset--;
	                    command = cursorCommand;
	                }
	                break;
	            case Canvas.LEFT:
	    	        command = midlet.previousCommand;
	    	        break;
	            case Canvas.RIGHT:
	    	        command = midlet.nextCommand;
	    	        break;
	            case Canvas.DOWN:
	            	int max = lines.length - 1;
	            	if (fixedPage) max -= visibleCount - 1;
	            	if (selectedIndex < max) 
	                { 
	                    selectedIndex++;
	                    if (!fixedPage && windowOffset < visibleCount - 1) windowOffset++;
	                    command = cursorCommand;
	                }
	                break;
	            // FIRE closes the menu before the select command goes out, so the next paint no
	            // longer draws the list unless the command handler shows another one.
	            case Canvas.FIRE:
	                menuActive = false;
	                command = List.SELECT_COMMAND;
	                break;
	            default:
	            	repaint = false;
	            	break;
	        }
        }
        if (command != null) midlet.commandAction(command, this);
        return repaint;
    }
    
    private void drawList(Graphics screenGraphics) 
    {
        int oldColor = screenGraphics.getColor();
        Font oldFont = screenGraphics.getFont();
        screenGraphics.setFont(font);
        // Only the window of visibleCount items is drawn, starting at the first visible item;
        // secondaryLines, when present, must hold at least as many entries as lines.
        int firstItem = (selectedIndex - windowOffset);
        int lastItem = (selectedIndex - windowOffset) + visibleCount;
        int xPos = margin + padding;
        int xPos2 = canvasWidth - xPos - 2;
        int yPos = margin + headerHeight + padding;
        for (int i = firstItem; i < lastItem; i++) 
        {
        	int color;
        	if (isListMode() && i == selectedIndex) color = selectedColor;
        	else color = fixedPage ? selectedColor : normalColor;
        	drawOutlinedText(screenGraphics, lines[i], xPos, yPos, color, 0, Graphics.LEFT | Graphics.TOP);
            if (secondaryLines != null) drawOutlinedText(screenGraphics, secondaryLines[i], xPos2, yPos, color, 0, Graphics.RIGHT | Graphics.TOP);
            yPos += lineHeight;
        }
        // The track is listHeight - 10 pixels high, and the thumb's offset and length are scaled
        // by item counts. For example, with listHeight 190 the track is 180; with 20 lines, first
        // item 8 and 12 visible, the thumb starts 72 pixels down and is 108 pixels long.
        if (lines.length > visibleCount && showScrollBar) 
        {
            int sx = margin + textWidth - 5;
            int sy = margin + headerHeight + 5;
            int sw = 2;
            int sh = listHeight - 10;
            int y = sh * firstItem / lines.length;
            int height = sh * visibleCount / lines.length;
            screenGraphics.setColor(0);
            screenGraphics.fillRect(sx, sy, sw, sh);
            screenGraphics.setColor(0xFFFFFF);
            screenGraphics.fillRect(sx, sy + y, sw, height);
        }
        screenGraphics.setClip(0, 0, canvasWidth, canvasHeight);
        screenGraphics.setFont(oldFont);
        screenGraphics.setColor(oldColor);
    }
    
    public boolean isScoreMode() 
    {
        return scoreMode;
    }
    
    public void showScores(String title1, String title2, String names[], int scores[]) 
    {
        reset();
        scoreMode = true;
        scoreTitle = title1;
        scoreSubtitle = title2;
        scoreNames = names;
        this.scores = scores;
        repaint();
        serviceRepaints();
    }
    
    private void drawScores(Graphics screenGraphics) 
    {
    	Font titleFont = midlet.titleFont;
    	Font bodyFont = midlet.defaultFont;
        // calculate column spacing in pixels
        int padding = 5;
        int lineSpacing = bodyFont.getHeight() - 1;
        int section2Spacing = titleFont.getHeight() - 0;
        // The half-width of the table is half the combined width of both heading words plus
        // padding on each side; the Name column is left-aligned at centre minus that amount, and
        // the Score column is right-aligned at centre plus it.
        int width = (titleFont.stringWidth("Score") + titleFont.stringWidth("Name") + (padding << 1)) >> 1;
        int xGoalLeft = (getWidth() >> 1) - width;
        int xGoalRight = (getWidth() >> 1) + width;
        int sections = 2;
        if (scoreTitle == null) sections--;
        if (scoreSubtitle == null) sections--;
        // Centres the table vertically. Example: height 208, 5 names, lineSpacing 14 and two title
        // sections of 16 each: 208 - 5 - 3 - 84 = 116, then (116 - 32) / 2 = 42 is the top of the
        // first title.
        int yPos = getHeight() - padding - 3 - (scoreNames.length + 1) * lineSpacing;
        yPos = (yPos - sections * section2Spacing) / 2;
        screenGraphics.setFont(titleFont);
        if (scoreTitle != null) 
        {
            int xPos = (getWidth() - titleFont.stringWidth(scoreTitle)) >> 1;
            drawOutlinedText(screenGraphics, scoreTitle, xPos, yPos, selectedColor, shadowColor, Graphics.LEFT | Graphics.TOP);
            yPos += section2Spacing;
        }
        if (scoreSubtitle != null) 
        {
            int xPos = (getWidth() - titleFont.stringWidth(scoreSubtitle)) >> 1;
            drawOutlinedText(screenGraphics, scoreSubtitle, xPos, yPos, selectedColor, shadowColor, Graphics.LEFT | Graphics.TOP);
            yPos += section2Spacing;
        }
        screenGraphics.setFont(bodyFont);
        drawOutlinedText(screenGraphics, "Name", xGoalLeft, yPos, selectedColor, shadowColor, Graphics.LEFT | Graphics.TOP);
        drawOutlinedText(screenGraphics, "Score", xGoalRight, yPos, selectedColor, shadowColor, Graphics.RIGHT | Graphics.TOP);
        yPos += lineSpacing;
        screenGraphics.drawLine(xGoalLeft, yPos, xGoalRight, yPos);
        yPos += 3;
        for (int i = 0; i < scoreNames.length; i++) 
        {
            drawOutlinedText(screenGraphics, scoreNames[i], xGoalLeft, yPos, selectedColor, shadowColor, Graphics.LEFT | Graphics.TOP);
            drawOutlinedText(screenGraphics, String.valueOf(scores[i]), xGoalRight, yPos, selectedColor, shadowColor, Graphics.RIGHT | Graphics.TOP);
            yPos += lineSpacing;
        }
    }
    
    /**
     * Breaks s into lines that fit the given pixel width. A line ends at a newline, which is
     * skipped; at the last space before the overflowing character, which is dropped; or, when
     * there is no space, right at the overflow. Example with characters of width 1 and a width of
     * 4: "ab cd" stops at 'd', backs up to the space, and gives "ab" and "cd". Two newlines in a
     * row give an empty line, and an empty input gives an empty array.
     */
    public static final String[] wrapText(String s, int width, Font font) 
    {
        int currOffset = 0, lineOffset = 0;
        int lineWidth = 0;
        int size = s.length();
        int length = font.stringWidth(s);
        Vector vLines = new Vector(length / width, 4);
        
        while (currOffset < size) 
        {
            // The loop stops at the character that would push the width past the limit, so that
            // character is excluded from the line.
            for (; currOffset < size; currOffset++) 
            {
            	char currentChar = s.charAt(currOffset);
            	if (currentChar == '\n') break;
            	int charWidth = font.charWidth(currentChar);
            	// The currOffset > lineOffset test means each line takes at least one character,
            	// even one wider than the limit, so the outer loop always moves forward.
            	if (lineWidth + charWidth > width && currOffset > lineOffset) break;
            	lineWidth += charWidth;
            }
            int line_end = currOffset;
            if (currOffset < size) 
            {
            	if (s.charAt(currOffset) != '\n') 
            	{
            		// back up to the last space so words are not split
                    while (line_end >= lineOffset && s.charAt(line_end) != ' ') 
                    {
                        line_end--;
                    }
            	}
                // When the search ran past the line start without finding a space, the word is
                // longer than the line and is cut at the overflow point. When it found a space or
                // the newline, the next line starts just after it.
                if (line_end >= lineOffset) 
                {
                    currOffset = line_end + 1;
                } 
                else 
                {
                    line_end = currOffset;
                }
            }
            String line;
            if (lineOffset == line_end) 
            {
            	line = "";
            } 
            else 
            {
            	line = s.substring(lineOffset, line_end);
            }
            vLines.addElement(line);
            lineOffset = currOffset;
            lineWidth = 0;
        }
        String returnStringArray[] = new String[vLines.size()];
        for (int i = 0; i < returnStringArray.length; i++) 
        {
            returnStringArray[i] = (String) vLines.elementAt(i);
        }
        return returnStringArray;
    }

    public static void drawOutlinedText(Graphics g, String s, int x, int y, int color1, int color2, int alignment) 
    {
        // draw the outline at the eight surrounding offsets, then the text on top
        g.setColor(color2);
        // The outline goes clockwise from the top-left corner: top row, right side, bottom row,
        // left side. The final ++x returns to (x, y) for the main text in color1, and that colour
        // stays set on g afterwards.
        x--;
        y--;
        g.drawString(s, x, y, alignment);
        g.drawString(s, ++x, y, alignment);
        g.drawString(s, ++x, y, alignment);
        g.drawString(s, x, ++y, alignment);
        g.drawString(s, x, ++y, alignment);
        g.drawString(s, --x, y, alignment);
        g.drawString(s, --x, y, alignment);
        g.drawString(s, x, --y, alignment);
        g.setColor(color1);
        g.drawString(s, ++x, y, alignment);
    }
}
