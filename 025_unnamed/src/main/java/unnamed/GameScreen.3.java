package unnamed;

import javax.microedition.lcdui.Canvas;

public final class GameScreen extends Canvas {

    // -------------------------------------------------------------------------
    // Instance fields
    // -------------------------------------------------------------------------
    public int originX;
    public int originY;
    public int bottomMargin;
    public long elapsedTime;
    public int frameCount;
    public int currentFont2 = -1;
    private String[] labels;
    private static byte[] dataBuffer;
    private static Class cachedClass;
    public static String statusText;

    // -------------------------------------------------------------------------
    // Public static data fields
    // -------------------------------------------------------------------------
    // Speed limits along a ground segment, scaled by the segment direction.
	public static int screenArea;
	public static int areaTwoThirds;
	public static int areaHalf;
	public static int fwdSpeed;
	public static int fwdSpeedAlt;

    // Scratch states filled by applyVelocity, reused to avoid per-frame
    // allocation.
    public static final int[] diffBuffer;
    public static final int[] baseState;

    // Map data
    public static int[][][] frameData;

    // Candidate times filled by solveQuadratic (scaled by 40).
    public static final int[] hitTimers;

    // y value written by locateOnSegment
    public static int clickCount;

    // Player input state
    public static final long[] keyMasks;
    public static long flags;

