package com.ixvovio.game;

import com.ixvovio.tile.VectorMath;

/**
 * The body of one entity: a car of type 0..2 or Tanner on foot (type 3). It turns the keys (or
 * the AI's four controls) into heading and speed, moves through step, takes contacts, and gives
 * the damage and spin of a crash. Speed is signed, in map pixels per second × 1024 / 100, so
 * 1024 is 100 px/s; heading is degrees << 10, 0 = +x, turning clockwise on screen.
 */
public class Painter {
    /** First image id of each type's four sprite strips (4 frames each). */
    public static final short[] spriteGroups = {18, 31, 43, 51};
    /** Body size (fixed point) per type; [3] is on foot. */
    public static final int[] bodySizes = {12288, 12288, 14336, 6144};
    /** Tile images of each city (level = mission timeLimit). */
    public static final int[] tileImageStart = {35, 35, 35};
    public static final int[] tileImageCount = {4, 4, 4};
    /** Map file id of each city. */
    public static final int[] levelResources = {48, 49, 50};
    private static final int[] topSpeeds = {1024, 1229, 819, 307};
    private static final int[] accelerations = {700, 800, 500, 2000};
    private static final int[] turnRates = {200, 220, 150, 720};
    private static final int[] masses = {4, 3, 8, 1};
    private static final int[] wallFactors = {1, 2, 0};

    /** Sprite heading frame: 0..31 for cars, 0..15 on foot. */
    public int headingFrame;
    int type;
    boolean directional;
    boolean traction;
    boolean activeCamera;
    boolean laneChange;
    int heading = 270 << 10;
    int speed;
    int spin;
    int grip = 1024;
    int impact;
    boolean skidding;
    int throttle;
    int turn;
    int wantedAngle = -1;
    boolean handbrake;
    int lastStep = 100;
    final int[] velocity = new int[2];
    final int[] move = new int[2];
    private final int[] work = new int[2];

    public static void reset(Painter p) {
        p.speed = 0;
        p.spin = 0;
        p.impact = 0;
        p.heading = 270 << 10;
        p.throttle = 0;
        p.turn = 0;
        p.wantedAngle = -1;
        p.handbrake = false;
        p.skidding = false;
        VectorMath.zero(p.velocity);
        VectorMath.zero(p.move);
    }

    /** The options: steering (true = directional), traction, active camera, lane change. */
    public static void setOptions(Painter p, boolean directional, boolean traction, boolean activeCamera, boolean laneChange) {
        p.directional = directional;
        p.traction = traction;
        p.activeCamera = activeCamera;
        p.laneChange = laneChange;
    }

    public static void setType(Painter p, int type) {
        p.type = type;
        p.speed = 0;
        VectorMath.zero(p.velocity);
    }

    public static int radiusFor(int type) {
        return bodySizes[type] >> 1;
    }

    /**
     * The player's keys (GameCanvas bits): pressed this frame, held, released. '*' switches the
     * steering. Directional steering drives towards the direction held (5/OK reverses); real
     * steering turns left/right, 2/Up drives, 8/Down brakes and reverses, 1/3 turn while
     * accelerating, 7/9 turn with the e-brake.
     */
    public static void applyInput(Painter p, int pressed, int held, int released) {
        if ((pressed & 65536) != 0) {
            p.directional = !p.directional;
        }
        boolean up = (held & (1 | 64)) != 0;
        boolean down = (held & (2 | 4096)) != 0;
        boolean left = (held & (4 | 256)) != 0;
        boolean right = (held & (8 | 1024)) != 0;
        boolean upLeft = (held & 32) != 0;
        boolean upRight = (held & 128) != 0;
        boolean downLeft = (held & 2048) != 0;
        boolean downRight = (held & 8192) != 0;
        p.handbrake = false;
        p.wantedAngle = -1;
        p.turn = 0;
        p.throttle = 0;
        if (p.directional || p.type == 3) {
            int dx = (right || upRight || downRight ? 1 : 0) - (left || upLeft || downLeft ? 1 : 0);
            int dy = (down || downLeft || downRight ? 1 : 0) - (up || upLeft || upRight ? 1 : 0);
            if ((held & (16 | 512)) != 0) {
                p.throttle = -1;
            } else if (dx != 0 || dy != 0) {
                p.work[0] = dx;
                p.work[1] = dy;
                int angle = VectorMath.angleOf(p.work);
                int off = angleBetween(p.heading >> 10, angle);
                // With lane change on, a key at right angles to the way the car goes moves it
                // over a lane instead of turning into the side street.
                if (p.laneChange && p.type != 3 && p.speed > 307 && (off == 90 || off == -90)) {
                    angle = ((p.heading >> 10) + (off > 0 ? 30 : -30) + 360) % 360;
                }
                p.wantedAngle = angle;
                p.throttle = 1;
            }
        } else {
            p.turn = (right || upRight || downRight ? 1 : 0) - (left || upLeft || downLeft ? 1 : 0);
            p.throttle = up || upLeft || upRight ? 1 : (down ? -1 : 0);
            p.handbrake = downLeft || downRight;
        }
    }

