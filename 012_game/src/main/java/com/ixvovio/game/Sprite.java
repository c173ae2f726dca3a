package com.ixvovio.game;

import javax.microedition.lcdui.Image;

/**
 * A game object on the map: the player (type 1), a creature (type 2) or a thing such as a chest
 * or an exit (type 3). pos is the world point under its feet.
 * <p>
 * params of a creature: [0] script id, [1] relation (0 neutral, 1 hostile, 2 friendly), [2] event
 * when talked to (-1 none), [3] hit points, [4] armour class, [5] attack bonus, [6] damage dice
 * (see CharacterData.rollDice), [7] experience, [8] role (1 sells goods). params of a thing: [0]
 * script id, [1] kind (0 chest, 1 exit, 2 sign), [2] event when used (-1 none), [3] locked, [4]
 * gold, [5] item type (-1 random).
 */
public class Sprite {

	/** flags bit: not drawn and not touched */
	public static final int HIDDEN = 0x2;
	/** status bits: 1 hurt (bar shown), 0x10 scanned, 0x40000 asleep, 0x8000000 afraid */
	public static final int HURT = 0x1, SCANNED = 0x10, ASLEEP = 0x40000, AFRAID = 0x8000000;

	private static int lastId;

	public int id = ++lastId;
	public int type;
	public int[] params;
	public int[] pos = new int[2];
	public int direction;
	public int flags;
	public int status;

	public int hp;
	public int maxHp;
	public int cooldown;

	public Sprite target;

	// what the canvas paints
	public int sortY;
	public int screenX;
	public int screenY;
	public int offsetX;
	public int offsetY;
	public Image image;
	public int frame;
	public int frameWidth = 16;
	public int frameHeight = 16;
	public boolean flipX;
	public boolean flipY;
	public int barWidth;
	public int arrowCount;

	public Sprite(int type, int[] params, int x, int y) {
		this.type = type;
		this.params = params;
		pos[0] = x;
		pos[1] = y;
		if (type == 2)
			hp = maxHp = params[3];
		offsetX = frameWidth >> 1;
		offsetY = frameHeight - 2;
	}

	public boolean isVisible() {
		return (flags & HIDDEN) == 0;
	}

	public int getSize() {
		return frameWidth;
	}

	/**
	 * Squared distance between the feet of two objects.
	 */
	public int distance2(Sprite other) {
		int dx = pos[0] - other.pos[0];
		int dy = pos[1] - other.pos[1];
		return dx * dx + dy * dy;
	}

	void updateBar() {
		barWidth = maxHp <= 0 ? 0 : (type == 1 ? 60 : frameWidth) * Math.max(hp, 0) / maxHp;
	}
}
