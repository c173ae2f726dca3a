package com.ixvovio.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Horizontal strip-animated image with a position, depth, movement history and an optional
 * blinking text label.
 */
public class Sprite {

	 private int currentFrame = 0; // current index of frames cycle ( current image)
	 private int frameCount; // total sprite frames count 
	 private int frameWidth; // one frame width
	 private int frameHeight; // one frame height
	 Image image = null; // image of one sprite with all frames.
     private boolean isVisible = false; //true if sprite is visible and needs to be painted.
     int offset_x = 0; // x offset of the image pivot from the position coordinates.
     int offset_y = 0; // y offset of the image pivot from the position coordinates.
     int props = 0; // properties flags; 0x80 marks a sprite that shows a text label.
     int x; // x coordinate the sprite is drawn at.
     int y; // y coordinate the sprite is drawn at.
     int rs;// sprite relative depth.
     int y_pic = -1;
     int x_pic = -1; // reset to -1 when the image is removed.
     int runner_x; // x coordinate moved by moveByWithZ
	 int runner_y; // y coordinate moved by moveByWithZ
	 int prev_runner_x; // runner_x before the last moveByWithZ
	 int prev_runner_y; // runner_y before the last moveByWithZ
	 int prev_rs; // rs before the last moveByWithZ
	 int[][] v24table ;
	 int sv6;
	 int sf3;
	 int sf5;
	 int sv2;
	 int sscalex;
	 int sscaley;
	 int sangle;
	 int si1;
	 int si2;
	 int si3;
	 int si4 = 0;
	 int sv1 = 0;
	 int sf4; // the label is drawn only while this is 0
	 int si5;
	 int sv5;
	 int sv3;
	 int si6;
	 String text = null; // label text
     private boolean paused = false; // when set, the frames are run backwards
     boolean changeFlipX = false; // true - the frame width is doubled and the image is drawn twice side by side.
     private static int glitter = 0; //blink counter for the label painted in draw.

	/**
	 * Constructs on spriteImage, split into frames of frameWidth.
	 **/
	public Sprite(Image spriteImage, int frameWidth, int frameHeight) {
		setImage(spriteImage, frameWidth, frameHeight);
	}
	public void setFrame(int frame) {
		 currentFrame = frame;
	 }

	 public int getFrameHeight()
	 {
	 return frameHeight;
	 }

	 public int getFrameWidth()
	 {
	 return frameWidth;
	 }

	/**
	 * sets the image and recalculates the frame size and count.
	 * @param image
	 */
	public void setImage(Image image, int w, int h) {
		this.image = image;
		if(image == null) { // no image set
			/* Nullify the data, so animation and paint will not take place */
			this.isVisible = false; // set invisible
			this.frameCount = 0;
			this.frameHeight = 0;
			this.frameWidth = 0;
			this.x_pic = -1;
			return;
		}
		/* Calculate frame width, height and count */
		this.frameHeight = this.image.getHeight();
		if(w > 0) {
			this.frameWidth = w;
			// Frames are laid side by side; any leftover width narrower than w is not a frame. For
			// example, a 100-wide image with w 30 gives 3 frames.
			this.frameCount = this.image.getWidth() / w;
		} else {
			this.frameWidth = this.image.getWidth();
			this.frameCount = 1;
		}
		if(this.currentFrame >= this.frameCount)
			this.currentFrame = 0;
		// The doubling happens after frameCount is computed, so the count still uses the single
		// width.
		if(this.changeFlipX)
			this.frameWidth *= 2;
	}
	/**
	 * sets x and y positions of the sprite and runner_x, runner_y.
	 * @param coords an array of x and y coordinates of the object, 
	 * and a relative depth to be drawn (rs)
	 */
	public void setPositions(int coords[]) {
		this.runner_x = this.x = coords[0];
		this.runner_y = this.y = coords[1];
		this.rs = coords[2];
	}
	public void resetPosition(int new_x, int new_y) {
		this.x = this.runner_x = new_x;
		this.y = this.runner_y = new_y;
	}
	public void setOffset(int dx, int dy) {
		this.offset_x = dx;
		this.offset_y = dy;
	}