    // Moves an actor through the air and checks its path against the ground
    // segments of the map; on a hit the actor is stopped on that segment.
    public static final void updatePath(Actor actor) {
        boolean found = (actor.mode & 0x0E) == 0x02;
        int[] cmds = actor.next;
        int[] s = actor.current;

        int endT = s[8];
        int startX = s[0];
        int startY = s[1];
        int startVx = s[2];
        int startVy = s[3];

        s[4] = 0;
        s[5] = 60000;

        boolean deathByVel = false;

        if (startVy * 60000L < 0L) {
            // Time to stop a falling velocity: vy*1000<<10/60000, the same fixed-point time scale
            // as s[8]; only taken when vy is negative, since the acceleration here is +60000.
            int ct = (int) (((-startVy * 1000L) << 10) / 60000L);
            if (ct < endT) { endT = ct; s[8] = endT; deathByVel = true; }
        }

        boolean headOnly = true;
        int bestT = endT + 1;

        applyVelocity(cmds, s, 3);

        int xMin = startX, xMax = startX;
        if (startX < cmds[0]) xMax = cmds[0]; else xMin = cmds[0];

        if (!found) {
            int[][] frameEntry = frameData[0];
            int vertCount = frameEntry.length;
            for (int ei = 0; ei < vertCount; ei++) {
                int[] seg = frameEntry[ei];
                int lastVert = seg[0] - 1;
                int segStart = findSegment(seg, xMin);

                // Vertex records are 7 ints wide, starting at index 2; a start at or past the last
                // vertex means the path lies right of this ground list.
                if (segStart >= lastVert) continue;

                if (segStart < 0) segStart = 0;
                int segEnd = findSegment(seg, xMax);
                if (segEnd < 0) continue;

                if (segEnd > lastVert - 1) segEnd = lastVert - 1;

                int yLow = seg[2 + segStart * 7 + 1];
                int yHigh = yLow;
                int p = 2 + segStart * 7;
                // the scan starts at the vertex after the first one
                p += 7;
                int canH = segEnd + 1;
                for (int i = segStart; i < canH; i++) {
                    int h = seg[p + 1];
                    if (yLow > h) yLow = h;
                    if (yHigh < h) yHigh = h;
                    p += 7;
                }

                int sy = startY;
                int eMin = startY;
                if (sy < cmds[1]) eMin = cmds[1]; else sy = cmds[1];
                // Skips the list when the vertical range swept by the path misses the segments' y
                // range entirely.
                if (yHigh < sy || yLow > eMin) continue;

                p = 2 + segStart * 7;
                int segLo = segStart;
                while (segLo < segEnd + 1) {
                    int sx0 = seg[p + 0], sx1 = seg[(p + 7) + 0];
                    int sy0 = seg[p + 1];

                    if (xMin > sx0) { sx0 = xMin; locateOnSegment(seg, sx0); sy0 = clickCount; }

                    if (xMax < sx1) { sx1 = xMax; locateOnSegment(seg, sx1); }

                    int qStartX = 0;
                    int qEndX = endT;
                    if (startVx != 0) {
                        // Times at which the path crosses the clipped x bounds, in the same
                        // fixed-point scale; with no horizontal speed the whole step endT is used.
                        qStartX = (int) ((((sx0 - startX) * 1000L) << 10) / startVx);
                        qEndX = (int) ((((sx1 - startX) * 1000L) << 10) / startVx);
                    }

                    int[] buf = diffBuffer;
                    int[] base = baseState;
                    // s[8] is borrowed as the time argument for applyVelocity and must be restored
                    // before the next piece.
                    int savedEndT = s[8];
                    s[8] = qStartX;
                    applyVelocity(buf, s, 3);
                    s[8] = qEndX;
                    applyVelocity(base, s, 3);
                    s[8] = savedEndT;

                    boolean solved;
                    // Segment slope dy/dx in 10-bit fixed point, taken from the direction pair
                    // stored at offsets 2 and 3; a zero x component there would throw
                    // ArithmeticException.
                    long lA = ((long) seg[p + 3] << 10) / seg[p + 2];
                    // Solves for the time the vertical gap between the path and the segment line
                    // reaches zero; the 6000, 5x and 125x scalings match the hit times being read
                    // back multiplied by 40.
                    solved = solveQuadratic(6000, 5 * (startVy - (int) ((startVx * lA) >> 10)), 125 * ((int) (((sx0 - startX) * lA) >> 10) + startY - sy0));

                    if (solved) {
                        int edgeTStop = bestT;

                        for (int collDice = 0; collDice < hitTimers.length; collDice++) {
                            // hitTimers hold times divided by 40, so a stored 25 means t = 1000.
                            int et = hitTimers[collDice] * 40;
                            // Only hits strictly after the start and earlier than every hit found
                            // so far are kept; t = 0 is ignored so an actor resting on a segment
                            // is not caught again.
                            if (et > 0 && et < edgeTStop) {
                                int px = startX + (int) ((((long) startVx * et) >> 10) / 1000L);
                                // The hit must lie inside the clipped x range of this piece of the
                                // segment, not just on its infinite line.
                                if (px >= sx0 && px <= sx1) {
                                    edgeTStop = et;
                                }
                            }
                        }

                        if (edgeTStop < bestT) {
                            headOnly = false;
                            endT = edgeTStop;
                            cmds[6] |= 1;
                            // -15 clears bits 1..3, the mode field tested with mask 0x0E, leaving
                            // bit 0 (on ground) set just above.
                            cmds[6] &= -15;
                            cmds[6] |= 0x00;
                            cmds[7] = ei;
                            deathByVel = false;
                            s[8] = endT;
                            // The first segment piece that gives a hit ends the inner scan; other
                            // ground lists are still checked, but only against the shortened
                            // bestT.
                            break;
                        }
                    }
                    segLo++;
                    p += 7;
                }
            }
        }

        if (headOnly) {
            // No ground hit but vy reaches zero first: the step was cut at that time and vertical
            // speed is zeroed.
            if (deathByVel) { cmds[3] = 0; return; }
        } else {
            applyVelocity(cmds, s, 3);
            applyTrajectory(actor, true);
        }
    }

    public static final void releaseFrameData() {
        for (int i = 0; i < 2; i++) {
            frameData[i] = null;
        }
    }

