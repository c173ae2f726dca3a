package com.ixvovio.game;

import com.ixvovio.tile.VectorMath;

/**
 * The mission's other drivers: two target slots (entities 3 and 4) and three traffic slots
 * (entities 5 to 7). It spawns them through GameSession.applyActionA (targets) and applyActionB
 * (traffic) with action 2, steers them and hands them on with action 3 each step, and frees them
 * with action 4. A target's mode says what it does with the entity named by its flag: 5 chases
 * it, 6 drives to it, 7 flees from it. Traffic cruises the streets. Limits 2 and 3 are the top
 * speeds (px/s) of targets 0 and 1, limit 4 how often a destroyed target may come back (negative
 * = no limit).
 */
public class Links {
    private static final int OFF = 0;
    private static final int WAITING = 1;
    private static final int DRIVING = 2;
    private static final int WRECKED = 3;
    private final GameSession session;
    private final int[] state = new int[5];
    private final int[][] position = new int[5][2];
    private final int[][] velocity = new int[5][2];
    private final int[] timer = new int[5];
    private final int[] backing = new int[5];
    private final int[] direction = new int[5];
    private final boolean[][] controls = new boolean[5][4];
    private final int[] targetMode = new int[2];
    private final int[] targetFlag = new int[2];
    private final int[] respawns = new int[2];
    private final int[] limits = {-1, -1, -1, -1, -1};
    private int trafficCount;
    private int side = 1;
    private final int[] work = new int[2];
    private final int[] node = new int[1];
    private final int[] cell = new int[5];

    public Links(GameSession session) {
        this.session = session;
    }

    /** Entity index of slot i (0..1 targets, 2..4 traffic). */
    public int indexAt(int i) {
        return 3 + i;
    }

    public int targetEntity(int k) {
        return 3 + k;
    }

    public int trafficEntity(int i) {
        return 5 + i;
    }

    /** Sets the slots up for the mission just started (map changes need nothing kept here). */
    public void reset(boolean levelChanged) {
        session.configureCamera(2, 0);
    }

    public void clear() {
        for (int i = 0; i < 5; i++) {
            if (state[i] != OFF && session.entities[indexAt(i)] != null) {
                action(i, 4, 0);
            }
            state[i] = OFF;
            timer[i] = 0;
            backing[i] = 0;
        }
        respawns[0] = 0;
        respawns[1] = 0;
        for (int n = 0; n < limits.length; n++) {
            limits[n] = -1;
        }
        trafficCount = 0;
    }

    /** The side of the road traffic keeps to: 1 right, 2 left. */
    public void setSide(int side) {
        this.side = side;
    }

    public void setTargetPosition(int k, int[] pos) {
        position[k][0] = pos[0];
        position[k][1] = pos[1];
        if (state[k] == OFF) {
            state[k] = WAITING;
        }
    }

    public void setTargetMode(int k, int mode) {
        targetMode[k] = mode;
    }

    public void setTargetFlag(int k, int entity) {
        targetFlag[k] = entity;
    }

    public void setTargetVelocity(int k, int[] vel) {
        velocity[k][0] = vel[0];
        velocity[k][1] = vel[1];
    }

    /** The way (degrees) a respawned target sets off along its street. */
    public void setTargetNode(int k, int way) {
        direction[k] = way;
    }

    public void getTargetSpawn(int k, int[] out) {
        out[0] = position[k][0];
        out[1] = position[k][1];
    }

    public void getTrafficSpawn(int i, int[] out) {
        findSpawn(null, out, node);
        direction[2 + i] = node[0];
    }

    /**
     * A free street cell out of sight, 1 to 2 views away from near (null = the player); out gets
     * its centre (fixed point) and road[0] a direction (degrees) the street runs in.
     */
    public void findSpawn(int[] near, int[] out, int[] road) {
        int[] from = near != null ? near : session.entities[0].position;
        int reach = Math.max(session.tileWorld.viewWidth, session.tileWorld.viewHeight);
        for (int tries = 0; tries < 40; tries++) {
            int x = (from[0] >> 10) + (GameSession.randomInt(2 * reach) + reach) * (GameSession.randomInt(2) == 0 ? -1 : 1);
            int y = (from[1] >> 10) + GameSession.randomInt(4 * reach) - 2 * reach;
            if (tries % 2 == 1) {
                int t = x - (from[0] >> 10);
                x = (from[0] >> 10) + y - (from[1] >> 10);
                y = (from[1] >> 10) + t;
            }
            if (!solid(x, y)) {
                int way = GameSession.randomInt(4) * 90;
                for (int turn = 0; turn < 4 && blocked(x << 10, y << 10, way); turn++) {
                    way = (way + 90) % 360;
                }
                out[0] = x << 10;
                out[1] = y << 10;
                road[0] = way;
                return;
            }
        }
        out[0] = from[0];
        out[1] = from[1];
        road[0] = 270;
    }

    /** Counts one more return of a destroyed target; false once limit 4 is used up. */
    public boolean canRespawn(int k) {
        if (limits[4] >= 0 && respawns[k] >= limits[4]) {
            return false;
        }
        respawns[k]++;
        state[k] = DRIVING;
        return true;
    }

    public void setTrafficCount(int count) {
        trafficCount = count;
        for (int i = 0; i < 3; i++) {
            state[2 + i] = i < count ? WAITING : OFF;
            timer[2 + i] = 500 * i;
        }
    }