    /** The AI's controls, as real steering. */
    public static void setControls(Painter p, boolean forward, boolean back, boolean left, boolean right) {
        p.wantedAngle = -1;
        p.handbrake = false;
        p.throttle = forward ? 1 : (back ? -1 : 0);
        p.turn = (right ? 1 : 0) - (left ? 1 : 0);
    }

    /** Signed difference b - a of two angles, -179..180. */
    private static int angleBetween(int a, int b) {
        int d = (b - a) % 360;
        if (d > 180) {
            d -= 360;
        } else if (d <= -180) {
            d += 360;
        }
        return d;
    }

    public static void step(Painter p, int ms) {
        p.lastStep = ms;
        int top = topSpeeds[p.type];
        int change = accelerations[p.type] * ms / 1000;
        if (p.throttle > 0) {
            p.speed = Math.min(top, p.speed + (p.speed < 0 ? 2 * change : change));
        } else if (p.throttle < 0) {
            p.speed = Math.max(-top / 3, p.speed - (p.speed > 0 ? 2 * change : change));
        } else if (p.speed > 0) {
            p.speed = Math.max(0, p.speed - change / 2);
        } else {
            p.speed = Math.min(0, p.speed + change / 2);
        }
        if (p.handbrake) {
            p.speed = p.speed * 3 / 4;
        }
        int turnStep = turnRates[p.type] * ms / 1000;
        int deg = p.heading >> 10;
        if (p.wantedAngle >= 0) {
            int off = angleBetween(deg, p.wantedAngle);
            if (p.type == 3 || Math.abs(off) <= turnStep) {
                deg = p.wantedAngle;
            } else {
                deg += off > 0 ? turnStep : -turnStep;
            }
        } else if (p.turn != 0 && (p.speed != 0 || p.type == 3)) {
            deg += (p.speed < 0 ? -p.turn : p.turn) * (p.handbrake ? 2 * turnStep : turnStep);
        }
        deg += p.spin * ms / 1000;
        if (p.spin > 0) {
            p.spin = Math.max(0, p.spin - ms);
        } else if (p.spin < 0) {
            p.spin = Math.min(0, p.spin + ms);
        }
        deg = (deg % 360 + 360) % 360;
        p.heading = deg << 10;
        // The body slides towards the way it points as fast as the grip lets it.
        VectorMath.fromAngle(p.work, deg);
        VectorMath.scale(p.work, p.work, p.speed * 100);
        int hold = p.traction ? p.grip : 1024;
        if (p.handbrake || p.spin != 0) {
            hold = hold >> 3;
        }
        int slideX = p.work[0] - p.velocity[0];
        int slideY = p.work[1] - p.velocity[1];
        p.velocity[0] += (slideX * hold) >> 10;
        p.velocity[1] += (slideY * hold) >> 10;
        p.skidding = Math.abs(p.speed) > 307 && (p.handbrake || p.spin != 0 || Math.abs(slideX) + Math.abs(slideY) > (Math.abs(p.speed) * 100 >> 1));
        p.move[0] = (int) ((long) p.velocity[0] * ms / 1000);
        p.move[1] = (int) ((long) p.velocity[1] * ms / 1000);
        p.headingFrame = p.type == 3 ? ((deg * 2 + 22) / 45) % 16 : ((deg * 4 + 22) / 45) % 32;
    }

