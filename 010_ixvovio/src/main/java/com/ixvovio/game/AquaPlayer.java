/*
 * Drives the player's run-up with all-static state. createPlayer picks the sprite, walk frames,
 * force and timing for one of three types, and tick is then called once per game step. While
 * AquaCanvas.gameStatus is AGS_RUN, tick turns a key press on a swinging balance meter into
 * acceleration. It then integrates speed and position in fixed point scaled by 1024, and switches
 * to AGS_ANGLE once pos.x reaches the projectile start point. Every tick ends in animate, which
 * steps the frames and, once setToAttack has swapped in an attack sequence, calls
 * AquaCanvas.triggerLaunch on the trigger frame.
 */
package com.ixvovio.game;

import com.ixvovio.game.physics.PMaths;
import com.ixvovio.game.physics.Vector2D;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AquaPlayer {

	public static final int APT_SHAKEMASTER = 0;
	public static final int APT_FRYLOCK = 1;
	public static final int APT_MEATWAD = 2;

	public static final int AQUA_ANGLEDIFF_FRYLOCK = 20;
	public static final int AQUA_ANGLEDIFF_MEATWAD = 10;
	public static final int AQUA_ANGLEDIFF_MASTERSHAKE = 15;

	public static final int AQUA_FORCE_FRYLOCK = 7;
	public static final int AQUA_FORCE_MEATWAD = 5;
	public static final int AQUA_FORCE_MASTERSHAKE = 6;

	public static final int AQUA_PICKUP_DELAY = 50;
	
	public static final int AQUA_BALANCE_MINSPEED = 30;
	public static final int AQUA_BALANCE_MULT = 10;
	
	/**
	 * World position in 1/1024 pixel units; y grows upward, since draw subtracts it from the
	 * ground line.
	 */
	public static Vector2D 	pos = new Vector2D();

	public static int   speed;
	public static int   maxSpeed;
	public static int   balanceDirection;
	public static int   balanceSpeed;
	public static boolean balanced;
	public static int   accel;
	public static int	curAccel;
	public static int   lastAnimeTime;
	public static int 	force;
	public static int	angleDiff;
	public static boolean createSmoke;
	
	public static int	type;
	
	
	protected static int 	lastSmokeTime;
	
	protected static AquaResourceAnimatedSprite resource;
	
	protected static byte[] frames;
	protected static byte[] idleFrames;

	
	protected static int frameIndex;
	protected static int firstFrameForTrigger;
	protected static boolean triggered;
	protected static int animeDelay;	
	protected static int curAnimeDelay;		
	
	private static int lastJumpTime;
	private static int jumpOffset;
	private static int jumpAngle;
	
	private static final byte shake_walk[] = {
		0, -1
	};
	
	private static final byte shake_attack[] = {
		 1, 2, 3, 3, -1
	};

	private static final byte fry_meat_walk[] = {
		 0, 1, -1
	};
	
	private static final byte fry_meat_attack[] = { //meat
		2, 3, 4, 5, 5, 4, 3, -1
	};
	
	private static final byte fry_attack[] = {	//fry
		2, 3, 4, 4, -1
	};

	
	public static void createPlayer(int type){
		
	    speed = 0; 
	    // 15 pixels per tick in fixed point, i.e. 15360.
	    maxSpeed = 15 * 1024;
	    lastAnimeTime = 0;
	    
	    createSmoke = true;
	    
	    frameIndex = 0;
	    
	    pos.init(40*1024, 0);
	    AquaCanvas.balance_cur = 0;
	    AquaCanvas.balance_last = 0;
	    balanceDirection = 1;
	    balanceSpeed = AQUA_BALANCE_MINSPEED;
	    
	    balanced = false;
	    curAccel = 0;
	    accel = 0;
	    
	    triggered = false;
	    lastJumpTime = 0;
	    
	    AquaPlayer.type = type; 

	    // A type outside the three constants keeps the resource, frames and tuning left by an
	    // earlier call.
	    switch (type) {
		case APT_SHAKEMASTER:
			resource = AquaCanvas.rsc_shake;
			frames = shake_walk;
			jumpOffset = 0;
			firstFrameForTrigger = 3;
			force = AQUA_FORCE_MASTERSHAKE;
			angleDiff = AQUA_ANGLEDIFF_MASTERSHAKE;
			animeDelay = 70;
			break;

		case APT_FRYLOCK:
			createSmoke = false;
			resource = AquaCanvas.rsc_fry;
			frames = fry_meat_walk;
			jumpAngle = 0;
			firstFrameForTrigger = 4;
			force = AQUA_FORCE_FRYLOCK;
			angleDiff = AQUA_ANGLEDIFF_FRYLOCK;
			animeDelay = 200;
			break;

		case APT_MEATWAD:
			resource = AquaCanvas.rsc_meat;
			frames = fry_meat_walk;
			firstFrameForTrigger = 5;
			force = AQUA_FORCE_MEATWAD;
			angleDiff = AQUA_ANGLEDIFF_MEATWAD;
			animeDelay = 150;
			break;
		}
		
		resource.obtainResource();
		// Remembers the walk sequence so animate can return to it when an attack sequence runs
		// out.
		idleFrames = frames;
	}

	
	/**
	 * Restores position, meter and animation index but keeps speed, acceleration, type and the
	 * triggered flag.
	 */
	public static void reset()
	{
	    pos.init(40*1024, 0);
	    AquaCanvas.balance_cur = 0;
	    AquaCanvas.balance_last = 0;
	    balanceDirection = 1;
	    balanceSpeed = AQUA_BALANCE_MINSPEED;
	    
	    lastAnimeTime = 0;
	    frameIndex = 0;
	}
	
	
	public static void delete()
	{
		if(resource != null)
			resource.releaseResource();
	}
	
	public static void drawLines(Graphics g, int x, int y, int h)
	{
		// Only above three quarters of maxSpeed (11520 by default) does it draw one random white
		// streak ending len pixels left of x and up to h-1 pixels above y; h must be nonzero.
		if(speed > maxSpeed*3/4 && AquaCanvas.gameStatus == AquaCanvas.AGS_RUN)
		{
			int sposy = AquaCanvas.RNDnext() % h;
			int sposx = AquaCanvas.RNDnext() % 40;
			int len = AquaCanvas.RNDnext() % 20 + 5;

			g.setColor(0xffffff);
			g.drawLine(-len - sposx+x, -sposy+y, -len+x, -sposy+y);
		}
	}
			
	public static void animate()
	{
		if(type == APT_MEATWAD)
		{
			if(curAnimeDelay > 120)
				curAnimeDelay = 120;
			
			//don't animate if not walking
			if(frames == idleFrames && speed <= 512)
				return;
			
		}
		else if(type == APT_FRYLOCK)
			curAnimeDelay = animeDelay;
		
		int ct = AquaCanvas.time_game;
		
		if(ct - lastAnimeTime > curAnimeDelay)
		{
			if(createSmoke)
			{
				// At most one puff per 200 + curAnimeDelay interval and only above speed 5000; the
				// random addition to lastSmokeTime pushes the next puff further out.
				if(ct - lastSmokeTime > 200 + curAnimeDelay  && speed > 5000)
				{
						//smoke
						Vector2D tempV2 = AquaCanvas.tempV1;
						// Puff starts 3 pixels behind the player and moves at half the player's
						// speed horizontally.
						tempV2.init(pos.x -3*1024, pos.y);
						lastSmokeTime = ct + AquaCanvas.RNDnext() % 500;

						AquaCanvas.pe_smoke.lifeAdder = 20;
						Vector2D v = AquaCanvas.tempV2;
						v.init(speed>>1, 500);
						AquaCanvas.pe_smoke.addParticle(tempV2, v);	
				}
			}

			lastAnimeTime = ct;
			// Every frame array ends in -1, so the index is advanced first and the sentinel sends
			// it back to 0.
			++frameIndex;
			
			if(frames[frameIndex] == -1)
			{
				frameIndex = 0;
				
				//idle animation restarts
				if(frames != idleFrames)
					frames = idleFrames; 
			}
			else if(!triggered && frames[frameIndex] == firstFrameForTrigger)
			{
				triggered = true;
				triggerLaunch();
			}
		}
		
		// Toggles a one-pixel bounce each curAnimeDelay, capped at 120; below speed 512 the sprite
		// stays flat.
		if(type == APT_SHAKEMASTER)
		{
			if(curAnimeDelay > 120)
				curAnimeDelay = 120;
			
			if(ct - lastJumpTime > curAnimeDelay)
			{
				lastJumpTime = ct;
				jumpOffset = jumpOffset == 0 ? 1024 : 0;
			}
			
			if(speed < 512)
				jumpOffset = 0;
		}
		else if(type == APT_FRYLOCK)
		{
			// Steps the bob angle by 10 degrees, cycling 0 to 350, which draw feeds to
			// PMaths.pCos.
			if(ct - lastJumpTime > 1)
			{
				lastJumpTime = ct;
				jumpAngle = (jumpAngle +10) % 360;
			}
		}

	}
	
	/**
	 * x is the camera offset and y the ground line, both fixed point. For APT_FRYLOCK the shadow
	 * stays at ground while the sprite is raised 3 pixels and bobbed by twice pCos(jumpAngle),
	 * except on the trigger frame.
	 */
	public static void draw(Graphics g, int x,int y)
	{
		
		if(type == APT_FRYLOCK)
		{
			drawShadow(g, x, y);
			y -= 3*1024;
			if(frames[frameIndex] != firstFrameForTrigger)
				y += PMaths.pCos(jumpAngle) << 1;
		}
		else if(type == APT_SHAKEMASTER)
		{
			y += jumpOffset;
		}
		
		// Shifting by 10 converts to pixels; pos.y is negated because screen y grows downward.
		x = (pos.x - x)>>10;
		y = (-pos.y + y)>>10;
		
		drawLines(g,x,y,resource.frameHeight);
		
		resource.draw(g, frames[frameIndex],x,y);
		
		// Places the light image 22 pixels right of the sprite's left edge and 13 below its top,
		// since the sprite is anchored at its bottom centre.
		if(type == APT_FRYLOCK && frames[frameIndex] == firstFrameForTrigger)
		{
			g.drawImage(AquaCanvas.rsc_light.getData(), x + 0+22 - (resource.frameWidth>>1) , y +13-resource.frameHeight, 
					Graphics.LEFT|Graphics.TOP);
			g.drawImage(AquaCanvas.rsc_light.getData(), x +22 - (resource.frameWidth>>1) , y +13-resource.frameHeight, 
					Graphics.LEFT|Graphics.TOP);
		}
				
	}
	
	private static void drawShadow(Graphics g, int x,int y)
	{
		// Uses the ground y rather than pos.y, so the shadow does not follow the bob.
		Image shadow = AquaCanvas.rsc_shadow.getData();
		x = (pos.x - x)>>10;
		y = (y)>>10;
		
		g.drawImage(shadow, x -(shadow.getWidth()>>1), y-(shadow.getHeight()>>1),  Graphics.LEFT|Graphics.TOP);
	}
	
	public static boolean tick()
	{
		if(AquaCanvas.gameStatus == AquaCanvas.AGS_RUN)
		{
			  // The pickup animation advances one image per AQUA_PICKUP_DELAY and hides after the
			  // last image.
			  if(AquaCanvas.pickupVisible && AquaCanvas.time_game - AquaCanvas.time_pickup > AQUA_PICKUP_DELAY)
			  {
				AquaCanvas.time_pickup = AquaCanvas.time_game;
				++AquaCanvas.pickupFrame;
				
			    if(AquaCanvas.pickupFrame == AquaCanvas.rsc_pickup.getData().length)   	
			    	AquaCanvas.pickupVisible = false;
			  }
			
			  
			  // balanced lets only one press count per sweep of the meter; it is cleared when the
			  // meter hits either end.
			  if((AquaCanvas.m_keyPressed & 0x10) != 0 && !balanced)
			  {
				  int cur = AquaCanvas.balance_cur;
				 
				  // Both branches reduce to 255 - |cur|, so a press at the centre gives 255 and at
				  // an end 0; for example cur = -100 gives 155.
				  if(balanceDirection == 1)
				  {
					  if(cur > 0)
						  accel = 255 - cur;
					  else
						  accel = 255 + cur;
				  }
				  else 
				  {
					  if(cur < 0)
						  accel = 255 + cur;
					  else
						  accel = 255 - cur;
				  }
				  
		    	  AquaCanvas.balance_last = AquaCanvas.balance_cur;
		    	  AquaCanvas.pickupVisible = true;
		    	  AquaCanvas.pickupFrame = 0;
		    	  AquaCanvas.time_pickup = AquaCanvas.time_game;
		    	  
		    	  balanced = true;

		    	  // Integer divisor from 1 (below a third of maxSpeed) to 4 (at max); at half
		    	  // speed, 3*7680/15360 = 1 gives div 2, so 155 becomes 77.
		    	  int div = 1 + 3 * speed / maxSpeed;
		    	  
		    	  accel /= div;
		    	  
		    	  AquaCanvas.freeKeyBuffer();
			  }
			  
			    // Drag lowers accel every tick by 1 at rest up to 8 at maxSpeed, so it turns
			    // negative without new presses.
			    accel -= (1 + 120 * speed/(16*maxSpeed));

			    // curAccel moves toward accel by 1 to 16 per tick; the second check sees the
			    // updated value, so both can fire when the step exceeds the gap.
			    if (curAccel > accel)
			    	curAccel -= (1 + 15 * speed / maxSpeed);
			    if (curAccel < accel)
			    	curAccel += (1 + 15 * speed / maxSpeed);
			    
				speed += curAccel;
			    if(speed < 0)
			    	speed = 0;
				if(speed >= maxSpeed)
					speed = maxSpeed;

				// At a standstill both accelerations are zeroed so negative drag cannot build up.
				if (speed == 0)
				{
				    curAccel = 0;
				    accel = 0;
				}
			

		    pos.x += speed;
		    
		    // Clamping to the start point and changing gameStatus ends the run phase; the smoke is
		    // cleared.
		    if(pos.x >= AquaCanvas.projectile_startPoint)
		    {
				pos.x = AquaCanvas.projectile_startPoint;
				AquaCanvas.gameStatus = AquaCanvas.AGS_ANGLE;
				AquaCanvas.lastAngleTime = AquaCanvas.time_game;
				AquaCanvas.pe_smoke.removeAllParticles();
		    }
		    
		    // At either end the meter is clamped, reversed and re-armed, and its speed becomes 30
		    // + 10*speed/maxSpeed; half speed gives 35.
		    AquaCanvas.balance_cur += balanceDirection * balanceSpeed;
		    
		    if(AquaCanvas.balance_cur <= -255)
		    { 
		    	  AquaCanvas.pickupVisible = false;
                  AquaCanvas.balance_cur = -255;
                  balanceDirection = 1;
                  balanceSpeed = AQUA_BALANCE_MULT *speed/maxSpeed;
                  balanceSpeed += AQUA_BALANCE_MINSPEED; 

                  balanced = false;
		    }
		    if(AquaCanvas.balance_cur >= 255)
		    {
		    	  AquaCanvas.pickupVisible = false;
                  AquaCanvas.balance_cur = 255;
                  balanceDirection = -1;
                  balanceSpeed = AQUA_BALANCE_MULT*speed/maxSpeed;
                  balanceSpeed += AQUA_BALANCE_MINSPEED; 

                  balanced = false;
		    }
		    
		    AquaCanvas.player_speed = speed;
		    AquaCanvas.player_maxSpeed = maxSpeed;
		    
		    // Frame delay falls linearly with speed: full animeDelay at rest, 0 at maxSpeed; 150
		    // at half speed gives 75.
		    curAnimeDelay = animeDelay * (maxSpeed - speed)/maxSpeed;
		}
		else if(AquaCanvas.gameStatus == AquaCanvas.AGS_PRELAUNCH){
			 curAnimeDelay = 150;
		}else
			curAnimeDelay = animeDelay;
		
		animate();
		return true;
	}

	public static void triggerLaunch() {
		AquaCanvas.triggerLaunch();
		return;
	}
	
	/**
	 * Leaves triggered untouched; for APT_MEATWAD the 70 delay persists until createPlayer runs
	 * again.
	 */
	public static void setToAttack() {
		frameIndex = 0;
		
		switch(type)
		{
		case APT_FRYLOCK:
			frames = fry_attack;
			break;
		case APT_MEATWAD:
			frames = fry_meat_attack;
			animeDelay = 70;
			break;
		case APT_SHAKEMASTER:
			frames = shake_attack;
		}
		
		return;
	}

}
