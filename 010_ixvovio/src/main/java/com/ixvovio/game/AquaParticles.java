/*
 * Keeps a fixed pool of ten particles of one kind, chosen at construction, that move by their
 * velocity and fade as their life drops. addParticle fills a free slot, or when all slots are used
 * overwrites the one with the lowest life. updatePhysics moves the particles and expires them, and
 * drawAllParticles draws each used one relative to a camera offset. cnt counts used slots and lets
 * drawing stop early.
 */
package com.ixvovio.game;

import com.ixvovio.game.physics.Particle;
import com.ixvovio.game.physics.Vector2D;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AquaParticles {

	public static final int AP_PARTICLES = 0;
	public static final int AP_EXPLOSIONS = 1;
	public static final int AP_EXTRA_PARTICLES = 2;
	public static final int AP_PROJECTILE_SMOKE = 3;

	private int type;

	public int lifeAdder;    // life each particle loses per update
	public int defaultLife;	// changes how much life a new particle has

	// extra particles
	public int frameToUse;

	public static final int amount = 10;

	// particles
	public int cnt;
	public Particle[] particles;

	public int realOffsetX;
	public int realOffsetY;

	protected Image[] as;

	/**
	 * Maps a smoke life of 3 down to 0 to an offset within the last three images.
	 */
	public static final byte[] remapSmokeFrames = { 2, 1, 0, 0, 0, 0 };

	public AquaParticles(int type)
	{
		this.type=type;

		defaultLife=255;
		lifeAdder = 20;

		realOffsetX=0;
		realOffsetY=0;

		particles=new Particle[amount];
		for (int x=amount-1;x>=0;x--)	particles[x]=new Particle();

		removeAllParticles();

		switch (this.type)
		{
		case AP_EXPLOSIONS:
			lifeAdder=5;
			break;
		case AP_EXTRA_PARTICLES:
			frameToUse=0;
			lifeAdder=20;
			break;
		case AP_PROJECTILE_SMOKE:
			defaultLife=3;
			lifeAdder=1;
			break;
		}
	}

	public void removeAllParticles()
	{
		cnt=0;
		for (int x=0;x<amount;x++) particles[x].used=false;
	}

	public void setGraphics(Image[] i)
	{
		as=i;
	}

	public void removeParticle(Particle a_part)
	{
		a_part.used=false;
		cnt--;
	}

	public void addParticle(Vector2D a_pos, Vector2D a_vel)
	{
		// When the pool is full, cnt stays at amount and the particle with the lowest life is
		// replaced; on a tie the first index wins.
		if (cnt==amount) // all particles used
		{
			int lowest=particles[0].life;
			int id=0;

			for (int x=1;x<amount;x++) if (particles[x].life<lowest)
			{
				lowest=particles[x].life;
				id=x;
			}

			particles[id].init(a_pos);
			particles[id].velocity.init(a_vel);
			particles[id].life=defaultLife;

			particles[id].used=true;
		}
		else
		{
			cnt++;

			for (int x=0;x<amount;x++) if (!particles[x].used)
			{
				particles[x].init(a_pos);
				particles[x].velocity.init(a_vel);
				particles[x].life=defaultLife;

				particles[x].used=true;
				return;
			}
		}
	}

	public void updatePhysics()
	{
		if (cnt==0) return;

		for (int x=0;x<amount;x++)	if (particles[x].used)
		{
			Particle p=particles[x];
			p.addEqual(p.velocity);
			p.life-=lifeAdder;
			// A particle reaching zero or below is held at 0 for one update, then removed when
			// life equals -lifeAdder. Smoke goes 3, 2, 1, 0, then is removed.
			if (p.life<=0)
			{
				if (p.life==-lifeAdder) removeParticle(p);
				else p.life=0;
			}
		}
	}

	public void drawAllParticles(Graphics g, int a_realOffsetX, int a_realOffsetY)
	{
		realOffsetX=a_realOffsetX;
		realOffsetY=a_realOffsetY;

		int drawCount=0;

		if (cnt==0) return;

		for (int x=0;x<amount;x++)
		{
			if (particles[x].used)
			{
				drawCount++;
				drawParticle(g,particles[x]);
			}
			// Stops once every used particle has been drawn, skipping the rest of the pool.
			if (drawCount==cnt) return;
		}
	}

	public void drawParticle(Graphics g, Particle p)
	{
		int x = (p.x - realOffsetX) >> 10;
		// World y grows upward, so it is subtracted from the offset to get screen y.
		int y = (-p.y + realOffsetY) >> 10;

		Image fr=null;

		switch (type)
		{
		///////////////////////////////////////////////////////////////////////////
		case AP_PARTICLES:
			g.setColor(p.life,p.life>>1,0);
			g.fillRect(x,y,1,1);
			return;
			///////////////////////////////////////////////////////////////////////////
		case AP_EXPLOSIONS:
		{
			if (as==null) return;
			// Frames advance as life falls: life 255 gives frame 0, and with 4 images life 55
			// gives (200 * 4) >> 8 = 3.
			int ap=(255-p.life)*as.length>>8;
			if (ap>=as.length) ap=as.length-1;
			fr=as[ap];
			break;
		}
		///////////////////////////////////////////////////////////////////////////
		case AP_EXTRA_PARTICLES:
			if (as==null) return;
			fr=as[frameToUse];
			break;
		///////////////////////////////////////////////////////////////////////////
		case AP_PROJECTILE_SMOKE:
		{
			if (as==null) return;
			int ap=remapSmokeFrames[p.life];
			// Example: at life 2, ap is 0 and the frame is as.length - 3.
			fr=as[as.length-2-1+ap];
			break;
		}
		///////////////////////////////////////////////////////////////////////////
		}

		// Places the image with its bottom centre at the particle.
		g.drawImage(fr,x-(fr.getWidth()>>1),y-fr.getHeight(),Graphics.TOP | Graphics.LEFT);
	}

}
