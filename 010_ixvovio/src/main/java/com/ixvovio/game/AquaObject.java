/*
 * Models every placed level object in one class, with its kind picked by the single-bit flags in
 * aoType rather than by subclasses. The constructor loads sprites and sets frame tables, timing
 * and physics type per kind. tick runs the per-kind update each step, and draw culls and renders
 * it. buildBoundingBox must refresh the col_ box from predictedPos before another object's
 * checkForCollision reads it. That check, supportCollision, resolveCollision and collisionNotify
 * then pick the per-kind reaction, mostly through static AquaLevel and AquaCanvas state and four
 * static scratch vectors that every instance shares.
 */
package com.ixvovio.game;

import com.ixvovio.game.physics.Body;
import com.ixvovio.game.physics.CollisionContact;
import com.ixvovio.game.physics.PMaths;
import com.ixvovio.game.physics.Vector2D;
import com.ixvovio.sound.SoundManager;

import javax.microedition.lcdui.Graphics;

public class AquaObject extends Body
{
	public int width;
	public int height;
	/**
	 * Margin that another object's checkForCollision adds around its own box when it tests this
	 * object, so the tested body's value widens the test.
	 */
	public int colDistance;
	/**
	 * Filled by buildBoundingBox: x is centred on predictedPos.x and y runs upward from
	 * predictedPos.y by height.
	 */
	public int col_x1;
	public int col_x2;
	public int col_y1;
	public int col_y2;
	/**
	 * Values stored in Body.type; supportCollision accepts only bodies whose type is 1.
	 */
	public static final int BODY_TYPE_FIRE = 3;
	public static final int BODY_TYPE_SPRING = 4;
	/**
	 * damage subtracts only while this is nonzero, so an object built with life 0 is never
	 * destroyed by damage.
	 */
	public int life;
	public int totalDamage;

	/**
	 * Each kind is one bit so masks can test several kinds at once.
	 */
	public static final int AO_OBJECT        =	1<<1;
	public static final int AO_SQUARE        = 	1<<2;
	public static final int AO_SQUARE2       =	1<<3;

	public static final int AO_PUPPET        =	1<<4;
	public static final int AO_DYNA          = 	1<<5;
	public static final int AO_POOL          =	1<<6;
	public static final int AO_SPHERE        = 	1<<7;
	public static final int AO_FIRE          = 	1<<8;

	public static final int AO_INI           =  	1<<9;
	public static final int AO_ERR           =  	1<<10;
	public static final int AO_FARGATE       =  	1<<11;
	public static final int AO_CAR           = 	1<<12;
	public static final int AO_BROWN         = 	1<<13;
	public static final int AO_CUBE          =  	1<<14;
	public static final int AO_EXTRA         = 	1<<15;
	public static final int AO_APPLE         = 	1<<16;
	public static final int AO_BRAIN         = 	1<<17;
	public static final int AO_SPRING        = 	1<<18;
	public static final int AO_TV            = 	1<<19;
	public static final int AO_RADIO         = 	1<<20;
	public static final int AO_SHIP          = 	1<<21;
	public static final int AO_BOMB          = 	1<<22;
	public static final int AO_BOULE         = 	1<<23;
	
	/**
	 * AO_CHILD strips the three base bits, so AO_SQUARE|AO_INI switches on AO_INI; with two child
	 * bits set, no switch case matches.
	 */
	public static final int AO_PARENT= AO_OBJECT | AO_SQUARE | AO_SQUARE2;
	public static final int AO_CHILD = ~AO_PARENT;
	private int aoType;
	/**
	 * Stop frames for slow motion in animate: nfA and nfB when moving right, nfC and nfD when
	 * moving left.
	 */
	private int nfA, nfB, nfC, nfD;
	
