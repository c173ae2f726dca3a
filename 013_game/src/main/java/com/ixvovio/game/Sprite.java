package com.ixvovio.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Horizontal strip-animated image with a position, depth, movement history and an optional
 * blinking text label.
 */
public class Sprite {

	 private int currentFrame = 0; // current index of frames cycle ( current image)
	 int frameCount; // total sprite frames count 
	 private int frameWidth; // one frame width
	 private int frameHeight; // one frame height
	 Image image = null; // image of one sprite with all frames.
     private boolean isVisible = false; //true if sprite is visible and needs to be painted.
     int offsetX = 0; // x offset of the image pivot from the position coordinates.
     int offsetY = 0; // y offset of the image pivot from the position coordinates.
     int flags = 0; // properties flags; 0x80 marks a sprite that shows a text label.
     int renderX; // x coordinate the sprite is drawn at.
     int renderY; // y coordinate the sprite is drawn at.
     int zOrder;// sprite relative depth.
     int labelText = -1;
     int lastFrame = -1; // reset to -1 when the image is removed.
     int x; // x coordinate moved by moveBy
	 int y; // y coordinate moved by moveBy
	 int lastX; // x before the last moveBy
	 int lastY; // y before the last moveBy
	 int lastZOrder; // zOrder before the last moveBy
	 int[][] frameTable ;
	 int tileWidth;
	 int tileHeight;
	 int layerIndex;
	 int layerCount;
	 int scaleX;
	 int scaleY;
	 int rotationDeg;
	 int loopCount;
	 int pivotIndex;
	 int alphaValue;
	 int hitOffsetY = 0;
	 int tileCount = 0;
	 int animSpeed; // the label is drawn only while this is 0
	 int tileIndex;
	 int prevX;
	 int prevY;
	 int prevZOrder;
	 String text = null; // label text
     private boolean paused = false; // when set, the frames are run backwards
     private int firstFrame = 0; // first frame nextFrame runs over
     private int frames = 0; // number of frames nextFrame runs over; 0 = all the image's frames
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

	/**
	 * Starts an animation at its first frame; nextFrame then runs over these frames only.
	 */
	public void setAnimation(int firstFrame, int frames) {
		setFrame(firstFrame);
		this.firstFrame = firstFrame;
		this.frames = frames;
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
			this.lastFrame = -1;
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
	 * sets x and y positions of the sprite and x, y.
	 * @param coords an array of x and y coordinates of the object, 
	 * and a relative depth to be drawn (zOrder)
	 */
	public void setPositions(int coords[]) {
		this.x = this.renderX = coords[0];
		this.y = this.renderY = coords[1];
		this.zOrder = coords[2];
	}
	public void resetPosition(int new_x, int new_y) {
		this.renderX = this.x = new_x;
		this.renderY = this.y = new_y;
	}
	public void setOffset(int dx, int dy) {
		this.offsetX = dx;
		this.offsetY = dy;
	}

	/**
	 * moves object by dx, dy. 
	 * @param dx
	 * @param dy
	 */
	public void moveBy(int dx, int dy) {
		 this.x += dx;
		 this.renderX += dx;
		 this.y += dy;
		 this.renderY += dy;
	}

	/*
	 * moves x, y and zOrder, keeping their previous values
	 */
	public void moveBy(int dx, int dy, int dz)
	{
		this.lastX = this.x;
		this.x += dx;
		this.lastY = this.y;
		this.y += dy;
		this.lastZOrder = this.zOrder;
		this.zOrder += dz;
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
		// the frames asked for by setAnimation, as far as the image has them
		int end = this.frames > 0 ? Math.min(this.firstFrame + this.frames, this.frameCount) : this.frameCount;
		if(this.paused) { //for paused, 'next' frame means - previous one
			 this.currentFrame--;
			 if(this.currentFrame < this.firstFrame)
			 	this.currentFrame = end-1;
			 return;
		 }
		 this.currentFrame++;
		 if( this.currentFrame >= end)
			  this.currentFrame = this.firstFrame;
	}

 // Draws the sprite to the graphics object
	public void draw(Graphics graphics) {
		int x = this.renderX - this.offsetX;
		int y = this.renderY - this.offsetY;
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
			int x_currentframe = this.currentFrame*(this.changeFlipX ? this.frameWidth >> 1 : this.frameWidth);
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
			boolean showLabel = (this.flags & 0x80) != 0;
			if (!showLabel)
				return; // not a label
			// The label is anchored at the unoffset position, and only when it is not left of the
			// screen.
			int labelX = x + this.offsetX;
			boolean doShowLabel = (this.animSpeed == 0
					&& (this.flags & 0x200) != 0 && labelX >= 0);
			if (!doShowLabel)
				return;
			boolean hideLabel = false;
			// blinking labels cover their text every other two calls
			if(this.animSpeed == 0 && (this.flags & 0x400) != 0 && ((++glitter >> 1) & 1) == 0) {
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
