package com.ixvovio.game;

/**
 * A boxer, or a scenery layer of the ring (the canvas also calls it Entity, GameObject, Fighter
 * and Boxer). Positions carry 10 fraction bits. animState is the sprite record the canvas's
 * sprite helpers run: [0] frame table id, [1] frame, [2] time left in the frame, [3] cached
 * length, [4] anchor, [5] flags (1 loop, 2 ended, 4 frame changed).
 */
final class Actor {
    String name;
    Actor character = this;
    // Moves: [0] frame table id, [1] and [2] header, then 10 hit slots per frame.
    short[][] animations;
    short[] frameRanges;
    short[] animState = new short[6];
    short[] moveState = new short[6];
    short[] bounds = new short[8];
    Animation animation;
    BoxerStats stats;
    int timer;
    short health;
    short maxHealth;
    short energy;
    int hitCount;
    int points;
    int stunTime;
    int roundsLeft;
    // The boxer's knock-downs in the bout: the count reads its row by this number.
    int index;
    byte mode;
    byte state;
    byte type;
    short rating;
    int x;
    int y;
    int offsetX;
    int offsetY;
    boolean active;
    boolean busy;
    boolean changed;
    boolean visible = true;
    boolean knockedOut;
    boolean mirrored;
    boolean needsRedraw;

    // After loading: the fight script (one sequence per move) and the stats from the rating.
    static void setup(Actor actor) {
        int moves = actor.animations == null ? 0 : actor.animations.length;
        Animation animation = actor.animation = new Animation();
        animation.sequences = new byte[moves][];
        animation.sequenceIds = new byte[Math.max(moves, 8)];
        for (int i = 0; i < moves; i++) {
            animation.sequences[i] = new byte[] {0, 0, 0, (byte) i};
        }
        for (int i = 0; i < animation.sequenceIds.length; i++) {
            animation.sequenceIds[i] = (byte) (moves == 0 ? 0 : i % moves);
        }
        animation.timeLimits = new int[32];
        animation.timeLimitTable = new int[32][1];
        for (int i = 0; i < 32; i++) {
            // Stars to clear in a count, by knock-down: 3, 4, then 5 (the count has 5 targets).
            animation.timeLimits[i] = Math.min(3 + i, 5);
            animation.timeLimitTable[i][0] = Math.min(3 + i, 5);
        }
        BoxerStats stats = actor.stats = new BoxerStats();
        stats.rating = actor.rating;
        stats.attributes = new int[7][2];
        for (int i = 0; i < 7; i++) {
            stats.attributes[i][0] = actor.rating + i;
            // A 30% chance per number of the count to clear one star.
            stats.attributes[i][1] = 30;
        }
        actor.energy = 100;
        actor.health = actor.maxHealth;
        actor.roundsLeft = 3;
    }

    static void playAnimation(Actor actor, int move, boolean loop) {
        if (actor.animations == null || move < 0 || move >= actor.animations.length) {
            return;
        }
        short[] data = actor.animState;
        if (loop) {
            data[5] |= 1;
        } else {
            data[5] &= ~1;
        }
        GameCanvas.attachSprite(data, actor.animations[move][0]);
        actor.changed = true;
    }

    // A pose outside the fight (result screens): the move of that number.
    static void setFrame(Actor actor, int frame) {
        playAnimation(actor, frame, false);
    }

    static void setState(Actor actor, int state) {
        actor.state = (byte) state;
    }

    static void advance(Actor actor, int time) {
        GameCanvas.advanceSprite(actor.animState, time);
    }

    static void update(Actor actor, int time) {
        GameCanvas.advanceSprite(actor.animState, time);
        if (actor.stunTime > 0 && (actor.stunTime -= time) < 0) {
            actor.stunTime = 0;
        }
        Animation animation = actor.animation;
        if (animation != null && (actor.animState[5] & 2) != 0 && animation.sequences.length > 0) {
            // The move ended: the script goes on with its next move, or starts over.
            byte[] sequence = animation.sequences[animation.current];
            if (sequence[2] + 4 < sequence.length) {
                sequence[2]++;
            } else {
                sequence[2] = 0;
                animation.finished = true;
            }
            playAnimation(actor, sequence[sequence[2] + 3], false);
        }
    }