	/**
	 * Swapped into drawnRsc by destroy; only square kinds load it.
	 */
	protected AquaResourceAnimatedSprite deadFrames;
	protected int addY;
	/**
	 * Frame table and count that destroy switches AO_SQUARE2 objects to.
	 */
	protected byte[] nextFrames;
	protected int nextFrameMax;
	protected boolean isDead;	
	private AquaResourceAnimatedSprite as2;
	private boolean done;
	public int givenDamage;
	/**
	 * Copy of the ship position taken once, so the camera stays put while the ship keeps rising.
	 */
	private Vector2D fixedPos;
	private int lastFireTime;
	private boolean activated;
	private boolean fixed;
	private boolean blocked;
	protected Vector2D dest;
	private int lastHitTime;
	protected int addBoucingCoef;
	private boolean hasCollided;
	/**
	 * Indexes scores_for_stars and picks the extra-particle emitter, so it must be 0, 1 or 2.
	 */
	protected int model;
	public boolean deleting;
	public boolean initialized;
	public boolean visible;
	protected AquaResourceAnimatedSprite rsc;
	/**
	 * draw always renders this one; rsc is kept so delete can release it.
	 */
	protected AquaResourceAnimatedSprite drawnRsc;
	protected int animeDelay;
	protected int lastAnimeTime;
	protected int frameIndex;
	protected int maxFrames;
	protected byte[] curFrames;
	/**
	 * frameIndex indexes these tables, so it must stay below the active table's length.
	 */
	protected static final byte[] defFrames = new byte[]{0};
	protected static final byte[] frames4= new byte[]{0,1,2,3};
	protected static final byte[] brownFrames = frames4;
	protected static final byte[] aofire_frames= new byte[]{0,1,2};
	protected static final byte[] aosquare_frames= new byte[]{0,1,2,3,4,5,6,7};
	protected static final byte[] aosquare_frames2= new byte[]{8,9};
	protected static final byte[] frames_0_to_7 = aosquare_frames;
	private static final byte[] scores_for_stars=new byte[]{5,15,25};
	/**
	 * Shared by all instances: a value holds only until the next init on the same vector anywhere
	 * in this class.
	 */
	private static Vector2D tempV1 = new Vector2D();
	private static Vector2D tempV2 = new Vector2D();
	private static Vector2D tempV3 = new Vector2D();
	private static Vector2D tempV4 = new Vector2D();
	
	/**
	 * Arguments: t kind flags, id for Body, w and h size, dist colDistance, a life, ddY draw
	 * offset, e and t2 the post-destroy frames and count.
	 */
	public AquaObject(int t,int id, int w, int h, int dist, AquaResourceAnimatedSprite rsc,AquaResourceAnimatedSprite dead,int a,int ddY,byte[] e,int t2)
	{
		super(1,id);
		colDistance=dist;
		width=w;
		height=h;
		aoType = t;
		life = a;
		totalDamage =0;
		deleting =false;
		visible=true;
		this.rsc = rsc;
		frameIndex = 0;
		curFrames=defFrames;
		lastAnimeTime = 0;
		maxFrames = 1;
		// Pairs with releaseResource in delete.
		rsc.obtainResource();
		initialized =true;
		drawnRsc =rsc;
		nfA=0;
		nfB=4;
		nfC=0;
		nfD=4;
		// Square kinds start with eight frames; child cases below may override curFrames and
		// maxFrames.
		if((aoType & (AO_SQUARE | AO_SQUARE2)) != 0)
		{
			curFrames = aosquare_frames;
			maxFrames = aosquare_frames.length;
			addY = ddY;
			if(dead!=null)
			{
				this.deadFrames = dead;
				this.deadFrames.obtainResource();
			}
		}
		if((aoType & AquaObject.AO_SQUARE2) != 0)
		{
			this.nextFrames = e;
			this.nextFrameMax=t2;
		}
		isDead=false;
		switch (aoType & AquaObject.AO_CHILD) 
		{
			case AquaObject.AO_CAR:
				curFrames = frames_0_to_7;				
				// With maxFrames 1 the frame cycle wraps straight back to 0, so only the first
				// table entry shows.
				maxFrames = 1;
				animeDelay =0; 
				this.type  = BODY_TYPE_SPRING;
				this.canMove = false;
			break;
			case AquaObject.AO_BOMB:
			case AquaObject.AO_BOULE:
				animeDelay = 100;
				curFrames = frames4;				
				maxFrames = 1;
			break;
			case AquaObject.AO_FARGATE:
				curFrames = frames_0_to_7;				
				maxFrames = 2;
				animeDelay =0; 
				this.type  = BODY_TYPE_SPRING;
				this.canMove = false;
				blocked = false;
			break;
			case AquaObject.AO_SPRING:
				curFrames = frames_0_to_7;
				maxFrames = 2;
				animeDelay =0; 
				this.type  = BODY_TYPE_SPRING;
				hasCollided = false;
				this.canMove = false;	
			break;
			case AquaObject.AO_POOL:
				curFrames = frames_0_to_7;
				maxFrames = 1;
				animeDelay =0; 
				this.type  = BODY_TYPE_SPRING;
				this.canMove = false;	
			break;
			case AquaObject.AO_TV:
			case AquaObject.AO_RADIO:
				animeDelay = 100;
			break;
			case AquaObject.AO_SPHERE:
				curFrames = frames_0_to_7;				
				maxFrames = 2;
				animeDelay =0; 
				this.type  = BODY_TYPE_SPRING;
				this.canMove = false;
				blocked = false;
				lastHitTime = 0;
			break;
			case AquaObject.AO_SHIP:
				curFrames = frames_0_to_7;				
				maxFrames = 1;
				animeDelay =0; 
				this.type  = BODY_TYPE_SPRING;
				this.canMove = false;
				this.activated = false;
				fixedPos = new Vector2D();	
			break;
			case AquaObject.AO_EXTRA:
				curFrames = frames_0_to_7;				
				maxFrames = 1;
				animeDelay =0; 
				this.type  = BODY_TYPE_SPRING;
				this.canMove = false;
				break;
			case AquaObject.AO_DYNA:
				animeDelay = 100;
				nfA=2;nfB=6;nfC=2;nfD=6;
			break;
			case AquaObject.AO_CUBE:
				animeDelay = 100;
				break;
			case AquaObject.AO_PUPPET:
				animeDelay = 100;
				curFrames = frames4;				
				maxFrames = 4;
				done=false;
			break;
			case AquaObject.AO_FIRE:
				curFrames = aofire_frames;				
				maxFrames = 3;
				animeDelay = 150;
				this.type  = BODY_TYPE_FIRE;
				this.canMove = false;
			break;
			case AquaObject.AO_BRAIN:
				animeDelay = 100;
			break;
			case AquaObject.AO_INI:
			case AquaObject.AO_ERR:
				animeDelay = 100;
				curFrames = frames4;
				maxFrames = 4;
				nfA=1;nfB=3;nfC=1;nfD=4;
			break;
			case AquaObject.AO_BROWN:
				animeDelay = 100;
				curFrames = brownFrames;				
				maxFrames = 1;
				// Second sprite that tick swaps in the first time a brown object moves.
				as2=AquaCanvas.rsc_bair;
				as2.obtainResource();
				done=false;
			break;
			case AquaObject.AO_APPLE:
				animeDelay = 100;
				nfA=2;nfB=6;nfC=2;nfD=6;
			break;
		}
	}

