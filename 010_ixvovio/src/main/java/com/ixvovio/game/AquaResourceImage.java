/*
 * Holds one image by resource id; releaseResource nulls img, so getData returns null until
 * obtainResource runs again. run lets an instance serve as a thread body for
 * ResourceMgr.runThread.
 */
package com.ixvovio.game;

import com.ixvovio.resource.ResourceMgr;

import javax.microedition.lcdui.Image;

public final class AquaResourceImage implements Runnable
{
	public Image	img;

	protected int	id;

	public boolean	showonce;

	public AquaResourceImage(int id)
	{
		this.id = id;
		showonce = false;
	}

	public Image getData()
	{
		return img;
	}

	public void obtainResource()

	{
		img = ResourceMgr.getImage(id);
	}

	public void releaseResource()
	{
		ResourceMgr.free(1, id);
		img = null;
	}
	
	public void run()
	{
		ResourceMgr.runThread();
	}
}