    // Moves an actor along the ground segment it stands on, applying the speed
    // limits and the player's input, and hands it over to the neighbouring
    // segment when it runs past the end of the current one.
    public static final void advanceActor(Actor actor) {
        int[] cmds = actor.next;
        int[] s = actor.current;

        int t = s[8];
        int startX = s[0];
        int startY = 0;
        int startVx = s[2];
        int startVy = s[3];

        cmds[7] = s[7];
        int[] segments = frameData[0][s[7]];
        int numSegments = segments[0];
        int segMin = findSegment(segments, startX);
        boolean headOnly = true;

        // This condition is true for every segMin, including -1; p below then points before the
        // first vertex when segMin is -1.
        if (segMin > -1 || segMin < numSegments - 1) {
            int p = 2 + segMin * 7;
            int nx = segments[p + 2];
            int ny = segments[p + 3];
            int startVxTry = segments[p + 4];
            int startVyTry = segments[p + 5];
            headOnly = false;

            // 1: braking stop, 2: lower limit, 4: forward limit, 8: upper limit
            int stopReason = 0;

            long accelX = screenArea, accelY = fwdSpeed;
            if (actor.type == 1) { accelX = areaTwoThirds; accelY = fwdSpeedAlt; }
            if (actor.type == 1000) {
                // Mode 8 disables the segment's own acceleration values for this step.
                if ((cmds[6] & 0xE) == 8) { startVyTry = 0; startVxTry = 0; }
                long lTmp = flags;
                boolean xPressed = (lTmp & keyMasks[2]) != 0;
                boolean trigPressed = (lTmp & keyMasks[3]) != 0;

                long lRel = (long) areaHalf * nx;
                int nxCap = (int) (lRel >> 10);

                if (xPressed | trigPressed) {
                    long lDeaths = 0;
                    if (xPressed) {
                        cmds[6] &= -15;
                        cmds[6] |= 0x00;
                        // Braking only applies above a speed of 16; above 256 bit 2 of cmds[6] is
                        // also set.
                        if (startVx > 16 || -startVx > 16) {
                            lDeaths = 60000L;
                            if (startVx > 0) lDeaths = -60000L;
                            if (startVx > 256 || -startVx > 256) {
                                cmds[6] |= 4;
                            }
                            long bTimer = t + 1;
                            lRel = (lDeaths * nx) >> 10;
                            lTmp = lRel + startVxTry;
                            if (lTmp != 0) {
                                // Time until braking cancels vx: (vx<<10)/a, then scaled by
                                // 1000<<10 to the step time unit.
                                bTimer = ((startVx << 10) / lTmp) * 1000;
                                bTimer = bTimer << 10;
                            }
                            if (bTimer > -1 && bTimer < t) {
                                stopReason = 1;
                                t = (int) bTimer;
                                s[8] = t;
                            }
                        }
                    } else {
                        if (startVx < nxCap) {
                            lDeaths = 60000L;
                            long bTimer = (nxCap - startVx);
                            bTimer = bTimer << 10;
                            // Time for vx to climb to nxCap under the forward push plus the
                            // segment acceleration.
                            bTimer = bTimer / (((lDeaths * nx) >> 10) + startVxTry);
                            bTimer *= 1000;
                            bTimer = bTimer << 10;
                            if (bTimer > -1 && bTimer < t) {
                                stopReason = 4;
                                t = (int) bTimer;
                                s[8] = t;
                            }
                        }
                        cmds[6] &= -15;
                        cmds[6] |= 0x06;
                    }
                    if (lDeaths != 0) {
                        startVxTry += (int) ((lDeaths * nx) >> 10);
                        startVyTry += (int) ((lDeaths * ny) >> 10);
                    }
                } else if ((cmds[6] & 0xE) != 8) {
                    cmds[6] &= -15;
                    cmds[6] |= 0x00;
                }
            }

            // Lower speed limit along the segment; below it the actor is pushed forward at 60000
            // scaled by the direction.
            int nxCap = (int) ((accelY * nx) >> 10);
            if (startVx < nxCap) {
                long lDeaths = 60000L;
                startVxTry = (int) ((60000L * nx) >> 10);
                startVyTry = (int) ((lDeaths * ny) >> 10);
                long bTimer = (nxCap - startVx);
                bTimer = bTimer << 10;
                bTimer = bTimer / startVxTry;
                bTimer *= 1000;
                bTimer = bTimer << 10;
                if (bTimer > -1 && bTimer < t) {
                    stopReason = 2;
                    t = (int) bTimer;
                    s[8] = t;
                }
            }

            // Upper speed limit; above it the push is reversed.
            nxCap = (int) ((accelX * nx) >> 10);
            if (startVx > nxCap) {
                long lDeaths = -60000L;
                startVxTry = (int) ((-60000L * nx) >> 10);
                startVyTry = (int) ((lDeaths * ny) >> 10);
                long bTimer = nxCap - startVx;
                bTimer = bTimer << 10;
                bTimer = bTimer / startVxTry;
                bTimer *= 1000;
                bTimer = bTimer << 10;
                if (bTimer > -1 && bTimer < t) {
                    stopReason = 8;
                    t = (int) bTimer;
                    s[8] = t;
                }
            }

            boolean deathByVel = false;
            // acceleration against the velocity: stop where the velocity reaches zero
            if (((long) startVx * startVxTry) < 0) {
                int absVx = startVx;
                if (startVx < 0) absVx = -startVx;
                int absAx = startVxTry;
                if (startVxTry < 0) absAx = -startVxTry;
                int timetry;
                // Stops the step where the velocity reaches zero, so it does not flip direction
                // within one step.
                if ((timetry = (int) ((((long) absVx * 1000) << 10) / absAx)) < t) {
                    deathByVel = true;
                    t = timetry;
                    s[8] = t;
                }
            }

            s[4] = startVxTry;
            s[5] = startVyTry;
            applyVelocity(cmds, s, 3);

            int dx = (cmds[0] - s[0]);
            int x   = segments[p + 0];
            int x1  = segments[(p + 7) + 0];
            int y   = segments[p + 1];
            int y1  = segments[(p + 7) + 1];
            int xGroundDist = x1 - startX - 1;
            int xMinUp = x - startX;

            // The step would carry the actor past the right end (moving right) or left end (moving
            // left) of the current segment.
            boolean groundCheck = dx > xGroundDist && startVx > 0;
            boolean ceilCheck = dx < xMinUp && startVx < 0;

            if (groundCheck | ceilCheck) {
                int ix = xGroundDist;
                int _nextSeg = segMin + 1;
                if (dx < xMinUp) {
                    ix = xMinUp;
                    _nextSeg = segMin - 1;
                    x1 = x - 1;
                    y1 = y - 1;
                }

                cmds[0] = x1;
                cmds[1] = y1;

                // Solves for the time the actor reaches the segment end ix under its along-segment
                // acceleration.
                boolean solved = solveQuadratic((int) (startVxTry / 10), 5 * startVx, -125 * (ix));
                boolean collided = false;
                int minT = t + 1;

                if (solved) {
                    for (int collDice = 0; collDice < hitTimers.length; collDice++) {
                        int et = hitTimers[collDice] * 40;
                        if (et > 0 && et < minT) {
                            minT = et;
                            collided = true;
                        }
                    }
                }

                if (collided) {
                    t = minT;
                    s[8] = t;
                } else {
                    // With no hit found, the root whose reach is nearer to ix is chosen; a
                    // negative root means the step length becomes zero.
                    long l = (int) ((((long) startVxTry * t) >> 10) / 1000L);
                    int reach0 = (int) (((startVx * (hitTimers[0] * 40L)) >> 10) / 1000L) + (int) (((l * (hitTimers[0] * 40L)) >> 10) / 2000L);
                    int reach1 = (int) (((startVx * (hitTimers[1] * 40L)) >> 10) / 1000L) + (int) (((l * (hitTimers[1] * 40L)) >> 10) / 2000L);
                    dx = (ix - reach0);
                    int dy  = (ix - reach1);
                    dx = dx < 0 ? -dx : dx;
                    dy = dy < 0 ? -dy : dy;
                    minT = (hitTimers[0] * 40);
                    if (dy < dx) minT = (hitTimers[1] * 40);
                    if (minT < 0) { t = 0; s[8] = 0; }
                }

                cmds[2] = startVx + (int) ((((long) startVxTry * t) >> 10) / 1000L);
                cmds[3] = startVy + (int) ((((long) startVyTry * t) >> 10) / 1000L);
                if (_nextSeg >= 0 && _nextSeg <= segments[0] - 2) {
                    locateOnSegment(segments, cmds[0]);
                    cmds[1] = clickCount;
                    p = 2 + _nextSeg * 7;

                    // sine and cosine of the angle between the two segments
                    int dot1 = (nx * segments[p + 3]) - (ny * segments[p + 2]) >> 10;
                    int dot2 = (nx * segments[p + 2]) + (ny * segments[p + 3]) >> 10;
                    // Moving toward the side where the next segment turns away from the motion; a
                    // bend steeper than that makes the actor airborne, lifted 64 units.
                    if ((long) dot1 * cmds[2] > 0L) {
                        if (dot2 < 768) {
                            // sharp bend: the actor leaves the ground
                            headOnly = true;
                            // The lift keeps the actor above the next segment so the air path does
                            // not hit it at t = 0.
                            cmds[1] -= 64;
                        }
                    } else {
                        if (dot2 < 768) {
                            // sharp bend the other way: slow down by the cosine
                            cmds[2] = dot2 * cmds[2] >> 10;
                            cmds[3] = dot2 * cmds[3] >> 10;
                        }
                    }
                    if ((cmds[6] & 1) != 0) applyTrajectory(actor, false);

                } else {
                    headOnly = true;
                }
            } else {
                locateOnSegment(segments, cmds[0]);
                cmds[7] = s[7];
                cmds[1] = clickCount;
                // Each stop reason pins the velocity to the limit that ended the step, avoiding
                // rounding drift past that limit.
                if (deathByVel) cmds[3] = cmds[2] = 0;
                else if (stopReason == 1) cmds[3] = cmds[2] = 0;
                else if (stopReason == 2) {
                    long lD = accelY;
                    cmds[2] = (int) ((lD * nx) >> 10);
                    cmds[3] = (int) ((lD * ny) >> 10);
                } else if (stopReason == 4) {
                    long lD = (long) areaHalf;
                    cmds[2] = (int) ((lD * nx) >> 10);
                    cmds[3] = (int) ((lD * ny) >> 10);
                } else if (stopReason == 8) {
                    long lD = accelX;
                    cmds[2] = (int) ((lD * nx) >> 10);
                    cmds[3] = (int) ((lD * ny) >> 10);
                } else {
                    cmds[3] = startVy + (int) ((((long) startVyTry * t) >> 10) / 1000L);
                }
            }
        }

        if (headOnly) {
            cmds[6] &= -2;
            cmds[6] &= -15;
            // Leaving ground: clears bit 0 and sets the mode field to 14 (0x0E).
            cmds[6] |= 14;
        }
    }