	public void delete()
	{
		if (deadFrames!=null){deadFrames.releaseResource();deadFrames=null;}
		rsc.releaseResource();
	}
	
	/**
	 * Puppets get a frame straight from velocity; every other kind advances at most once per
	 * animeDelay of game time.
	 */
	public void animate(Vector2D vel)
	{
		if((aoType & AO_PUPPET) != 0)
		{
			int velX=PMaths.ABS(vel.x);
			int velY=PMaths.ABS(vel.y);
			// Below this vertical speed frame 1 shows; above it frame 2 for upward motion and
			// frame 3 for downward.
			int limit=8000;
			if (!done)
			{
				// stays on the first frame until it starts moving
				if(velX!=0 || velY!=0){done=true;}
				frameIndex = 0;
			}
			if (done){
				if(velY<limit){frameIndex = 1;}else
					if(vel.y>0){frameIndex = 2;}else {frameIndex = 3;}
					}
			return;
		}
		// The delay is measured from the last step taken, not from a fixed schedule.
		if (AquaCanvas.time_game - lastAnimeTime > animeDelay)
		{
			lastAnimeTime = AquaCanvas.time_game;
			if ((aoType & (AquaObject.AO_ERR | AquaObject.AO_INI | AquaObject.AO_SQUARE2 | AquaObject.AO_SQUARE)) != 0)
			{
				int f = frameIndex;
				// Fast horizontal motion rolls the frame every step and ignores the stop frames.
				if(vel.x > 17048)
				{
					f++;
				}
				else if(vel.x < -17048)
				{
					f-- ;
				}
				else if ((aoType & AO_BROWN) == 0)
				{
					// Slow objects step toward a stop frame and hold there. With defaults 0 and 4
					// over 8 frames, moving right from frame 5 goes 6, 7, wraps to 0 and holds.
					// Dead objects keep their frame.
					if (!isDead)	{
						if(vel.x >= 0)
						{
							// right side
							if (f == nfA  || f == nfB )	{	f = frameIndex;}
							else	{	f++;}	
						}
						else
						{
							// left side
							if (f == nfC || f == nfD )	{f = frameIndex;	}
							else{	f--;	}	
						}
					}
				}
					{
						// Wrapping tests equality only, so frameIndex must already lie in
						// 0..maxFrames-1; the range shrinks when destroy changes maxFrames.
						if(f == maxFrames)
						{
							f = 0;
						}
						else if(f == -1)
						{
							f = maxFrames - 1;
						}
					}
						frameIndex = f;
			}
			else
			{
				// Plain cycling; with maxFrames 1 the frame stays 0.
				frameIndex = (frameIndex + 1 )% maxFrames;
			}
		}
	}

