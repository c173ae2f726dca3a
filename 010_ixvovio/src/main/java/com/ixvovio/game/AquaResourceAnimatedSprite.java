/*
 * Treats a run of consecutive resource ids as animation frames. Each frame is either its own image
 * or, when there are fewer images than frames, a cell of a horizontal strip held in images[0] that
 * is cut out by clipping. obtainResource loads once and measures frame size from the first image,
 * so the draw methods require it to have run.
 */
package com.ixvovio.game;

import com.ixvovio.resource.ResourceMgr;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AquaResourceAnimatedSprite
{
	public Image[] images = null;

	private int    numFrames;
	private int    numImages;
	private int    id;
	public int	   frameWidth;
	public int	   frameHeight;

	public boolean		showonce;
	private boolean		clip;

	public AquaResourceAnimatedSprite(int id, int num_frames, int num_images)
	{
		this.id = id;
		this.numFrames = num_frames;
		this.numImages = num_images;
		showonce = false;
		// Fewer images than frames selects strip mode.
		clip = (num_images < num_frames);
	}

	public Image[] getData()
	{
		return images;
	}

	public void obtainResource()
	{
		if (images == null)
		{
			images = new Image[numImages];
			
			for (int i = 0; i < numImages; i++)
				images[i] = ResourceMgr.getImage(id + i);
			
			frameWidth = images[0].getWidth();
			frameHeight = images[0].getHeight();
			
			// For example, a 300-pixel strip of 6 frames gives cells 50 wide.
			if (clip)
				frameWidth /= numFrames;
		}
	}

	public void releaseResource()
	{
		// images is nulled only when numImages is positive, so the next obtainResource reloads.
		boolean rescue = false;

		for (int i = 0; i < numImages; i++)
		{
			ResourceMgr.free(1, id + i);
			rescue = true;
		}
		
		if (rescue)
			images = null;
	}

	public void drawTopLeft(Graphics g,int frame,int x, int y)
	{
		if (clip)
		{
			// Saves the clip, narrows it to one cell, and shifts the strip left by
			// frame*frameWidth (frame 2 at width 50 draws at x-100), then restores the clip for
			// later drawing.
			final int clip_x = g.getClipX(), clip_y = g.getClipY(), clip_width = g
					.getClipWidth(), clip_height = g.getClipHeight();
			g.clipRect(x, y, frameWidth, frameHeight);
			
			g.drawImage(images[0], x - (frame * frameWidth), y,  Graphics.LEFT + Graphics.TOP);
			g.setClip(clip_x, clip_y, clip_width, clip_height);
		}
		else
			g.drawImage(images[frame], x, y,  Graphics.LEFT + Graphics.TOP);
	}
	
	public void draw(Graphics g,int frame,int x, int y)
	{
		if (clip)
		{
			final int clip_x = g.getClipX(), clip_y = g.getClipY(), clip_width = g
					.getClipWidth(), clip_height = g.getClipHeight();
			// draw anchors the frame at its bottom centre, so strip mode first converts the centre
			// to a left edge.
			x -= frameWidth>>1;
			g.clipRect(x, y-frameHeight, frameWidth, frameHeight);
			
			g.drawImage(images[0], x - (frame * frameWidth), y,  Graphics.LEFT|Graphics.BOTTOM);
			g.setClip(clip_x, clip_y, clip_width, clip_height);
		}
		else
			g.drawImage(images[frame], x, y, Graphics.HCENTER|Graphics.BOTTOM);
	}

}