    // Advances one actor by one step according to its current mode.
    public static final void updateActor(Actor actor) {
        // Mode and segment index carry over unless the chosen updater changes them; s[8] is copied
        // after, since updaters may cut it.
        actor.next[6] = actor.current[6];
        actor.next[7] = actor.current[7];
        boolean headOnly = (actor.mode & 0x0E) == 0x02;
        if      ((actor.mode & 0x0E) == 0x06) actor.updateSpecial();
        else if ((actor.mode & 0x0E) == 0x08) actor.controller.update(actor);
        else if (!headOnly && (actor.current[6] & 1) != 0) advanceActor(actor);
        else updatePath(actor);
        actor.next[8] = actor.current[8];
    }

    // Sweeps the box of actor a against the box of actor b over the shorter of
    // their two time steps. Returns the side that is hit (1, 2: x sides,
    // 3, 4: y sides) or 0, and cuts both time steps at the contact.
    public static final int resolveCollision(Actor a, Actor b) {
        long lTmp;
        int result = 0;
        // Allowed range of a-minus-b offsets in which the two boxes overlap: box[0..1] are the min
        // corner, box[2..3] the max corner.
        int epsR = (b.box[0] - a.box[2]);
        int epsL = (b.box[2] - a.box[0]);
        int epsB = (b.box[1] - a.box[3]);
        int epsT = (b.box[3] - a.box[1]);

        int xMin = (a.current[0] - b.current[0]);
        int xMax = xMin;
        int xEnd = (a.next[0] - b.next[0]);
        if (xMax < xEnd) xMax = xEnd;
        else xMin = xEnd;

        // Quick rejection: the relative x or y range swept during the step never reaches the
        // overlap range.
        if (xMin > epsL) return 0;
        if (xMax < epsR) return 0;

        int yMin = (a.current[1] - b.current[1]);
        int yMax = yMin;
        int yEnd = (a.next[1] - b.next[1]);
        if (yMax < yEnd) yMax = yEnd;
        else yMin = yEnd;

        if (yMin > epsT) return 0;
        if (yMax < epsB) return 0;

        int[] pRelVel = diffBuffer;
        int[] pRelEndVel = baseState;

        int i;
        for (i = 0; i < 6; i++) {
            pRelVel[i] = (a.current[i] - b.current[i]);
        }

        int tLimit;
        // Both actors are integrated over the shorter of their two step times.
        if (a.current[8] < b.current[8]) tLimit = pRelVel[8] = a.current[8];
        else tLimit = pRelVel[8] = b.current[8];

        boolean touching = pRelVel[0] > epsR && pRelVel[0] < epsL && pRelVel[1] > epsB && pRelVel[1] < epsT;
        if (touching) {
            // already overlapping: report the nearest side while still approaching
            lTmp = (long) pRelVel[0] * (long) pRelVel[2] + (long) pRelVel[1] * (long) pRelVel[3];
            if (lTmp < 0) {
                // Both step times are zeroed so neither moves further this step.
                b.current[8] = (a.current[8] = 0);
                int xPen = pRelVel[0] - epsR;
                int xPen2 = epsL - pRelVel[0];
                int yPen = pRelVel[1] - epsB;
                int yPen2 = epsT - pRelVel[1];
                int pen = xPen;
                result = 1;
                if (xPen2 < pen) { pen = xPen2; result = 2; }
                if (yPen  < pen) { pen = yPen;  result = 3; }
                if (yPen2 < pen) { pen = yPen2; result = 4; }
                return result;
            }
            return 0;
        }

        applyVelocity(pRelEndVel, pRelVel, 3);
        int endX = pRelEndVel[0];
        int endY = pRelEndVel[1];

        int tEnterX = tLimit + 1;
        int tExitX = tLimit + 1;
        boolean collX;
        // Starting outside on one side and ending outside on the same side means no contact in x.
        if (pRelVel[0] <= epsR) {
            if (endX <= epsR) return 0;
            collX = true;
        } else if (pRelVel[0] >= epsL) {
            if (endX >= epsL) return 0;
            collX = true;
        } else {
            collX = false;
            tEnterX = 0;
        }

        boolean xToExitMax = pRelVel[0] > endX;
        boolean xToExitMin;
        if (endX >= epsL) {
            xToExitMin = true;
        } else if (endX <= epsR) {
            xToExitMin = true;
        } else {
            xToExitMin = false;
            tExitX = tLimit;
        }

        int tEnterY = tLimit + 1;
        int tExitY = tLimit + 1;
        boolean collY;
        if (pRelVel[1] <= epsB) {
            if (endY <= epsB) return 0;
            collY = true;
        } else if (pRelVel[1] >= epsT) {
            if (endY >= epsT) return 0;
            collY = true;
        } else {
            collY = false;
            tEnterY = 0;
        }

        boolean yToExitMax = pRelVel[1] > endY;
        boolean yToExitMin;
        if (endY >= epsT) {
            yToExitMin = true;
        } else if (endY <= epsB) {
            yToExitMin = true;
        } else {
            yToExitMin = false;
            tExitY = tLimit;
        }

        int accelX = pRelVel[4];
        int velX = pRelVel[2];
        if (collX) {
            int dx;
            if (xToExitMax) dx = pRelVel[0] - epsL;
            else dx = pRelVel[0] - epsR;

            // Entry time into the x overlap range; the hit times use the same x40 scale as in
            // updatePath.
            if (solveQuadratic(6000, 5 * velX, 125 * dx)) {
                int newT = tLimit + 1;
                for (int i2 = 0; i2 < hitTimers.length; i2++) {
                    int et = hitTimers[i2] * 40;
                    if (et >= 0 && et < newT) {
                        newT = et;
                    }
                }
                if (newT < tEnterX) {
                    tEnterX = newT;
                }
            }
        }

        int xSide = xToExitMax ? 2 : 1;
        if (xToExitMin) {
            int dx;
            if (xToExitMax) dx = pRelVel[0] - epsR;
            else dx = pRelVel[0] - epsR;

            if (solveQuadratic(accelX / 10, 5 * velX, 125 * dx)) {
                int newT = tLimit + 1;
                for (int i2 = 0; i2 < hitTimers.length; i2++) {
                    int et = hitTimers[i2] * 40;
                    if (et >= 0 && et < newT) {
                        newT = et;
                    }
                }
                if (newT < tExitX) {
                    tExitX = newT;
                }
            }
        }

        int accelY = pRelVel[5];
        int velY = pRelVel[3];
        int ySide = yToExitMax ? 4 : 3;
        if (collY) {
            int dy;
            if (yToExitMax) dy = pRelVel[1] - epsT;
            else dy = pRelVel[1] - epsB;

            if (solveQuadratic(accelY / 10, 5 * velY, 125 * (dy))) {
                int newT = tLimit + 1;
                for (int i2 = 0; i2 < hitTimers.length; i2++) {
                    int et = hitTimers[i2] * 40;
                    if (et >= 0 && et < newT) {
                        newT = et;
                    }
                }
                if (newT < tEnterY) {
                    tEnterY = newT;
                }
            }
        }

        if (yToExitMin) {
            int dy;
            if (yToExitMax) dy = pRelVel[1] - epsB;
            else dy = pRelVel[1] - epsB;

            if (solveQuadratic(6000, 5 * velY, 125 * (dy))) {
                int newT = tLimit + 1;
                for (int i2 = 0; i2 < hitTimers.length; i2++) {
                    int et = hitTimers[i2] * 40;
                    if (et >= 0 && et < newT) {
                        newT = et;
                    }
                }
                if (newT < tExitY) {
                    tExitY = newT;
                }
            }
        }

        // contact happens at the later entry time if it is before the other exit
        if (tEnterX < tEnterY) {
            if (tEnterY < tExitX) {
                b.current[8] = (a.current[8] = tEnterY);
                result = ySide;
            }
        } else if (tEnterX < tExitY) {
            b.current[8] = (a.current[8] = tEnterX);
            result = xSide;
        }

        return result;
    }

    public static final boolean rectsOverlap(int ax, int ay, int aw, int ah,
                                              int bx, int by, int bw, int bh) {
        // Half-open boxes: edges that only touch do not count as overlapping.
        if (ax >= bx + bw) return false;
        if (ax + aw <= bx)  return false;
        if (ay >= by + bh)  return false;
        if (ay + ah <= by)  return false;
        return true;
    }

}