	/**
	 * Returns true on every path; only the first matching kind branch runs.
	 */
	public  boolean tick()
	{
		if ((aoType & AO_SPHERE) != 0){
			if (blocked)
			{
				// After a hit the pressed frame shows for 50 time units, and supportCollision
				// refuses contacts until 350 have passed.
				if(AquaCanvas.time_game-lastHitTime>50){frameIndex=0;}
				if(AquaCanvas.time_game-lastHitTime>350){blocked=false;}
			}
			return true;
		}
		if ((aoType & AO_BROWN) != 0)
		{
			// A brown object sits still until it first gets velocity. It then switches to the
			// second sprite with four frames and a 0x5000 box, which is 20 pixels at 1024 units
			// per pixel.
			if(done){animate(vel);}else
			if(vel.x !=0 || vel.y != 0)
			{done=true;drawnRsc= as2;maxFrames = 4;frameIndex = 0;curFrames=AquaObject.brownFrames;height=0x5000;width=0x5000;}
			return true;
		}
		
		if ((aoType & AO_SHIP) != 0)
		{
			if(this.activated){
			// the ship rises and leaves an exhaust trail
			if (pos.y < 1900 * 0x400)
			{
				// Rises 4 pixels per tick until 1900 pixels; exhaust is emitted no more than once
				// per 100 time units.
				pos.y += 4 * 0x400;
				if (AquaCanvas.time_game - lastFireTime > 100)
				{
					lastFireTime = AquaCanvas.time_game;
					Vector2D va= tempV1.init(pos.x, pos.y - 15000);
					// The remainder is below 32 in magnitude, so after the shift of 6 the sideways
					// drift stays under 2048.
					Vector2D vb= tempV2.init(((AquaCanvas.RNDnextSigned() % 0x20) << 6), - 2 * 0x400);
					AquaCanvas.pe_explosions.addParticle(va, vb);
					vb= tempV2.init(((AquaCanvas.RNDnextSigned() % 0x20) << 6), - 3048);
					AquaCanvas.pe_smoke.addParticle(va, vb);
				}
			}
			if (pos.y > 900 * 0x400)
			{
				// The fixed flag limits the camera lock to the first tick past 900 pixels.
				if(!fixed)
				{
					fixed = true;
					fixedPos.init(pos);
					AquaLevel.cam_setFocusedObject(fixedPos);
					AquaLevel.cam_recenter = false;
				}if (AquaCanvas.gameStatus== AquaCanvas.AGS_SIMU)	{AquaCanvas.gameStatus= AquaCanvas.AGS_END;}
		}}
			return true;
		}
		if ((aoType & (AO_BOMB | AquaObject.AO_DYNA)) != 0)
		{
			if ((aoType & AO_DYNA) != 0)
			{
				animate(vel);
			}
			// obj_canDestroyCar is set by a fire contact in resolveCollision, after which each
			// tick trails one particle at a sixteenth of the body's velocity plus jitter.
			if(AquaLevel.obj_canDestroyCar && this.visible)
			{
				Vector2D tmpVel = tempV1.init(this.vel);
				tmpVel.x >>= 4;
				tmpVel.y >>= 4;
				Vector2D tmpPos = tempV2.init(this.pos);
				tmpPos.x += (AquaCanvas.RNDnextSigned() % 5) << 10;
				tmpPos.y += (AquaCanvas.RNDnextSigned() % 5) << 10;
				tmpVel.x += (AquaCanvas.RNDnextSigned() % 5) << 10;
				tmpVel.y += (AquaCanvas.RNDnextSigned() % 5) << 10;
				AquaCanvas.pe_explosions2.addParticle(tmpPos, tmpVel);

				if(AquaCanvas.gameStatus == AquaCanvas.AGS_END2 && visible && AquaLevel.obj_canDestroyCar)
				{
					for(int k = 0; k < 10; k++)
					{
						// The modulo would divide by zero for widths under 2048 or heights under
						// 1024, so small objects burst from their position.
						if((width>>11 != 0) && (height>>10 != 0))
						{
							tmpPos = tempV2.init(pos.x + (((AquaCanvas.RNDnextSigned() % (width >> 11)) << 10)),
								 pos.y + (((AquaCanvas.RNDnextSigned() % (height >> 10)) << 10)));
						}
						else
						{
							tmpPos = tempV2.init(pos.x, pos.y);
						}
						tmpVel = tempV1.init((AquaCanvas.RNDnextSigned() % 10 ) << 10,
								     (AquaCanvas.RNDnextSigned() % 10) << 10);
						// Zero components are replaced with vel.x, the horizontal velocity, on
						// both axes.
						if(tmpVel.x==0)	{tmpVel.x = vel.x;}
						if(tmpVel.y==0)	{tmpVel.y = vel.x;}
						AquaCanvas.pe_explosions.addParticle(tmpPos, tmpVel);
					}
					// Hiding stops the burst repeating on later ticks.
					visible = false;
				}
			}
			return true;
		}
		if ((aoType & (AO_ERR | AO_INI | AO_FIRE | AO_PUPPET | AO_SQUARE2 | AO_SQUARE)) != 0)
		{
			animate(vel);
		}
		return true;
	}