	/**
	 * moves object by dx, dy. 
	 * @param dx
	 * @param dy
	 */
	public void moveBy(int dx, int dy) {
		 this.runner_x += dx;
		 this.x += dx;
		 this.runner_y += dy;
		 this.y += dy;
	}

	/*
	 * moves runner_x, runner_y and rs, keeping their previous values
	 */
	public void moveByWithZ(int dx, int dy, int dz)
	{
		this.prev_runner_x = this.runner_x;
		this.runner_x += dx;
		this.prev_runner_y = this.runner_y;
		this.runner_y += dy;
		this.prev_rs = this.rs;
		this.rs += dz;
	}
	/**
	 * sets the visibility flag
	 * @param visible
	 */
	public void setVisible(boolean visible) {
		this.isVisible = visible;
	}

	public boolean isVisible() {
		return this.isVisible;
	}

	/**
	 * Advances to the next animation frame.
	 *
	 */
	public void nextFrame() {
		if(this.paused) { //for paused, 'next' frame means - previous one
			 this.currentFrame--;
			 if(this.currentFrame < 0)
			 	this.currentFrame = this.frameCount-1;
			 return;
		 }
		 this.currentFrame++;
		 if( this.currentFrame >= this.frameCount)
			  this.currentFrame = 0;
	}

 // Draws the sprite to the graphics object
	public void draw(Graphics graphics) {
		int x = this.x - this.offset_x;
		int y = this.y - this.offset_y;
		if(this.isVisible && this.image != null) {
			int oldclipx = 0;
			int oldclipy = 0;
			int oldclipw = 0;
			int oldcliph = 0;
			// Only multi-frame strips need clipping to one frame; the old clip is restored
			// afterwards.
			boolean saveClip = this.frameCount > 1;
			if(saveClip) {
				oldclipx = graphics.getClipX();
				oldclipy = graphics.getClipY();
				oldclipw = graphics.getClipWidth();
				oldcliph = graphics.getClipHeight();
				graphics.clipRect(x, y, this.frameWidth, this.frameHeight);
			}
			int x_currentframe = this.currentFrame*this.frameWidth;
			// The strip is shifted left so the current frame lands at x. For example, frame 2 of
			// width 16 draws the image at x - 32.
			graphics.drawImage(this.image, x - x_currentframe, y, Graphics.LEFT | Graphics.TOP);
			if(this.changeFlipX) {
				graphics.drawImage(this.image, x - x_currentframe + (this.frameWidth >> 1), y, Graphics.LEFT | Graphics.TOP);
			}
			if(saveClip) {
				graphics.setClip(oldclipx, oldclipy, oldclipw, oldcliph);
			}

			/*
			 * Label sprites paint their text above the sprite position.
			 */
			boolean showLabel = (this.props & 0x80) != 0;
			if (!showLabel)
				return; // not a label
			// The label is anchored at the unoffset position, and only when it is not left of the
			// screen.
			int labelX = x + this.offset_x;
			boolean doShowLabel = (this.sf4 == 0
					&& (this.props & 0x200) != 0 && labelX >= 0);
			if (!doShowLabel)
				return;
			boolean hideLabel = false;
			// blinking labels cover their text every other two calls
			if(this.sf4 == 0 && (this.props & 0x400) != 0 && ((++glitter >> 1) & 1) == 0) {
				hideLabel = true;
				graphics.setColor(0xE00000);
				graphics.fillRect(labelX-5, y-12, 9, 11);
			}
			if(!hideLabel) {
				graphics.setColor(0x000000);
				// A black shadow one pixel down and right; it is skipped while the red box covers
				// the label.
				graphics.drawString(this.text, labelX-3, y+1, Graphics.BOTTOM | Graphics.LEFT);
			}
			graphics.setColor(0xFFFFFF);
			graphics.drawString(this.text, labelX-4, y, Graphics.BOTTOM | Graphics.LEFT);
		}
	}
}
