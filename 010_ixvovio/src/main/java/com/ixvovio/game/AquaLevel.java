/*
 * Builds and runs one level. createLevel copies the level resource into a byte buffer, and
 * initPhysics decodes it into objects stored in AquaCanvas.vGfx and registered with PhysicsEngine;
 * the environment body is added last. Positions and sizes use 10-bit fixed point, so 1024 units
 * make one pixel and a right shift by 10 gives screen coordinates. cam_setFocusedObject and
 * cam_tick move the camera centre, which the getCamera methods and drawBackground turn into the
 * visible range and a scrolling backdrop. All state is static, so only one level is live at a
 * time.
 */
package com.ixvovio.game;

import com.ixvovio.game.physics.BodyEnv;
import com.ixvovio.game.physics.PhysicsEngine;
import com.ixvovio.game.physics.Vector2D;
import com.ixvovio.resource.ResourceMgr;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AquaLevel {
	public static final int MAX_OBJECT_PROPERTIES = 10;
	public static final int MAX_OBJECTS = 25;

	public static final int LOAD_APPLE = 0;
	public static final int LOAD_DYNA = 1;
	public static final int LOAD_ERR = 2;
	public static final int LOAD_FIRE = 3;
	public static final int LOAD_INI = 4;
	public static final int LOAD_BRAIN = 5;
	public static final int LOAD_RADIO = 6;
	public static final int LOAD_SPRING = 7;
	public static final int LOAD_TV = 8;
	public static final int LOAD_CUBE = 9;
	public static final int LOAD_START = 10;

	public static final int LOAD_BARH = 11;	// barrieres
	public static final int LOAD_BARV = 12;

	public static final int LOAD_SPHERE = 13;
	public static final int LOAD_SHIP = 14;
	public static final int LOAD_CAR = 15;
	public static final int LOAD_POOL = 16;
	public static final int LOAD_FARGATE = 17;
	public static final int LOAD_EXTRA = 18;
	public static final int LOAD_BOULE = 19;
	public static final int LOAD_BOMB = 20;
	public static final int LOAD_BROWN = 21;
	public static final int LOAD_PUPPET = 22;

	/**
	 * True while cam_tick is easing the centre toward a newly focused object; it is cleared after
	 * the tenth step or when focus is set to null.
	 */
	public static boolean cam_recenter;

	/**
	 * A single environment body is reused across levels: the start record sets its bouncing and
	 * friction coefficients, and it is registered after all objects.
	 */
	public static BodyEnv environement = new BodyEnv();
	public static AquaObject projectile;
	public static AquaObject targetObject;
	public static boolean obj_isDyna, obj_canDestroyCar;

	public static String objective_text;

	public static int score_stars, score_damage, score_distance, score_total, success_distance;
	public static boolean success;

	public static Object curLevelData;
	public static int index;

	/**
	 * Kept by reference, so the camera follows the object's live position on each tick rather than
	 * a snapshot.
	 */
	public static Vector2D cam_focusedObject;
	private static int cam_centerX, cam_centerY, cam_oldCenterX, cam_oldCenterY, cam_currentStep;
	private static int halfViewWReal, viewWReal;

	private static final int top_color = 0x00A5BC9A; //165, 188, 154
	private static final int bottom_color = 0x004E5A61; //78, 90, 97
	private static final int skyb_color = 0x00242625; //36, 38, 37
	private static final int line_color = 0x00727470; //114, 116, 112
	private static final int line_h = 8;
	private static final int topToMiddleVisible = 43;
	private static final int bottomAdditional = 10;

	private static AquaResourceImage back, front;
	/**
	 * How many shorts follow each identifier byte in an object record, indexed by identifier; it
	 * is filled from the level header and has room for 25 identifiers.
	 */
	private static int[] load_propertiesCount = new int[25];
	/**
	 * Holds the properties of the record being decoded; a record with more than 10 shorts throws
	 * and ends decoding.
	 */
	private static int[] load_curObject = new int[10];

	/**
	 * initPhysics reads this as success_distances[index], one entry per level index.
	 */
	private static final short[] success_distances = {
			250, 0,
			300, 0,
			700, 0,
			300, 0,
			600, 0,
			350, 0,
			300, 0,
			0, 0
	};

	// level units to 10-bit fixed point
	public static int load_convertDistance(int a_dist) {
		// Example: a level distance of 25 becomes 250 << 10 = 256000, that is 250 pixels in fixed
		// point.
		return (a_dist * 10) << 10;
	}

	public static int load_convertLife(int a_life) {
		// Example: 3 becomes 3000000; values above 2147 overflow int.
		return a_life * 1000000;
	}

	public static int getCameraY() {
		return cam_centerY;
	}

	public static int getCameraStartX() {
		// Left edge of the view in pixels. With a 176-pixel screen, half the view is 90112, so a
		// centre of 200000 gives (200000 - 90112) >> 10 = 107.
		return (cam_centerX - halfViewWReal) >> 10;
	}

	public static int getCameraStartXReal() {
		return cam_centerX - halfViewWReal;
	}

	public static int getCameraEndX() {
		return (cam_centerX + halfViewWReal) >> 10;
	}

	public static int getCameraEndXReal() {
		return cam_centerX + halfViewWReal;
	}

	public static void init() {
		// Must run before the camera getters and drawBackground, because they depend on the half
		// view width computed here.
		viewWReal = AquaCanvas.screenWidth << 10;
		halfViewWReal = viewWReal >> 1;
	}

	public static void delete() {
		freeImages();
		freePhysics();
	}

	/**
	 * Raw bytes of the current level. createLevel fills the buffer and initPhysics decodes it; a
	 * resource longer than 4096 bytes is cut at that size.
	 */
	private static byte[] levelMap = new byte[4096];

	/**
	 * Releases the previous level's images and environment body first. Returns false only when the
	 * resource cannot be read; otherwise the objects and camera are ready.
	 */
	public static boolean createLevel(int index) {
		freeImages();
		freePhysics();

		AquaLevel.index = index;
		score_total = 0;
		score_distance = 0;
		score_damage = 0;
		score_stars = 0;
		// Objective strings sit one per level in GameData, starting at entry 92.
		objective_text = GameData.get(92 + AquaLevel.index);

		try {
			DataInputStream is = ResourceMgr.getResourceStream(5, AquaLevel.index + 1);
			int n = 0, r;
			// read may return fewer bytes than requested, so the loop repeats until the buffer is
			// full or the stream returns nothing more.
			while (n < levelMap.length && (r = is.read(levelMap, n, levelMap.length - n)) > 0)
				n += r;
			is.close();
			// The resource is freed once copied, because levelMap now holds everything initPhysics
			// needs.
			ResourceMgr.free(5, AquaLevel.index + 1);        // freeing old level data
		} catch (Exception e) {
			return false;
		}

		if (!initImages())
			return false;
		if (!initPhysics())
			return false;
		cam_reinit();

		return true;
	}

	public static boolean initImages() {
		front = AquaCanvas.rsc_bg1;
		back = AquaCanvas.rsc_sky1;
		// drawBackground reads these two images through front.img and back.img.
		front.obtainResource();
		back.obtainResource();

		return true;
	}

	/**
	 * Returns true only for a non-null object whose initialized flag is set.
	 */
	public static boolean MOTEST(AquaObject o) {
		if (o == null) {
			return false;
		}
		if (!o.initialized) {
			return false;
		}
		return true;
	}

	public static boolean initPhysics() {
		// Clears all 60 object slots so no object from a previous level stays referenced.
		for (int i = 0; i < 60; i++) {
			AquaCanvas.vGfx[i] = null;
		}
		obj_canDestroyCar = false;
		obj_isDyna = false;
		try {
			DataInputStream levelStream;
			levelStream = new DataInputStream(new ByteArrayInputStream(levelMap));

			success = false;
			success_distance = success_distances[index];

			// skip the header
			levelStream.skipBytes(4);

			// Ground height in fixed point; each object's y is measured downward from it.
			int startHeight = levelStream.readInt() << 10;

			// Header table with one count per identifier, giving how many shorts follow that
			// identifier's byte in every record.
			int numProperties = levelStream.readInt();
			for (int y = 0; y < numProperties; y++) {
				load_propertiesCount[y] = levelStream.readInt();
			}
			int numObjects = levelStream.readInt();
			// One record is the start record and takes no slot, so the canvas count is one fewer
			// than the file's.
			AquaCanvas.numAquaObjects = numObjects - 1;

			targetObject = null;
			for (int x = 0; x < numObjects; x++) {
				// Each record is an identifier byte followed by its count of shorts. For objects,
				// property 0 is the distance from the launch line and property 1 the lift above
				// the ground.
				byte identifier = levelStream.readByte();

				for (int y = 0; y < load_propertiesCount[identifier]; y++) {
					load_curObject[y] = levelStream.readShort();
				}

				// The start record creates no object. Property 3 sets the launch line, and
				// properties 4 and 5 set the environment's bouncing and friction.
				if (identifier == LOAD_START) {
					AquaCanvas.projectile_startPoint = load_curObject[3];
					AquaCanvas.projectile_startPoint = load_convertDistance(AquaCanvas.projectile_startPoint);

					environement.bouncingCoef = load_curObject[4];
					environement.frictionCoef = load_curObject[5];
				} else {
					int curX = load_convertDistance(load_curObject[0]); // (a_distance
					// * 10)<<10
					int curY = load_curObject[1] << 10; // starting lift

					AquaObject curObject = null;

					// Most types take life from property 3, a constructor value from property 4
					// and bouncing from property 5. Ship, pool and car become targetObject, with
					// the last one read kept. Bomb and dynamite set obj_isDyna.
					switch (identifier) {
						// PIL OUS
						case LOAD_PUPPET:
							curObject = new AquaObject(18, load_curObject[4] << 10, 20 << 10, 22 << 10, 1000, AquaCanvas.rsc_puppet, null, load_convertLife(load_curObject[3]), 0, null, 0);
							curObject.bouncingCoef = load_curObject[5];
							break;
						// ANIMAUX BOUES
						case LOAD_BROWN:
							curObject = new AquaObject(8194, load_curObject[4] << 10, 34 << 10, 31 << 10, 1000, AquaCanvas.rsc_bidle, null, load_convertLife(load_curObject[3]), 0, null, 0);
							curObject.bouncingCoef = load_curObject[5];
							break;
						// BULLES
						case LOAD_BOULE:
							curObject = new AquaObject(8388610, load_curObject[4] << 10, 16 << 10, 16 << 10, 1000, AquaCanvas.rsc_boule, null, load_convertLife(load_curObject[3]), 0, null, 0);
							curObject.bouncingCoef = load_curObject[5];
							break;
						// BOMBES
						case LOAD_BOMB:
							curObject = new AquaObject(4194306, load_curObject[4] << 10, 16 << 10, 17 << 10, 1000, AquaCanvas.rsc_bomb, null, load_convertLife(load_curObject[3]), 0, null, 0);
							curObject.bouncingCoef = load_curObject[5];
							obj_isDyna = true;
							break;
						// POOL BALL / (ships)
						case LOAD_SPHERE:
							// The sphere reads its bouncing coefficient from property 3 instead of
							// property 5.
							curObject = new AquaObject(130, 0, 25 << 10, 25 << 10, 0, AquaCanvas.rsc_sphere, null, 0, 0, null, 0);
							curObject.bouncingCoef = load_curObject[3];
							break;
						case LOAD_SHIP:
							curObject = new AquaObject(2097154, 0, 42 << 10, 57 << 10, 0, AquaCanvas.rsc_ship, null, 0, 0, null, 0);
							targetObject = curObject;
							break;
						case LOAD_POOL:
							curObject = new AquaObject(66, 0, 68 << 10, 26 << 10, 0, AquaCanvas.rsc_pool, null, 0, 0, null, 0);
							targetObject = curObject;
							break;
						// CARS
						case LOAD_CAR:
							curObject = new AquaObject(4098, 0, 70 << 10, 22 << 10, 0, AquaCanvas.rsc_car, null, load_convertLife(load_curObject[3]), 0, null, 0);
							targetObject = curObject;
							break;

						// VILAINS
						case LOAD_FIRE:
							curObject = new AquaObject(258, 0, 11 << 10, 17 << 10, 0, AquaCanvas.rsc_fire, null, 0, 0, null, 0);
							curObject.givenDamage = load_curObject[3];
							curObject.bouncingCoef = load_curObject[5];
							break;

						case LOAD_ERR:
							curObject = new AquaObject(1026, load_curObject[4] << 10, 17 << 10, 17 << 10, 1000, AquaCanvas.rsc_err, null, load_convertLife(load_curObject[3]), 0, null, 0);
							curObject.bouncingCoef = load_curObject[5];
							break;

						case LOAD_INI:
							curObject = new AquaObject(514, load_curObject[4] << 10, 27 << 10, 27 << 10, 1000, AquaCanvas.rsc_ini, null, load_convertLife(load_curObject[3]), 0, null, 0);
							curObject.bouncingCoef = load_curObject[5];
							break;

						case LOAD_SPRING:
							curObject = new AquaObject(262146, 0, 16 << 10, 19 << 10, 0, AquaCanvas.rsc_spring, null, 0, 0, null, 0);
							// Property 3, shifted into fixed point, feeds addBoucingCoef rather
							// than a life value.
							curObject.addBoucingCoef = load_curObject[3] << 10;
							break;

						case LOAD_FARGATE:
							curObject = new AquaObject(2050, 0, 23 << 10, 51 << 10, 0, AquaCanvas.rsc_fargate, null, 0, 0, null, 0);
							// The destination is absolute: property 3 is a distance past the
							// launch line and property 4 a converted height.
							curObject.dest = new Vector2D(load_convertDistance(load_curObject[3]) + AquaCanvas.projectile_startPoint, load_convertDistance(load_curObject[4]));
							break;

						case LOAD_BRAIN:
							curObject = new AquaObject(131076, load_curObject[4] << 10, 21 << 10, 21 << 10, 1000, AquaCanvas.rsc_brain, null, load_convertLife(load_curObject[3]), 4096, null, 0);
							curObject.bouncingCoef = load_curObject[5];
							break;

						case LOAD_APPLE:
							curObject = new AquaObject(65540, load_curObject[4] << 10, 19 << 10, 19 << 10, 1000, AquaCanvas.rsc_apple, AquaCanvas.rsc_apple2, load_convertLife(load_curObject[3]), 5120, null, 0);
							curObject.bouncingCoef = load_curObject[5];
							break;

						case LOAD_EXTRA:
							curObject = new AquaObject(32770, 0, 21 << 10, 21 << 10, 0, AquaCanvas.rsc_extra, null, 0, 0, null, 0);
							// Property 3 selects both the model and the starting frame.
							curObject.frameIndex = curObject.model = load_curObject[3];
							break;

						case LOAD_DYNA:
							curObject = new AquaObject(36, load_curObject[4] << 10, 21 << 10, 21 << 10, 1000, AquaCanvas.rsc_dyna, null, load_convertLife(load_curObject[3]), 7168, null, 0);
							curObject.bouncingCoef = load_curObject[5];
							obj_isDyna = true;
							break;

						case LOAD_TV:
							curObject = new AquaObject(524296, load_curObject[4] << 10, 29 << 10, 29 << 10, 1000, AquaCanvas.rsc_tv, null, load_convertLife(load_curObject[3]), 3072, AquaObject.aosquare_frames2, 2);
							curObject.bouncingCoef = load_curObject[5];
							break;

						case LOAD_RADIO:
							curObject = new AquaObject(1048584, load_curObject[4] << 10, 24 << 10, 24 << 10, 1000, AquaCanvas.rsc_radio, null, load_convertLife(load_curObject[3]), 5120, AquaObject.aosquare_frames2, 2);
							curObject.bouncingCoef = load_curObject[5];
							break;

						case LOAD_CUBE:
							curObject = new AquaObject(16388, load_curObject[4] << 10, 25 << 10, 26 << 10, 1000, AquaCanvas.rsc_cube, null, load_convertLife(load_curObject[3]), 2048, null, 0);
							curObject.bouncingCoef = load_curObject[5];
							break;
					}

					// Objects go into vGfx[x - 1], so record 0 must be the start record. Any other
					// record there would index -1 and end loading through the exception handler.
					AquaCanvas.vGfx[x - 1] = curObject;

					// y is ground minus lift minus height, so the lift sets the object's bottom
					// edge. Example: ground 100, lift 20 and height 21 give (100 - 20 - 21) << 10,
					// which is 59 pixels.
					curObject.pos.init(curX + AquaCanvas.projectile_startPoint, startHeight - curY - curObject.height);

					startHeight += 0;
					curY += 0;

					PhysicsEngine.addBody(curObject);
					// The first object after the start record becomes the projectile. Its loaded
					// position is replaced by the launch line plus the canvas's relative distance,
					// at height 0.
					if (x == 1) {
						projectile = curObject;
						projectile.pos.init(AquaCanvas.projectile_startPoint + (AquaCanvas.getRelDistance() << 10), 0);
					}
				}
			}
			levelStream.close();
		} catch (Exception e) {
		}

		// This runs even when decoding stopped early through the exception handler; objects read
		// so far stay registered and the method returns true.
		PhysicsEngine.addBody(environement);
		PhysicsEngine.setEnvBody(environement);

		return (true);

	}

	/**
	 * Releases the sprite resource of each object type listed below.
	 */
	public static void freeImages() {
		AquaCanvas.rsc_radio.releaseResource();
		AquaCanvas.rsc_sphere.releaseResource();
		AquaCanvas.rsc_car.releaseResource();
		AquaCanvas.rsc_cube.releaseResource();
		AquaCanvas.rsc_tv.releaseResource();
		AquaCanvas.rsc_dyna.releaseResource();
		AquaCanvas.rsc_apple.releaseResource();
		AquaCanvas.rsc_apple2.releaseResource();
		AquaCanvas.rsc_brain.releaseResource();
		AquaCanvas.rsc_err.releaseResource();
		AquaCanvas.rsc_ini.releaseResource();
		AquaCanvas.rsc_ship.releaseResource();
		AquaCanvas.rsc_pool.releaseResource();
		AquaCanvas.rsc_fargate.releaseResource();
		AquaCanvas.rsc_boule.releaseResource();
		AquaCanvas.rsc_bomb.releaseResource();
		AquaCanvas.rsc_bair.releaseResource();
		AquaCanvas.rsc_bidle.releaseResource();
		AquaCanvas.rsc_puppet.releaseResource();
	}

	/**
	 * Called before each load so the old environment body is not registered twice.
	 */
	public static void freePhysics() {
		PhysicsEngine.removeBody(environement);
		PhysicsEngine.setEnvBody(null);
		projectile = null;
	}

	public static void cam_reinit() {
		cam_focusedObject = null;
		cam_currentStep = 0;
		cam_recenter = false;
		cam_oldCenterX = 0;
		cam_oldCenterY = 0;
	}

	/**
	 * A non-null position starts a 10-step recenter from the current centre; null stops both
	 * recentering and following.
	 */
	public static void cam_setFocusedObject(Vector2D objectPos) {
		if (objectPos != null) {
			cam_recenter = true;
			cam_currentStep = 0;
			cam_oldCenterX = cam_centerX;
			cam_oldCenterY = cam_centerY;
		} else
			cam_recenter = false;
		cam_focusedObject = objectPos;
	}

	/**
	 * During a recenter the camera moves over 10 ticks from the old centre to the target. factor
	 * is a 10-bit fixed ratio: step 1 gives 102 and step 10 gives 1024 (1.0), so the last step
	 * lands exactly on the target.
	 */
	public static boolean cam_tick() {
		if (cam_recenter) {
			cam_currentStep++;
			if (cam_currentStep == 10) {
				cam_recenter = false;
			}

			int factor = (cam_currentStep << 10) / 10;

			// These are shared temporaries from AquaCanvas, so any values they held are
			// overwritten on every recentering tick.
			Vector2D tmp1 = AquaCanvas.tempV1.init(cam_oldCenterX, cam_oldCenterY);
			Vector2D tmp2 = AquaCanvas.tempV2.init(cam_focusedObject);

			// Computes old + (target - old) * factor, the interpolated centre for this step.
			tmp2.subEqual(tmp1);
			tmp2.mulEqual(factor);
			tmp1.addEqual(tmp2);

			cam_centerX = tmp1.x;
			cam_centerY = tmp1.y;
		} else if (cam_focusedObject != null) {
			cam_centerX = cam_focusedObject.x;
			cam_centerY = cam_focusedObject.y;

			// Once the followed projectile falls behind the start point, the series ends: the
			// camera stops following and the game status becomes AGS_END.
			if ((cam_centerX < AquaCanvas.projectile_startPoint) && cam_focusedObject.equals(projectile.pos)) {
				// CONDITION DE LA FIN DE LA SERIE
				AquaLevel.cam_setFocusedObject(null);
				AquaCanvas.simuShouldStop = false;
				AquaCanvas.gameStatus = AquaCanvas.AGS_END;
			}
		}

		// limites du niveau en x
		if (cam_centerX < (AquaCanvas.screenWidth << 9)) {
			// Clamps the centre to half the screen width in fixed point (screenWidth << 9), so the
			// view's left edge never drops below world x 0. With 176 pixels the minimum is 90112.
			cam_centerX = (AquaCanvas.screenWidth << 9);
		}

		return (true);
	}

	public static void drawBackground(Graphics g) {
		int w = AquaCanvas.screenWidth;

		// The bottom 25 pixels are left for the bar that drawBackground2 paints.
		int boardHeight = AquaCanvas.screenHeight - 25;
		int boardHeightO2 = boardHeight >> 1;

		int cx = cam_centerX >> 10;
		int cy = cam_centerY >> 10;

		Image frontImg = front.img;
		Image backImg = back.img;

		// draw hills:
		int sy = cy - boardHeightO2;
		// sy is the camera's height above half the board. It is clamped at 0, so the layers stop
		// shifting once the camera is that low.
		if (sy < 0) {
			sy = 0;
		}

		int ssx, tmpi;

		int fw = frontImg.getWidth();
		// Negative offset of the first front tile, so the tiles repeat without gaps. Example: cx
		// 300 with a 128-wide image gives -44.
		ssx = -(cx % fw);
		// Top of the front layer: it sits bottomAdditional above the board bottom and moves down
		// by sy as the camera rises.
		int fh = boardHeight + sy - frontImg.getHeight() - bottomAdditional;

		// the back layer scrolls at half speed and follows the front vertically at 1/8
		int bh = boardHeight + bottomAdditional - topToMiddleVisible + (((fh + topToMiddleVisible - boardHeight - topToMiddleVisible) * 32) >> 8);
		int bw = backImg.getWidth();
		// The bh expression reduces to boardHeight - 33 + (fh - boardHeight) / 8. bsx is -(cx / 2)
		// % bw, which Java keeps in (-bw, 0]; cx 300 with bw 200 gives -150.
		int bsx = (-((cx * 128) >> 8)) % bw;
		int by = bh - backImg.getHeight();

		// draw back:
		while (bsx < w && by < boardHeight) {
			// Tiles the back layer across the width; nothing is drawn once its top is at or below
			// the board bottom.
			g.drawImage(backImg, bsx, by, Graphics.TOP | Graphics.LEFT);
			bsx += bw;
		}
		// sky above the back layer:
		if (by > 0) {
			// The area above the back layer gets top_color and the area below it skyb_color, so no
			// band of the board is left unpainted.
			g.setColor(top_color);
			g.fillRect(0, 0, w, by);
		}
		tmpi = by + backImg.getHeight();
		if (tmpi < boardHeight) {
			g.setColor(skyb_color);
			g.fillRect(0, tmpi, w, boardHeight - tmpi);
		}

		// draw front:
		while (ssx < w && fh < boardHeight) {
			g.drawImage(frontImg, ssx, fh, Graphics.TOP | Graphics.LEFT);
			ssx += fw;
		}
		// bottom board:
		int frontBottom = fh + frontImg.getHeight();
		// Only a band of bottomAdditional pixels is filled under the front layer.
		if (frontBottom < boardHeight) {
			// color bottom
			g.setColor(bottom_color);
			g.fillRect(0, frontBottom, w, bottomAdditional);
		}

		// display apparition line:
		tmpi = (AquaCanvas.projectile_startPoint >> 10) + AquaCanvas.getRelDistance();

		// The launch line's world x in pixels is drawn only inside the camera range, then shifted
		// to screen x. Example: start 200, relative distance 30 and camera start 107 put it at x
		// 123.
		if (tmpi >= AquaLevel.getCameraStartX() && tmpi < AquaLevel.getCameraEndX()) {
			tmpi -= AquaLevel.getCameraStartX();
			// display
			g.setColor(line_color);
			// The line runs from line_h pixels above the front layer's bottom down to the board
			// bottom.
			g.drawLine(tmpi, frontBottom - line_h, tmpi, boardHeight);
		}
	}

	/**
	 * Paints the 25-pixel strip that drawBackground leaves free, black with a yellow line along
	 * its top edge.
	 */
	public static void drawBackground2(Graphics g) {
		int w = AquaCanvas.screenWidth;
		int h = AquaCanvas.screenHeight - 25;

		g.setColor(0x00000000);
		g.fillRect(0, h, w, 25);

		g.setColor(0x00FFFF00);
		g.drawLine(0, h, w, h);
	}
}