	public void draw(Graphics g, int centerX, int centerY)
	{
	// Per-kind adjustments to centerY; a larger centerY draws lower, since screen y is centerY
	// minus world y.
	switch (aoType & AquaObject.AO_CHILD) 
	{
	case AquaObject.AO_FARGATE:
		// draws the gate and its destination
		drawObject(g,centerX,centerY);
		// The gate draws itself with frame 0, then borrows pos to draw frame 1 at dest; both are
		// restored before returning, and dest must be set.
		Vector2D savedPos = this.pos;
		this.pos = dest;
		frameIndex = 1;
		drawObject(g, centerX, centerY);
		this.pos = savedPos;
		frameIndex = 0;
		return;
	case AquaObject.AO_APPLE:
		// Near the ground, frames 2 and 6 drop 6 pixels and other nonzero frames drop 4.
		if(pos.y < 10 *0x400 && drawnRsc == deadFrames){
			if(frameIndex == 2 || this.frameIndex == 6)	{centerY+=6 *0x400;}
			else{if(frameIndex != 0) {centerY+=4*0x400;}}
		}
		break;
	case AquaObject.AO_DYNA:
			if (this.pos.y < 10*0x400)
			{
				if(frameIndex == 2 || this.frameIndex == 6)	{centerY+=6 *0x400;}
				else{if(frameIndex != 0)	{	centerY+=4*0x400;	}	}
			}
		break;
	case AquaObject.AO_TV:
			if ((frameIndex & 1) !=0&& !isDead)	{	centerY+=addY;	}
			// 5000 units is just under 5 pixels.
			if (isDead)	{centerY+=5000;	}
		break;
	case AquaObject.AO_CUBE:
		if ((frameIndex & 1) != 0)	{	centerY+= addY;}
			break;
		}
	// Both square offsets can apply, so a dead square off frames 0 and 4 drops twice addY.
	if ((aoType & (AquaObject.AO_SQUARE | AquaObject.AO_SQUARE2)) != 0)	{if (this.isDead)	{centerY+=addY;}
	if(frameIndex!=0 &&frameIndex!=4)	{centerY+=addY;}}
	int x = this.pos.x - centerX;
	// Shifting by 10 converts fixed-point units to pixels; an object more than one frame width off
	// either side is skipped.
	x >>= 10;
	if (x < -drawnRsc.frameWidth || x > AquaCanvas.screenWidth + drawnRsc.frameWidth) 
	{return;}
	// World y points up and screen y down, hence the negation.
	int y = -this.pos.y + centerY;
	y >>= 10;
	if (y < -drawnRsc.frameHeight || y > AquaCanvas.screenHeight) 
	{return;}
	drawnRsc.draw(g, curFrames[frameIndex], x, y);
    }
	/**
	 * Same culling and drawing as the end of draw, without the per-kind offsets; the gate uses it
	 * to draw both of its ends.
	 */
	private void drawObject(Graphics g, int centerX, int centerY)
	{
	if ((aoType & (AquaObject.AO_SQUARE | AquaObject.AO_SQUARE2)) != 0)	{if (this.isDead)	{centerY+=addY;}
	if(frameIndex!=0 &&frameIndex!=4)	{centerY+=addY;}}
	int x = this.pos.x - centerX;
	x >>= 10;
	if (x < -drawnRsc.frameWidth || x > AquaCanvas.screenWidth + drawnRsc.frameWidth) 
	{return;}
	int y = -this.pos.y + centerY;
	y >>= 10;
	if (y < -drawnRsc.frameHeight || y > AquaCanvas.screenHeight) 
	{return;}
	drawnRsc.draw(g, curFrames[frameIndex], x, y);
    }
	/**
	 * totalDamage always grows. Each point of score_damage needs 2,000,000 damage, so 5,000,000
	 * adds 2. Life is clamped to 0, which also stops destroy being reached twice. Returns true
	 * here.
	 */
	public boolean damage(int value)
	{
		totalDamage += value;
		if (life != 0)
		{
			life -= value;
			AquaLevel.score_damage += value / 1000000/2;
			if (life <= 0)
			{
				life = 0;
				destroy();
			}
		}
		return true;		
	}
	
