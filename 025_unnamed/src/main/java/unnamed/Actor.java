package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One entity of a level: the player (type 1000) and the level's objects, pooled by GameScreen.
 * state and nextState hold x, y, vx, vy, ax, ay, mode bits, track segment and step time; the
 * physics in GameScreen fills nextState and step() commits it. flags & 0xE is how the actor
 * moves (2 free flight, 4 physics, 6 its own motion, 8 carried by its partner), flags & 0x10
 * makes it solid to the player.
 * What an object does when the player runs into it, by type: 4 a switch that sets its linked
 * object moving, 7 a hazard, 14 a crash (the view shakes, then the life ends), 10 a lift between
 * rangeEnd and rangeStart, 15 a spring, 33 the level's finish; the invisible zones (state[6] bit
 * 0x20) are passed once: 6 starts the chase (the white wall runs after the player and eats its
 * energy), 9 ends it, 11 shows the warning text for data1 ticks, 12 blinks the arrow for data1
 * ticks (on the right when data2 is not 0). The other solid types stop the player, and carry it
 * when landed on.
 */
public final class Actor {
    /** Lift speed, and the spring's upward speed (units per second). */
    private static final int LIFT_SPEED = 6000, SPRING_SPEED = -36000;

    public int[] state = new int[9];
    public int[] nextState = new int[9];
    /** Box around the position: left, top, right, bottom. */
    public int[] bounds = new int[4];
    /** The committed x and y, by which the pool is sorted and the actor drawn. */
    public int[] position = new int[2];
    public int type;
    public int flags;
    public int layer;
    public int index;
    public int target;
    public int id;
    public int linkId;
    public int data1, data2, data3, data4;
    public int rangeStart, rangeEnd;
    public Actor linked;
    public Actor partner;
    public Actor next;
    public int[] anim;
    public int[] sprite;

    public Actor() {
        reset();
    }

    public final void reset() {
        for (int i = 0; i < 9; i++) {
            state[i] = nextState[i] = 0;
        }
        bounds[0] = bounds[1] = bounds[2] = bounds[3] = 0;
        position[0] = position[1] = 0;
        type = -1;
        flags = layer = target = 0;
        id = linkId = data1 = data2 = data3 = data4 = -1;
        rangeStart = rangeEnd = 0;
        linked = partner = next = null;
        anim = sprite = null;
    }

    public final void setBounds(int left, int top, int right, int bottom) {
        bounds[0] = left;
        bounds[1] = top;
        bounds[2] = right;
        bounds[3] = bottom;
    }

    public final void setPosition(int x, int y) {
        state[0] = nextState[0] = position[0] = x;
        state[1] = nextState[1] = position[1] = y;
    }

    /** An enabled actor moves by its own motion; a disabled one stands still. */
    public final void setEnabled(boolean enabled) {
        if (enabled) {
            flags = flags & ~0xE | 6;
        }
        GameScreen.setSpriteActive(this, enabled);
    }

    /** Whether the actor is solid, so that a rider can push off it. */
    public final boolean isActive() {
        return (flags & 0x10) != 0;
    }

    /** Commits the step the physics worked out, and runs the animation for its time. */
    public final void step() {
        for (int i = 0; i < 9; i++) {
            state[i] = nextState[i];
        }
        position[0] = state[0];
        position[1] = state[1];
        if (anim != null) {
            GameScreen.advanceAnim(anim, state[8] >> 10);
        }
    }

    public final void draw(Graphics g) {
        if (sprite == null) {
            return;
        }
        int frame = anim == null ? 0 : GameScreen.getAnimValue(anim);
        GameScreen.drawTrackEntry(g, sprite, frame % sprite[3], GameScreen.toScreenX(position[0]),
                GameScreen.toScreenY(position[1], position[0]));
    }

    /** This object was run into by mover, on side 1 or 2 (left, right) or 3 or 4 (its top, its bottom). */
    public final void hit(Actor mover, int side) {
        if (linked != null) {
            linked.setEnabled(true);
        }
        boolean player = mover == GameScreen.currentEntry;
        switch (type) {
            case 6:
            case 9:
                GameScreen.autoPlay = type == 6;
                break;
            case 11:
                GameScreen.alertTime = GameScreen.hitCount + data1;
                break;
            case 12:
                GameScreen.coins = GameScreen.hitCount + data1;
                GameScreen.flipped = data2 != 0;
                break;
            case 7:
                if (player) {
                    GameScreen.resetPlayerState();
                }
                return;
            case 14:
                if (player) {
                    GameScreen.shakeStart = GameScreen.hitCount;
                }
                return;
            case 15:
                mover.state[3] = mover.nextState[3] = SPRING_SPEED;
                return;
            case 33:
                if (player) {
                    GameScreen.startStage();
                }
                return;
        }
        if ((state[6] & 0x20) != 0) {
            flags &= ~0x10;
            return;
        }
        if (side == 1 || side == 2) {
            mover.state[2] = mover.nextState[2] = 0;
        } else if (side == 4) {
            mover.state[3] = mover.nextState[3] = 0;
        } else if (player && partner == null) {
            // Landed on top: the object carries the player until it walks off an edge.
            mover.state[3] = mover.nextState[3] = 0;
            mover.flags = mover.flags & ~0xE | 8;
            mover.partner = this;
            partner = mover;
        }
    }

    /** Own motion: a lift goes up to rangeEnd and down to rangeStart and back. */
    public final void updateSpecial() {
        if (state[3] == 0) {
            state[3] = -LIFT_SPEED;
        }
        if (state[1] <= rangeEnd && state[3] < 0 || state[1] >= rangeStart && state[3] > 0) {
            state[3] = -state[3];
        }
        state[2] = state[4] = state[5] = 0;
        GameScreen.applyVelocity(nextState, state, 3);
    }

    /** Carries the rider along this object's move; past either edge the rider goes back to physics. */
    public final void update(Actor rider) {
        GameScreen.applyVelocity(rider.nextState, rider.state, 1);
        rider.nextState[0] += nextState[0] - state[0];
        rider.nextState[1] = nextState[1] + bounds[1] - rider.bounds[3];
        rider.nextState[3] = 0;
        if (rider.nextState[0] < nextState[0] + bounds[0] || rider.nextState[0] > nextState[0] + bounds[2]) {
            rider.flags = rider.flags & ~0xE | 4;
            rider.partner = null;
            partner = null;
        }
    }
}
