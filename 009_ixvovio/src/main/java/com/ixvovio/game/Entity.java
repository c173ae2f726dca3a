/*
 * Holds one game object's state, with its position in fixed point using 10 fractional bits, so
 * 1024 units make one whole step. setPosition writes both position and its integer parts
 * tileColumn and tileRow, and move goes through it. Bounds set by setBounds clamp later
 * setPosition calls, and reset turns the bounds off.
 */
package com.ixvovio.game;

public class Entity {
	boolean dirty;
	boolean bounded; // Movement bounds enabled
	boolean ready;
	public int slot;
	int vehicleType;
	int damage;
	int width;
	int height;
	public int tileColumn; // Integer part of X position
	public int tileRow; // Integer part of Y position
	public int[] position; // Fixed-point position [x,y]
	public int target;
	public int speed;
	public int cooldown;
	public int count;
	public int stepCount;
	public int rank;
	public int groupId;
	public boolean active; // Active flag
	public boolean locked; // Locked flag
	public int priority; // Priority level
	public int stepIndex;
	protected int maxX; // Max X bound
	protected int maxY; // Max Y bound

	public Entity() {
		slot = 0;
		position = new int[2];
		cooldown = 0;
		groupId = -1;
		stepIndex = 0;
		bounded = false;
		count = 1;
		// reset runs last, so a new entity starts unbounded, inactive, unlocked and at priority 0.
		reset();
	}

	public void reset() {
		priority = 0;
		locked = false;
		active = false;
		bounded = false;
		maxX = 0;
		maxY = 0;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setBounds(int width, int height) {
		bounded = true;
		// Bounds use the same fixed-point scale: setBounds(20, 15) gives maxX 20480 and maxY
		// 15360.
		maxX = width << 10;
		maxY = height << 10;
	}

	public void setPosition(int x, int y) {
		// Clamping is per axis and inclusive: with maxX 20480, x 21000 becomes 20480 and x -5
		// becomes 0.
		if (bounded) {
			if (x < 0) {
				x = 0;
			} else if (x > maxX) {
				x = maxX;
			}

			if (y < 0) {
				y = 0;
			} else if (y > maxY) {
				y = maxY;
			}
		}

		position[0] = x;
		// The arithmetic shift rounds down, so an unbounded x of -1 gives tileColumn -1, not 0.
		tileColumn = x >> 10;
		position[1] = y;
		tileRow = y >> 10;
	}

	public void setTarget(int index, int target, int[][] grid, int option) {
		this.target = target;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void move(int dx, int dy) {
		setPosition(position[0] + dx, position[1] + dy);
	}
}