	public boolean destroy()
	{
		// The bomb returns early, so it never swaps to deadFrames.
		if((aoType & AO_BOMB) != 0)
		{

				for(int i = 0; i < 5; i++)
				{
					// Particles start at pos plus half the size on each axis.
					Vector2D va = tempV1.init(pos.x + (width >> 1),pos.y + (height >> 1));
					Vector2D vb = tempV2.init((AquaCanvas.RNDnextSigned() % 20) << 10,(AquaCanvas.RNDnextSigned() % 20) << 10);
					AquaCanvas.pe_explosions.addParticle(va, vb);
				}
			this.visible = false;
			AquaCanvas.gameStatus=AquaCanvas.AGS_END;
			this.canCollide = false;
			this.canMove = false;
			return true;	
			}
		if((aoType & AO_SQUARE2) != 0)
		{
			isDead=true;
			frameIndex=0;
			curFrames=nextFrames;
			maxFrames = nextFrameMax;
			for(int i = 0; i < 10; i++)
			{
				Vector2D va = tempV1.init(pos.x + (width >> 1),pos.y + (height >> 1));
				Vector2D vb = tempV2.init((AquaCanvas.RNDnextSigned() % 10) << 10,(AquaCanvas.RNDnextSigned() % 10) << 10);
				AquaCanvas.pe_explosions.addParticle(va, vb);
			}
	
		}
		
		if (deadFrames!=null){drawnRsc = deadFrames;}
		return true;
	}

	/**
	 * this is the contact handler and ao is the body that hit it.
	 */
	public void resolveCollision(CollisionContact contact)
	{
		AquaObject ao = (AquaObject)contact.collisionableObject;
		switch(aoType & AO_CHILD)	{
		case AO_SPRING:
			SoundManager.play(131076);	
			hasCollided=true;
			frameIndex = 1;
			// The two lines reduce to (2*own + other bouncingCoef) >> 5. With both at 512 that
			// gives 48, so the new upward speed is about 1.5 times |vy| plus addBoucingCoef.
			int t = 1024 - (this.bouncingCoef + ao.bouncingCoef) ;
			t = (1024 + bouncingCoef - t) >> 5;
			ao.predictedVel.y = PMaths.ABS(ao.predictedVel.y) >> 5;
			ao.predictedVel.y *= t;
			ao.predictedVel.y += this.addBoucingCoef;
			// Both fields now reference the same vector object.
			ao.vel = ao.predictedVel;
			break;
		case AO_SPHERE:
			lastHitTime= AquaCanvas.time_game;
			blocked=true;
			frameIndex=1;
			
			SoundManager.play(131076);
			// The coefficient is overwritten to 1600 on every hit, and the impulse scales the
			// normal component by 1600 >> 5 = 50.
			bouncingCoef=50*32;
			int pVn_object = ((contact.collisionNormal.dot(ao.vel)) >> 5);
			int pVn_sphere_pre = pVn_object * (bouncingCoef >> 5);
			Vector2D a2=tempV1.init(contact.collisionNormal); 
			a2.mulEqual(- pVn_sphere_pre);
			ao.predictedVel.addEqual(a2);
			break;
		case AO_POOL:
		ao.visible = false;
		ao.canCollide = false;
		ao.canMove = false;
		AquaLevel.success = true;
		SoundManager.play(131079);
		// A pool contact removes the other body and ends the level as a success.
		AquaLevel.score_stars += 1000; 
		AquaCanvas.gameStatus = AquaCanvas.AGS_END;
		break;

	case AO_SHIP:
		ao.visible = false;
		ao.canCollide = false;
		ao.canMove = false;
		// Starts the rise and exhaust handled in tick.
		this.activated = true;
		AquaLevel.score_stars += 1000; 
		lastFireTime = AquaCanvas.time_game;
		AquaLevel.success = true;
		AquaLevel.cam_setFocusedObject(this.pos);
		AquaLevel.cam_recenter = false;
		AquaCanvas.gameStatus = AquaCanvas.AGS_END;
		SoundManager.play(131075);
		break;
		case AquaObject.AO_FARGATE:
			// blocked makes supportCollision refuse further contacts; the body lands at dest
			// offset by half the gate's size.
			blocked = true;
			SoundManager.play(131078);
			int x_ = dest.x + (this.width >> 1);
			int y_ = dest.y + (this.height >> 1);
			ao.pos.init(x_, y_);
			ao.predictedPos.init(x_, y_);
			break;
		case AquaObject.AO_FIRE:
			// Arms bombs and dynamite only when the level has obj_isDyna set.
			if(AquaLevel.obj_isDyna)AquaLevel.obj_canDestroyCar = true;
			break;
		case AquaObject.AO_CAR:
			ao.visible = false;
			ao.canCollide = false;
			ao.canMove = false;
			AquaLevel.score_stars += 1000; 
			AquaLevel.cam_setFocusedObject(this.pos);
			AquaLevel.cam_recenter = false;
			for(int i = 0; i < 5; i++)
			{
				Vector2D va= tempV1.init(ao.predictedPos);
				Vector2D vb= tempV2.init((AquaCanvas.RNDnextSigned() % 10) << 10, (AquaCanvas.RNDnextSigned() % 10) << 10);
				AquaCanvas.pe_explosions.addParticle(va, vb);
			}
			AquaCanvas.gameStatus=AquaCanvas.AGS_END;
			break;
		case AquaObject.AO_EXTRA:
			SoundManager.play(131076);		
	
		this.visible = false;
		// Scores 5, 15 or 25 by model and emits ten particles in a ring at 36-degree steps, speed
		// 7*1024.
		AquaLevel.score_stars += scores_for_stars[this.model]; 
		for(int i = 0; i < 10; i++)
		{
			Vector2D vc= tempV1;
			PMaths.pInitUnitVector(vc, ((i * 360 / 10) % 360));
			vc.mulEqual( 7 * 1024);
			switch(this.model)	{
				case 0:
					AquaCanvas.pe_extra_0.addParticle(this.pos, vc);
					break;
				case 1:
					AquaCanvas.pe_extra_1.addParticle(this.pos, vc);
					break;
				case 2:
					AquaCanvas.pe_extra_2.addParticle(this.pos, vc);
					break;}
			}
			break;
		}
	}

