package com.ixvovio.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One horizontal strip of equal-width frames that is drawn by clipping to one frame and moving the
 * whole image left.
 */
public class Sprite {
	private int frame = 0;  // Current animation frame
	public int loopCount = 0;
	private int frameCount; // Total number of frames
	private int frameWidth; // Width of a single frame
	private int frameHeight; // Height of a single frame
	private Image image = null;	 // Sprite sheet image
	private boolean visible; // Visibility state
	int x = 0; // X position
	int y = 0; // Y position
	int originX; // Origin X offset
	int originY; // Origin Y offset
	boolean enabled = false;
	Entity entity = null; // Associated entity (if any)
	boolean mirrored = false;
	public int getFrame() {
		return frame;
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}

	public void setImage(Image image, int frames) {
		this.image = image;
		// When frames is 0 or less, or image is null, the old frame sizes are kept even though the
		// image has been replaced.
		if (frames > 0 && image != null) {
			frameWidth = image.getWidth() / frames;
			frameHeight = image.getHeight();
			frameCount = frames;
		}
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getFrameWidth() {
		return frameWidth;
	}

	public int getFrameHeight() {
		return frameHeight;
	}

	public void draw(Graphics graphics) {
		if (visible) {
			if (image != null) {
				int drawX = x - originX;
				int drawY = y - originY;
				boolean multiFrame = frameCount > 1;
				// Leaves the Graphics clip set to this frame; callers must reset it.
				graphics.setClip(drawX, drawY, frameWidth, frameHeight);
				// For example, frame 2 of a 16-pixel-wide frame draws the sheet 32 pixels to the
				// left, so only pixels 32 to 47 fall inside the clip.
				int frameOffset = frame * frameWidth;
				graphics.drawImage(image, drawX - frameOffset, drawY, 20);
			}
		}
	}
}