    public void setLimit(int n, int value) {
        limits[n] = value;
    }

    public void markTargetWrecked(int k) {
        state[k] = WRECKED;
    }

    public void removeTarget(int k) {
        state[k] = OFF;
    }

    /** Gives traffic slot i up; a new car takes it a little later. */
    public void releaseSlot(int i) {
        state[2 + i] = i < trafficCount ? WAITING : OFF;
        timer[2 + i] = 3000;
    }

    public void trafficWrecked(int i) {
        state[2 + i] = WRECKED;
    }

    public void removeTraffic(int i) {
        action(2 + i, 4, 0);
    }

    public void setTrafficPosition(int i, int[] pos) {
        position[2 + i][0] = pos[0];
        position[2 + i][1] = pos[1];
    }

    public void setTrafficVelocity(int i, int[] vel) {
        velocity[2 + i][0] = vel[0];
        velocity[2 + i][1] = vel[1];
    }

    public void getTargetControls(int k, boolean[] out) {
        System.arraycopy(controls[k], 0, out, 0, 4);
    }

    public void getTrafficControls(int i, boolean[] out) {
        System.arraycopy(controls[2 + i], 0, out, 0, 4);
    }

    /** A driver that was hit backs off for a moment. */
    public void onCollision(int elapsed, int a, int b) {
        for (int i = 0; i < 5; i++) {
            if (state[i] == DRIVING && (indexAt(i) == a || indexAt(i) == b)) {
                backing[i] = 400;
            }
        }
    }

    /** A driver that ran into a wall backs off and, in traffic, takes another street. */
    public void onWallHit(int elapsed, int index, int[] vel) {
        for (int i = 0; i < 5; i++) {
            if (state[i] == DRIVING && indexAt(i) == index) {
                backing[i] = 600;
                direction[i] = (direction[i] + (GameSession.randomInt(2) == 0 ? 90 : 270)) % 360;
            }
        }
    }

    public void update(int elapsed) {
        for (int i = 0; i < 5; i++) {
            switch (state[i]) {
                case WAITING:
                    timer[i] -= elapsed;
                    if (timer[i] <= 0) {
                        if (action(i, 2, elapsed)) {
                            state[i] = DRIVING;
                        } else {
                            timer[i] = 500;
                        }
                    }
                    break;
                case DRIVING:
                case WRECKED:
                    if (state[i] == DRIVING) {
                        steer(i, elapsed);
                    }
                    action(i, 3, elapsed);
                    break;
                default:
                    break;
            }
        }
    }

    private boolean action(int i, int action, int elapsed) {
        if (i < 2) {
            return session.applyActionA(action, elapsed, state[i] == WRECKED, indexAt(i), i);
        }
        return session.applyActionB(action, elapsed, state[i] == WRECKED, indexAt(i), i - 2);
    }

    /** True for a pixel in a solid cell or outside the map. */
    private boolean solid(int x, int y) {
        session.tileWorld.locatePoint(0, x, y, cell);
        return cell[4] == 0 || cell[3] < 0;
    }

    private boolean blocked(int x, int y, int way) {
        VectorMath.fromAngle(work, way);
        return solid((x >> 10) + (work[0] * 20 >> 10), (y >> 10) + (work[1] * 20 >> 10));
    }

    /** Works out the four controls (forward, back, left, right) of slot i for this step. */
    private void steer(int i, int elapsed) {
        Entity self = session.entities[indexAt(i)];
        Painter body = session.physics[indexAt(i)];
        int topSpeed = 60;
        int way;
        if (i < 2) {
            Entity other = session.entities[targetFlag[i]];
            if (targetMode[i] == 7) {
                VectorMath.subtract(work, self.position, other.position);
                topSpeed = 80;
            } else {
                VectorMath.subtract(work, other.position, self.position);
                topSpeed = targetMode[i] == 5 ? 90 : 60;
            }
            if (limits[2 + i] >= 0) {
                topSpeed = limits[2 + i];
            }
            way = VectorMath.angleOf(work);
            if (blocked(self.position[0], self.position[1], way)) {
                // Round a block: keep to the street it is on, the side nearer the goal.
                way = !blocked(self.position[0], self.position[1], direction[i]) ? direction[i] : (way + 90) % 360;
            }
            direction[i] = way;
        } else {
            way = direction[i];
            if (blocked(self.position[0], self.position[1], way)) {
                way = (way + (side == 1 ? 90 : 270)) % 360;
                if (blocked(self.position[0], self.position[1], way)) {
                    way = (way + 180) % 360;
                }
                direction[i] = way;
            }
        }
        int off = ((way - (Painter.getHeading(body) >> 10)) % 360 + 540) % 360 - 180;
        int speed = Math.abs(Painter.getSpeed(body) * 100) >> 10;
        boolean[] c = controls[i];
        c[0] = speed < topSpeed && Math.abs(off) < 120;
        c[1] = Math.abs(off) >= 120 && speed < 20;
        c[2] = off < -8;
        c[3] = off > 8;
        if (backing[i] > 0) {
            backing[i] -= elapsed;
            c[0] = false;
            c[1] = true;
            boolean left = c[2];
            c[2] = c[3];
            c[3] = left;
        }
    }
}