    static void setSequence(Actor actor, int id) {
        Animation animation = actor.animation;
        if (animation == null || animation.sequences.length == 0) {
            return;
        }
        animation.current = animation.sequenceIds[id % animation.sequenceIds.length];
        animation.finished = false;
        byte[] sequence = animation.sequences[animation.current];
        sequence[2] = 0;
        playAnimation(actor, sequence[3], false);
    }

    // The opponent answers the player's move: 0 and 1 dodges, 2 block, 3 and 14 free again.
    static void setAction(Actor actor, int reaction) {
        Animation animation = actor.animation;
        if (animation == null || actor.stunTime > 0 || actor.knockedOut) {
            return;
        }
        if (animation.finished || reaction < 3) {
            setSequence(actor, reaction < 3 ? reaction : 3);
        }
    }

    static int sequenceDuration(Actor actor) {
        short id = actor.animState[0];
        return id < 0 ? 0 : GameCanvas.sumExtents(GameCanvas.frameIndex2[id]);
    }

    static void applyDamage(Actor actor, int damage, boolean canKnockOut) {
        actor.hitCount++;
        actor.health -= damage / 10;
        if (actor.health <= 0) {
            actor.health = 0;
            if (canKnockOut) {
                knockOut(actor);
            } else {
                actor.health = 1;
            }
        }
        actor.changed = true;
    }

    // frame is the attacker's frame row: [1] damage.
    static void takeHit(Actor actor, short[] frame, int direction) {
        applyDamage(actor, frame[1] * 10, true);
        actor.stunTime = 300;
        actor.mirrored = direction < 0;
    }

    static void knockOut(Actor actor) {
        actor.health = 0;
        actor.knockedOut = true;
        actor.roundsLeft--;
        actor.index++;
    }

    static void revive(Actor actor) {
        actor.knockedOut = false;
        actor.stunTime = 0;
        actor.animation.finished = false;
    }

    static void restoreHealth(Actor actor, byte amount) {
        actor.health = (short) Math.min(actor.maxHealth, actor.health + amount);
    }

    static void resetPose(Actor actor) {
        actor.x = 0;
        actor.y = 0;
        actor.stunTime = 0;
        setSequence(actor, 3);
    }

    static void reset(Actor actor) {
        actor.health = actor.maxHealth;
        actor.energy = 100;
        actor.hitCount = 0;
        actor.points = 0;
        actor.knockedOut = false;
        actor.roundsLeft = 3;
        actor.index = 0;
        resetPose(actor);
    }

    static void setX(Actor actor, int x) {
        actor.changed |= actor.x != x;
        actor.x = x;
    }

    static void setY(Actor actor, int y) {
        actor.changed |= actor.y != y;
        actor.y = y;
    }

    // The boxer drawn with the view scrolled by x, y: bounds hold its old and new screen box
    // (left, top, right, bottom), for the playfield's partial redraw.
    static void setScroll(Actor actor, short x, short y) {
        short[] bounds = actor.bounds;
        System.arraycopy(bounds, 4, bounds, 0, 4);
        if (GameCanvas.moveSprite(actor.animState, bounds, 0)) {
            int left = x + (actor.x >> 10) + actor.offsetX + GameCanvas.viewLeft;
            int top = y + (actor.y >> 10);
            bounds[4] += left;
            bounds[6] += left;
            bounds[5] += top;
            bounds[7] += top;
        }
        actor.changed = false;
    }

    // Places the boxer's graphics at the given cell position before a bout.
    static void loadCells(Actor actor, int x, int y, byte[] cells) {
        actor.offsetX = x;
        actor.offsetY = y;
    }

    static void prepare(Actor actor) {
        actor.visible = true;
        resetPose(actor);
    }

    static void attach(Actor actor, Actor other) {
        actor.character = other == null ? actor : other;
    }

    static void unload(Actor actor) {
        if (actor != null) {
            actor.animState[0] = -1;
            actor.visible = false;
        }
    }
}