    /** The move of the last step, fixed point. */
    public static void getVelocity(Painter p, int[] out) {
        out[0] = p.move[0];
        out[1] = p.move[1];
    }

    public static int getSpeed(Painter p) {
        return p.speed;
    }

    public static void setSpeed(Painter p, int speed) {
        p.speed = speed;
        VectorMath.fromAngle(p.velocity, p.heading >> 10);
        VectorMath.scale(p.velocity, p.velocity, speed * 100);
    }

    public static int getHeading(Painter p) {
        return p.heading;
    }

    public static boolean isSkidding(Painter p) {
        return p.skidding;
    }

    /**
     * Takes the part of the move (vel) and of the velocity that runs into the contact, along its
     * normal axes, turned towards this body's side of the contact point. The speed drops with
     * what is lost, and impactLevel tells how hard the hit was (px/s / 10).
     */
    public static void resolveContact(Painter p, int[] pos, GameSession.ContactState c, int[] vel) {
        int before = Math.abs(p.velocity[0]) + Math.abs(p.velocity[1]);
        int lost = 0;
        for (int k = 0; k < 2; k++) {
            int n = c.normal[k];
            if (n != 0) {
                if ((pos[k] - c.offset[k]) * (long) n < 0) {
                    n = -n;
                }
                if ((long) vel[k] * n < 0) {
                    vel[k] = 0;
                }
                if ((long) p.velocity[k] * n < 0) {
                    lost += Math.abs(p.velocity[k]);
                    p.velocity[k] = -p.velocity[k] / 4;
                }
            }
        }
        if (c.owner != null) {
            // Between two bodies the hit is as hard as they closed, for both of them.
            lost = Math.max(lost, c.score * 1000 / Math.max(1, p.lastStep));
        }
        p.impact = (lost >> 10) / 10;
        if (before > 0) {
            p.speed = (int) ((long) p.speed * Math.max(0, before - lost) / before);
        }
    }

    public static int impactLevel(Painter p) {
        return p.impact;
    }

    /** Damage to a body of typeA that hits one of typeB: light bumps (level below 2) do none. */
    public static int collisionDamage(int typeA, int typeB, int level) {
        return level < 2 ? 0 : level * masses[typeB] / masses[typeA];
    }

    /** Spin (degrees per second) a hard hit gives. */
    public static int collisionSpin(int typeA, int typeB, int level) {
        return level < 3 || typeA == 3 ? 0 : level * 36 * masses[typeB] / masses[typeA];
    }

    public static int wallDamage(int type, int material, int level) {
        return level < 2 ? 0 : level * wallFactors[Math.max(0, Math.min(material, wallFactors.length - 1))];
    }

    public static int wallSpin(int type, int material, int level) {
        return level < 4 || type == 3 ? 0 : level * 30;
    }

    public static int getSpin(Painter p) {
        return p.spin;
    }

    public static void setSpin(Painter p, int spin) {
        p.spin = spin;
    }

    /** Grip of the ground under the body, 10..1024. */
    public static void setTraction(Painter p, int grip) {
        p.grip = grip;
    }

    /**
     * cam comes in as the view's top-left corner and leaves as the point to centre on, both fixed
     * point. The passive camera keeps the body in the middle; the active one looks ahead the way
     * it moves and follows smoothly.
     */
    public static void followCamera(Painter p, int[] pos, int[] cam, int width, int height) {
        if (p.activeCamera) {
            int centreX = cam[0] + (width << 9);
            int centreY = cam[1] + (height << 9);
            int aimX = pos[0] + (p.velocity[0] >> 2);
            int aimY = pos[1] + (p.velocity[1] >> 2);
            cam[0] = centreX + ((aimX - centreX) >> 1);
            cam[1] = centreY + ((aimY - centreY) >> 1);
        } else {
            cam[0] = pos[0];
            cam[1] = pos[1];
        }
    }
}