	public int checkForCollision(Body a, CollisionContact contact)
	{
		// Fire tests a plain overlap with pos as its corner and returns 2 for a contact, 0
		// otherwise, with an upward normal.
		if((aoType & AO_FIRE) != 0)	{
			AquaObject ao = (AquaObject)a;
			if (ao.col_x1 < this.pos.x +this.width && ao.col_x2 > this.pos.x && ao.col_y1 < this.pos.y +this.height && ao.col_y2 > this.pos.y)
			{
				contact.collisionHandler = this;
				contact.collisionableObject = a;
				contact.collisionNormal.init(0, 1024);
				return 2;
			}
			return 0;		
		}
		else if((aoType & (AO_SHIP | AO_SPRING | AO_EXTRA | AO_CAR | AO_FARGATE | AO_SPHERE | AO_POOL))!=0){
			// A spring stops reporting contacts after its first bounce.
			if((aoType & AO_SPRING) != 0 && hasCollided)	{return 0;}
			AquaObject ao = (AquaObject)a;
			
			// The box is widened on every side by the other body's colDistance.
			if (ao.col_x1 < this.pos.x + width + ao.colDistance && ao.col_x2 > this.pos.x - ao.colDistance && 
					ao.col_y1 < this.pos.y + height + ao.colDistance && ao.col_y2 > this.pos.y - ao.colDistance)	{
				contact.collisionHandler = this;
				contact.collisionableObject = a;
				if ((aoType & AO_SPRING) != 0)
				{
					contact.collisionNormal.init(0, 1024);
				}
				if ((aoType & AO_SPHERE) != 0)
				{
					// The normal points from this object's left edge at mid-height to the other
					// body's mid-height, then gets normalized.
					Vector2D nml = tempV1.init((-this.pos.x + ao.pos.x), (-(this.pos.y + (this.height >> 1)) + (ao.pos.y + (ao.height >> 1))));
					nml.normalize();
					contact.collisionNormal.init(nml);	
				}
				return 2;
			}
		}
		return 0;		
	}

	public boolean supportCollision(Body b)
	{
		// Only contact kinds react, and only to bodies whose type is 1; gate and sphere stop while
		// blocked, and extra once hidden.
		if ((aoType & (AO_SHIP | AO_SPRING | AO_EXTRA | AO_CAR | AO_FARGATE | AO_FIRE | AO_SPHERE | AO_POOL)) != 0)
		{
			if((aoType & (AO_FARGATE | AO_SPHERE))!=0){if(blocked){return false;}}
			else if((aoType & AO_EXTRA) != 0){if(!visible){return false;}}
			
			return (b.type == 1);
		}
		return false;
	}

	public void computeForces(Body a)
	{
		// Clears this body's force and rebuilds its box before any contact tests.
		this.force.init();
		buildBoundingBox();
		if(a != null)
		{
			if(a.type == 2)
			{
			a.addForce(this);
			}
		}
	}

	public void buildBoundingBox()
	{
		// With width 0x5000, col_x1 and col_x2 sit 0x2800 either side of predictedPos.x.
		int x1 = this.width >> 1;
		col_x1 = this.predictedPos.x - x1;
		col_x2 = this.predictedPos.x + x1;
		col_y1 = this.predictedPos.y ;
		col_y2 = this.col_y1 + this.height;
	}
	
	public boolean collisionNotify(CollisionContact contact)
	{
		// These kinds act only in resolveCollision and accept the contact unchanged.
		if((aoType & (AO_SHIP | AO_SPRING | AO_EXTRA | AO_FARGATE | AO_POOL))!=0)
		{
			return true;
		}
		if ((this.aoType & AO_SPHERE) != 0)
		{
			AquaObject ao = (AquaObject)contact.collisionableObject;
			Vector2D tempVec = tempV1.init(ao.predictedVel);
			// Damage grows with the square of speed, and vertical counts double: vx 3200 and vy 0
			// gives 100 * 100 = 10000. Components past 46340 << 5 overflow int.
			int k = ((tempVec.x >> 5) * (tempVec.x >> 5)) + (((tempVec.y >> 5) * (tempVec.y >> 5)) << 1);
			if(!ao.damage(k))
			{
				return false;
			}
		}
		else if((aoType & AO_FIRE) != 0)
			{
				AquaObject ao = (AquaObject)contact.collisionableObject;
				return ao.damage(givenDamage);	
			}
			else if((aoType  &  AO_CAR) != 0)
				{
					AquaObject ao = (AquaObject)contact.collisionableObject;
					Vector2D tempVec = tempV1.init(ao.predictedVel);
					int k = ((tempVec.x >> 5) * (tempVec.x >> 5)) + (((tempVec.y >> 5) * (tempVec.y >> 5)) << 1);
					// The car takes the hitter's speed damage plus the hitter's remaining life.
					k += ao.life;
					if(!damage(k))
					{
						return false;
					}
					SoundManager.play(131075);
					if (AquaLevel.obj_canDestroyCar)
					{
						visible=false;
				    	AquaLevel.success = true;
						// Clears explosions in flight so the burst below stands alone.
						AquaCanvas.pe_explosions.removeAllParticles();
						for(int i = 0; i < 10; i++)
						{
							Vector2D position = tempV1;
							if((width>>11 != 0) && (height>> 10 != 0))
							{
								position = position.init(pos.x + (((AquaCanvas.RNDnextSigned() % (width >> 11)) << 10)),
									pos.y + (((AquaCanvas.RNDnextSigned() % (height >> 10)) << 10)));
							}
							else
							{
								position = position.init(pos.x, pos.y);
							}
							Vector2D vel = tempV2.init((AquaCanvas.RNDnextSigned() % 10) << 10, (AquaCanvas.RNDnextSigned() % 10) << 10);
							if(vel.x==0){vel.x = contact.collisionableObject.vel.x;}
							if(vel.y==0){vel.y = contact.collisionableObject.vel.x;}
							AquaCanvas.pe_explosions.addParticle(position, vel);
						}
					}
				}
				else
					{
						// Self-damage when a type-2 handler reports this object as the one
						// collided.
						if(contact.collisionableObject == this && contact.collisionHandler.type == 2)
						{
							// The unary minus applies before the shift, giving half the speed in
							// the opposite direction; zero becomes 2 so the modulo below never
							// divides by zero.
							int xsgn = - vel.x >> 1;
							int ysgn = - vel.y >> 1;
				
							if(xsgn == 0)	{xsgn = 2;}
							if(ysgn == 0)	{ysgn = 2;}
							int kt = vel.lengthSqr();
							Vector2D va;
							int k = ((vel.x >> 5) * (vel.x >> 5)) + (((vel.y >> 5) * (vel.y >> 5)) << 1);
							if(!damage(k))
							{
								return false;
							}
							// Above 8*1024 squared speed, three particles spray back along the
							// path; above 1000000, explosions and smoke come from both bottom
							// corners.
							if(kt > (8 * 1024))	{
								int xsv = (xsgn < 0) ? - 1 : 1;
								int ysv = (ysgn < 0) ? - 1 : 1;
								for(int i = 0; i < 3; i++)	{
									va = tempV1.init(xsv * (AquaCanvas.RNDnext() % ((xsgn < 0) ? - xsgn : xsgn)),ysv * (AquaCanvas.RNDnext() % ((ysgn < 0) ? - ysgn : ysgn)));
									AquaCanvas.pe_particles.addParticle(pos, va);
								}
							}
							if(kt > 1000000)	{
								int xa = pos.x - (width >> 1);
								int xb = pos.x + (width >> 1);
								Vector2D vector_a = tempV1.init(xa, pos.y);
								Vector2D vector_b = tempV2.init(xb, pos.y);
								for(int i = 0; i < 3; i++)	{Vector2D tempVar = tempV3.init(- (AquaCanvas.RNDnext() % 1000),AquaCanvas.RNDnext() % (15 * 1000));
									AquaCanvas.pe_explosions.addParticle(vector_a, tempVar);
									Vector2D tempVar2 = tempV4.init(AquaCanvas.RNDnext() % 1000, AquaCanvas.RNDnext() % 15000);
									AquaCanvas.pe_explosions.addParticle(vector_b, tempVar2);
									// Smoke takes the opposite corner's velocity from the
									// explosion at the same point.
									AquaCanvas.pe_smoke.addParticle(vector_a, tempVar2);	
									AquaCanvas.pe_smoke.addParticle(vector_b, tempVar);}
									}
								}
			}
		return true;
	}
}
