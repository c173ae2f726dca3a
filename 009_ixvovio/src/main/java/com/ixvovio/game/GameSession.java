/*
 * Runs one mission of a driving game on a MIDP device. It loads level tiles and mission rows, then
 * each frame advances physics, collisions, damage, effect timers and objectives. A numeric state
 * machine shows dialogs, scores missions and moves on to the next one. The eight-slot arrays
 * entities, physics, physicsPos and collided are indexed together: slot 0 is the player, and slot
 * 1 is the objective marker, which the physics loops skip. setView must run before startMission,
 * which state 2 triggers; after that, tick calls updateWorld once per frame while the state is 3.
 * applyActionA and applyActionB take an action code and a slot, and spawn, steer or retire target
 * and traffic cars through missionLinks.
 */
package com.ixvovio.game;

import com.ixvovio.resource.ResourceLoader;
import com.ixvovio.tile.TileWorld;
import com.ixvovio.tile.VectorMath;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public class GameSession {
    public long ticks;
    public long frameTime;
    public long totalTime;
    public int pauseFlag;
    /**
     * Set by setView. ensureEntities, refreshHud, loadLevel and both dialog helpers all read it,
     * so setView has to be called before a mission starts.
     */
    public GameCanvas view;
    /**
     * Both streams are replaced on every buildSaveData call, so they only hold the bytes of the
     * latest save image.
     */
    private DataOutputStream dataOut;
    private ByteArrayOutputStream byteOut;
    public int[] entityCount;
    public TileWorld tileWorld;
    /**
     * Scratch vectors shared by many methods so no frame allocates. A value left in tmpVec does
     * not survive a call into another method that also writes it; updateCamera and
     * updateHudPositions both overwrite it within the same frame.
     */
    protected int[] tmpVec = new int[2];
    protected int[] tmpVecA = new int[2];
    protected int[] tmpVecB = new int[2];
    protected int[] tmpVecC = new int[2];
    /**
     * Receives a cell location from locateCell or locatePoint. It is then passed to getCellInfo
     * and setCellTile, so each use must fill it again first.
     */
    protected int[] hitPos = new int[5];
    /**
     * One-element in/out value. It is set to 20 before every collideMap call, and findSpawn writes
     * into it a value that applyActionA passes on as the target's node.
     */
    protected int[] hitTime = new int[1];
    /**
     * playerHit holds the contact from the frame's collision tests. canPlace writes into aiHit
     * instead, so a placement check made partway through a frame leaves the frame's contact
     * untouched.
     */
    protected ContactState playerHit = new ContactState();
    protected ContactState aiHit = new ContactState();
    /**
     * Slot 0 is the player, slot 1 the objective marker, and slot 2 receives the car the player
     * steps out of. The remaining slots are handed out by missionLinks through targetEntity and
     * trafficEntity.
     */
    Entity[] entities;
    private GameMIDletDRV midlet;
    public Links missionLinks;
    public boolean useDirectHit = true;
    /**
     * These level fields are static, so every session shares them. loadLevelData fills them and
     * loadLevel reads them right after the load.
     */
    public static int segmentCount;
    public static int levelLayers;
    public static int[] segmentBytes;
    public static int[] segmentCounts;
    public static int levelScaleA;
    public static int levelScaleB;
    public static int levelScaleC;
    public static int levelScaleD;
    public static int specialCount;
    public static int specialExtra;
    public static int levelFlags;
    /**
     * layerData is indexed by layer, then segment, then byte within the segment. specialData holds
     * one 12-short record per special entry.
     */
    public static short[][][] layerData;
    public static short[][] specialData;
    public static short[][] layerMeta;
    public static short[] layerExtra;
    /**
     * Assigned in the constructor. loadLevelData opens its resource through this class, so it
     * cannot run before any session has been built.
     */
    public static Class ownerClass;
    /**
     * Twenty rows of five ints, passed as working space to every collideMap call.
     */
    int[][] pathBuffer;
    int[] scratchInts;
    int[] scratchInts2;
    public Object lock = new Object();
    /**
     * Resource ids of the seven HUD images. startMission loads them into hudImages in this order.
     */
    public static final int[] resourceIds = {5, 4, 16, 3, 15, 17, 26};
    /**
     * Used in two ways. startMission uses entries 0 to 3 as the frame counts of the HUD sprites.
     * tickTimers uses the entry at a timer's kind as the number of 400 ms periods it lasts, so
     * kind 4 ends after one period (400 ms) and kind 5 after two (800 ms).
     */
    public static final int[] damageHits = {1, 8, 2, 1, 1, 2, 1};
    /**
     * setState records the next state and raises stateChanged. tick or handleStateInput then runs
     * applyStateEnter, which compares state with prevState to decide whether a dialog is shown.
     */
    int prevState;
    int state;
    boolean stateChanged;
    int savedCount;
    /**
     * missionMode 0 plays the numbered run, where missionNumber counts up to 10 and progress is
     * saved. Any other value plays mission 10 + storyIndex and goes back to the menu afterwards.
     */
    int missionMode;
    int storyIndex;
    /**
     * elapsedAccum sums clamped frame times. missionTime is the running mission's time in
     * milliseconds and is cleared by resetCounters.
     */
    int elapsedAccum;
    int missionTime;
    /**
     * Bit mask of pressed keys; bit 16384 is read as the action key in updateWorld. tick clears
     * the flags and inputY after each game frame.
     */
    int inputFlags;
    int inputX;
    int inputY;
    int missionNumber;
    int totalScore;
    int gameTime;
    int menuChoice;
    Sprite barLeft = new Sprite();
    Sprite barRight = new Sprite();
    Sprite barMiddle = new Sprite();
    Sprite barSpeed = new Sprite();
    /**
     * hudPos[0] is the screen position of the damage bar fill. hudPos[1][0] is its width, derived
     * from damage in updateHudPositions, and hudPos[1][1] stays at 7.
     */
    int[][] hudPos = {{0, 0}, {0, 0}};
    Painter[] physics = new Painter[8];
    /**
     * physicsPos[i] holds the displacement read from body i this frame. It is zero for slot 1 and
     * for unlocked entities, and updateEntityDamage moves each entity by it.
     */
    int[][] physicsPos = new int[8][2];
    /**
     * Cleared at the start of every frame and set on both sides of a hit, so each pair of entities
     * is resolved at most once per frame.
     */
    boolean[][] collided = new boolean[8][8];
    /**
     * The running mission's row. startX picks the objective rule and timeLimit picks both the
     * level and the sound offsets. lifeCount is a time limit in seconds and rewardScore a damage
     * limit. trafficCount and targetX are speed limits. A negative value turns its rule off.
     */
    LevelData mission;
    /**
     * Objective rows run from 0 to objectiveCount - 1. objectiveData is the current row: [0] and
     * [1] are the marker position in tile units, [2] is seconds added to the clock and [3] is
     * damage repaired, with negatives meaning none.
     */
    int objectiveCount;
    int objectiveIndex;
    int[] objectiveData;
    /**
     * Setting missionDone sends the game to state 11. driverAlive and bonusTaken record that
     * target 0 or target 1 has reached the ready state.
     */
    boolean missionDone;
    boolean playerWins;
    int timeLeft;
    boolean driverAlive;
    boolean bonusTaken;
    int objectiveProgress;
    /**
     * Eight effect-timer slots. Each slot's owner is an entity index whose width field counts its
     * live timers.
     */
    boolean[] activeTimers = new boolean[8];
    int[][] timerData = new int[8][3];
    int[] timerKind = new int[8];
    int[][] timerPos = new int[8][2];
    int[] timerAge = new int[8];
    int[] timerOwner = new int[8];
    /**
     * Each warning text is queued at most once per mission; startMission clears all three flags.
     */
    boolean firstWarning;
    boolean secondWarning;
    boolean thirdWarning;
    boolean messagePending;
    /**
     * Uses the three-int timer layout of clearVec3. messagePending stays true until this one-shot
     * timer runs out.
     */
    int[] messageTimer = new int[3];
    String messageText;
    int missionTotal;
    /**
     * Parts of the score written by finishMission. A timeBonus of -1 means the mission had no time
     * limit, and buildMissionStats leaves that line out.
     */
    int baseScore;
    int timeBonus;
    int damageBonus;
    Image[] hudImages = new Image[7];
    public int[][] cameraBounds;
    /**
     * These caches let startMission reload mission data and level tiles only when they change. The
     * -1 set in the constructor matches no index, so the first mission always loads both.
     */
    private int lastMissionIndex;
    private int lastLevel;
    private boolean levelChanged;
    public int[] spawnA = new int[2];
    public int[] spawnB = new int[2];
    public int[] spawnC = new int[2];
    public int[] spawnD = new int[2];
    /**
     * Particle, effect and marker pools are allocated once, in the constructor, and reused across
     * missions.
     */
    public Node[] particles = new Node[80];
    public EffectSlot[] effects = new EffectSlot[5];
    public int effectCount;
    public int effectTimer;
    public int lastEffect;
    public int soundCount;
    int soundIndex;
    int soundPlaying;
    int soundTimer;
    int soundVolume;
    Node[] triggers = new Node[4];
    int[] triggerTimes = new int[4];
    int triggerIndex;
    int[] checkpoint = new int[2];
    int checkpointIndex;
    Node[] markers = new Node[6];
    int[] markerTimes = new int[6];
    /**
     * Created lazily by randomInt on its first call and seeded from the clock.
     */
    private static Random random = null;

    /**
     * Builds the fixed pools and scratch buffers once, so starting a mission allocates almost
     * nothing. Entities, sprites and physics bodies are created later by ensureEntities and
     * startMission.
     */
    public GameSession(GameMIDletDRV midlet) {
        this.midlet = midlet;
        this.missionLinks = new Links(this);
        for (int i = 0; i < 80; i++) {
            this.particles[i] = new Node();
        }
        for (int i = 0; i < 5; i++) {
            this.effects[i] = new EffectSlot();
        }
        // ownerClass is static, so it always holds the class of the most recently constructed
        // session.
        ownerClass = getClass();
        this.entityCount = new int[2];
        this.entities = new Entity[8];
        this.pathBuffer = new int[20][];
        for (int i = 0; i < 20; i++) {
            this.pathBuffer[i] = new int[5];
        }
        this.scratchInts = new int[1];
        this.scratchInts2 = new int[2];
        this.cameraBounds = new int[2][2];
        this.lastMissionIndex = -1;
        this.lastLevel = -1;
    }

    /**
     * Output of TileWorld.collide and collideMap. A kind of 1 is handled as reaching an objective
     * rather than as a crash. normal is the push direction passed to applyHit, and depth and score
     * are handed to locateCell to find the wall cell that was hit.
     */
    public static class ContactState {
        public boolean hit;
        public int flag;
        public int depth;
        public int score;
        public int[] normal;
        public int[] offset;
        public Entity owner;
        public int kind;

        public ContactState() {
            this.hit = false;
            this.normal = new int[2];
            this.offset = new int[2];
        }
    }

    /**
     * Reads a level resource in this order: a segment count and a layer count; a byte size and
     * segment count per segment; four scale ints; the special count, an extra value and flags; the
     * raw segment bytes of each layer; and 12 shorts per special record. The results go into the
     * static fields.
     */
    public static void loadLevelData(int resourceIndex) {
        // The arrays are cleared first, so after a failed read any array that was not reached
        // stays null instead of holding the previous level.
        layerData = null;
        layerMeta = null;
        specialData = null;
        layerExtra = null;
        DataInputStream stream = null;
        try {
            // The path is "/" followed by the index and the fifth entry of
            // ResourceLoader.extensions; for index 3 it is "/3" plus that extension.
            stream = new DataInputStream(ownerClass.getResourceAsStream(new StringBuffer().append("/").append(resourceIndex).append(ResourceLoader.extensions[5]).toString()));
            segmentCount = stream.readInt();
            levelLayers = stream.readInt();
            // Whatever layer count the file holds, exactly one layer is built.
            levelLayers = 1;
            segmentBytes = new int[segmentCount];
            segmentCounts = new int[segmentCount];
            for (int i = 0; i < segmentCount; i++) {
                segmentBytes[i] = stream.readInt();
                segmentCounts[i] = stream.readInt();
            }
            levelScaleA = (stream.readInt() * 100) / 100;
            levelScaleB = (stream.readInt() * 100) / 100;
            levelScaleC = (stream.readInt() * 100) / 100;
            levelScaleD = (stream.readInt() * 100) / 100;
            specialCount = stream.readInt();
            specialExtra = stream.readInt();
            levelFlags = stream.readInt();
            layerData = new short[levelLayers][][];
            // The read buffer is sized from the first layer's segment length and reused for every
            // segment of that layer.
            byte[] bytes = new byte[segmentBytes[0]];
            int layer = 0;
            while (layer < levelLayers) {
                layerData[layer] = new short[segmentCounts[layer]][segmentBytes[layer]];
                for (int seg = 0; seg < segmentCounts[layer]; seg++) {
                    // readFully() fills every requested byte or throws if the stream ends early.
                    stream.readFully(bytes, 0, segmentBytes[layer]);
                    for (int k = 0; k < segmentBytes[layer]; k++) {
                        // The byte-to-short cast sign-extends, so a stored byte of 200 becomes -56
                        // in layerData.
                        layerData[layer][seg][k] = (short) bytes[k];
                    }
                }
                layer++;
                resourceIndex++;
            }
            // Special records are read as big-endian shorts, twelve per record. With a count of
            // zero or less, specialData stays null.
            if (specialCount > 0) {
                specialData = new short[specialCount][12];
                for (int s = 0; s < specialCount; s++) {
                    for (int k = 0; k < 12; k++) {
                        specialData[s][k] = stream.readShort();
                    }
                }
            } else {
                specialData = null;
            }
        } catch (IOException ex) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * Resets the camera rectangle to the whole view: the top-left corner at 0,0 and the far corner
     * at the canvas view size.
     */
    public void setView(GameCanvas view) {
        this.view = view;
        this.cameraBounds[0][0] = 0;
        this.cameraBounds[0][1] = 0;
        this.cameraBounds[1][0] = GameCanvas.viewWidth;
        this.cameraBounds[1][1] = GameCanvas.viewHeight;
    }

    /**
     * Zeroes the frame timing, the mission clock and the pending input. startMission calls it so a
     * new mission begins at time zero.
     */
    public void resetCounters(boolean flag) {
        this.pauseFlag = 0;
        this.elapsedAccum = 0;
        this.missionTime = 0;
        this.frameTime = 0L;
        this.totalTime = 0L;
        this.inputFlags = 0;
        this.inputX = 0;
        this.inputY = 0;
    }

    /**
     * Runs one game frame in a fixed order: action key, tile world, timers, player input, physics
     * step, pair and wall collisions, movement, camera, HUD, mission links and objectives.
     */
    public void updateWorld(int elapsed) {
        this.missionTime += elapsed;
        // Bit 16384 of inputFlags is the action key.
        if ((this.inputFlags & 16384) != 0) {
            // vehicleType 3 marks the on-foot type. On foot the action key selects a nearby car to take,
            // and in a car it tries to get out.
            if (this.entities[0].vehicleType != 3) {
                handleSpecialMove();
            } else {
                handleSpecialSelect();
            }
        }
        this.tileWorld.update(elapsed);
        tickTimers(elapsed);
        // Input reaches the player's body only while the player is neither wrecked (dirty) nor
        // finished (ready).
        if (!this.entities[0].dirty && !this.entities[0].ready) {
            Painter.applyInput(this.physics[0], this.inputFlags, this.inputX, this.inputY);
        }
        // Slot 1 is never stepped, so the marker never moves by physics. Unlocked entities get a
        // zero displacement so later loops can read physicsPos safely.
        for (int i = 0; i < 8; i++) {
            if (i != 1 && this.entities[i].locked) {
                Painter.step(this.physics[i], elapsed);
                Painter.getVelocity(this.physics[i], this.physicsPos[i]);
            } else {
                VectorMath.zero(this.physicsPos[i]);
            }
            for (int j = 0; j < 8; j++) {
                this.collided[i][j] = false;
            }
        }
        // Every collision is resolved before anything moves in the next loop. Each pair is
        // therefore tested against unmoved positions using this frame's displacements.
        for (int i = 0; i < 8; i++) {
            if (i != 1 && this.entities[i].locked) {
                updateEntityHits(elapsed, i);
            }
        }
        for (int i = 0; i < 8; i++) {
            if (i != 1 && this.entities[i].locked) {
                updateEntityDamage(elapsed, i);
            }
        }
        // Objectives are checked last, so the damage, positions and wreck flags they test are the
        // ones produced by this frame.
        updateCamera(elapsed);
        updateHudPositions();
        this.missionLinks.update(elapsed);
        updateObjectives(elapsed);
        // While the player's body is skidding and sound is not paused, there is a 10 in 100 chance
        // each frame to play sound 11.
        if (Painter.isSkidding(this.physics[0]) && !this.midlet.soundPaused && randomInt(100) < 10) {
            this.midlet.resumeSound(11);
        }
    }

    /**
     * Tests entity index against every other locked entity, then against the map. Crashes adjust
     * both bodies and apply damage, touching the objective advances it, and wall hits can change
     * the tile.
     */
    public void updateEntityHits(int elapsed, int index) {
        int found = 0;
        int[] hitPos = this.hitPos;
        int[] tmpVec = this.tmpVec;
        ContactState playerHit = this.playerHit;
        int[] hitTime = this.hitTime;
        Entity entity = this.entities[index];
        Painter body = this.physics[index];
        int[] pos = this.physicsPos[index];
        for (int i = 0; i < 8; i++) {
            // A pair is skipped if either ordering was already marked this frame. When entity 5
            // hit entity 2, the later pass for index 2 does not test entity 5 again.
            if (i != index && this.entities[i].locked && !this.collided[index][i] && !this.collided[i][index]) {
                Entity other = this.entities[i];
                Painter otherBody = this.physics[i];
                int[] otherPos = this.physicsPos[i];
                // tmpVec is the displacement of the other body relative to this one, which collide
                // receives as the relative motion.
                VectorMath.subtract(tmpVec, otherPos, pos);
                // For two non-player entities, the direct test is used only when both have column
                // and row offsets from the scroll origin below the view width and height. Any pair
                // that includes the player always uses it.
                if (index != 0 && i != 0) {
                    this.useDirectHit = false;
                    if ((entity.tileColumn - this.tileWorld.scrollX) < this.tileWorld.viewWidth && (entity.tileRow - this.tileWorld.scrollY) < this.tileWorld.viewHeight && (other.tileColumn - this.tileWorld.scrollX) < this.tileWorld.viewWidth && (other.tileRow - this.tileWorld.scrollY) < this.tileWorld.viewHeight) {
                        this.useDirectHit = true;
                    }
                } else {
                    this.useDirectHit = true;
                }
                if (TileWorld.collide(entity, other, tmpVec, this.useDirectHit, playerHit)) {
                    this.collided[index][i] = true;
                    this.collided[i][index] = true;
                    // Kind 1 means the contact is an objective touch. No physics response or
                    // damage follows.
                    if (playerHit.kind == 1) {
                        int flag = 0;
                        // The player's touch counts in startX 0 and 2. The first mission target's
                        // touch counts in startX 1 and 4.
                        if (index == 0 && (this.mission.startX == 0 || this.mission.startX == 2)) {
                            flag = 1;
                        }
                        if (index == this.missionLinks.targetEntity(0) && (this.mission.startX == 1 || this.mission.startX == 4)) {
                            flag = 1;
                        }
                        if (flag != 0) {
                            // If the current objective has a label, state 8 shows it first;
                            // otherwise the next objective starts at once.
                            if (LevelData.getLabel(this.mission, this.objectiveIndex) != null) {
                                setState(8);
                            } else {
                                advanceObjective();
                            }
                        }
                    } else {
                        // Both bodies are resolved from the same contact. Each then gets damage
                        // from its own type, the other's type and its own impact level.
                        Painter.resolveContact(body, entity.position, playerHit, pos);
                        int impact = Painter.impactLevel(body);
                        int damage = Painter.collisionDamage(entity.vehicleType, other.vehicleType, impact);
                        applyHit(index, i, impact, playerHit.normal, damage, false);
                        // Spin is added only to a body that is not already spinning, so a second
                        // hit in the same spin does not restart it.
                        if (Painter.getSpin(body) == 0) {
                            Painter.setSpin(body, Painter.collisionSpin(entity.vehicleType, other.vehicleType, impact));
                        }
                        Painter.resolveContact(otherBody, other.position, playerHit, otherPos);
                        int otherImpact = Painter.impactLevel(otherBody);
                        int otherDamage = Painter.collisionDamage(other.vehicleType, entity.vehicleType, otherImpact);
                        applyHit(i, index, otherImpact, playerHit.normal, otherDamage, false);
                        if (Painter.getSpin(otherBody) == 0) {
                            Painter.setSpin(otherBody, Painter.collisionSpin(other.vehicleType, entity.vehicleType, otherImpact));
                        }
                        this.missionLinks.onCollision(elapsed, index, i);
                    }
                }
            }
        }
        // The wall test receives 20 in hitTime each time, and only the player uses the direct
        // test.
        hitTime[0] = 20;
        if (index != 0) {
            this.useDirectHit = false;
        } else {
            this.useDirectHit = true;
        }
        // An on-foot entity (type 3) has its target value halved for the map test and doubled
        // again afterwards.
        if (entity.vehicleType == 3) {
            entity.target /= 2;
        }
        boolean hit = this.tileWorld.collideMap(entity, 0, pos, this.useDirectHit, this.pathBuffer, hitTime, playerHit);
        if (entity.vehicleType == 3) {
            entity.target *= 2;
        }
        if (hit) {
            // The contact's depth and score locate the wall cell, and getCellInfo returns that
            // cell's info row, or null.
            this.tileWorld.locateCell(0, playerHit.depth, playerHit.score, hitPos);
            short[] info = this.tileWorld.getCellInfo(hitPos, null);
            if (info != null) {
                Painter.resolveContact(body, entity.position, playerHit, pos);
                this.missionLinks.onWallHit(elapsed, index, pos);
                int impact = Painter.impactLevel(body);
                // A non-zero info[4] is written back as the cell's new tile, so the map changes
                // where it was hit.
                if (info[4] != 0) {
                    this.tileWorld.setCellTile(hitPos, info[4]);
                }
                // Wall damage uses info[5] together with the impact level. Unlike a car crash, a
                // wall hit always sets a new spin.
                int damage = Painter.wallDamage(entity.vehicleType, info[5], impact);
                applyHit(index, -1, impact, playerHit.normal, damage, true);
                Painter.setSpin(body, Painter.wallSpin(entity.vehicleType, info[5], impact));
            }
        }
    }

    /**
     * Picks the animation frame from the body's heading, moves the entity by this frame's
     * displacement, then sets traction from the cell under it.
     */
    public void updateEntityDamage(int unused, int index) {
        int[] hitPos = this.hitPos;
        Entity entity = this.entities[index];
        Painter body = this.physics[index];
        if (entity.vehicleType == 3) {
            if (this.physicsPos[index][0] != 0 || this.physicsPos[index][1] != 0) {
                // On foot, the frame changes only while moving, and the +8 flips between two banks
                // of eight on each moving frame. With headingFrame 6 and cooldown 3 the result is
                // 11; on the next moving frame 11 is not below 8, so it goes back to 3.
                entity.cooldown = (body.headingFrame / 2) + (entity.cooldown < 8 ? 8 : 0);
            }
        } else {
            entity.cooldown = body.headingFrame;
        }
        entity.move(this.physicsPos[index][0], this.physicsPos[index][1]);
        // Shifting right by 10 drops the fixed-point fraction bits of the position before the cell
        // lookup.
        this.tileWorld.locatePoint(0, entity.position[0] >> 10, entity.position[1] >> 10, hitPos);
        short[] info = this.tileWorld.getCellInfo(hitPos, null);
        // A cell with info[6] of 50 gives a traction of 500. Cells without info, or with zero or
        // less, give the default 1024.
        if (info != null && info[6] > 0) {
            Painter.setTraction(body, 10 * info[6]);
        } else {
            Painter.setTraction(body, 1024);
        }
    }

    /**
     * Adds amount to a car's damage or to an on-foot entity's height, both capped at 100. Reaching
     * 100 starts the wreck sequence. fromHit is true for wall hits.
     */
    public void applyHit(int index, int source, int speedValue, int[] dir, int amount, boolean fromHit) {
        Entity entity = this.entities[index];
        if (amount > 0) {
            if (entity.vehicleType != 3) {
                // Mission targets take no damage from walls.
                if (fromHit) {
                    for (int k = 0; k < 2; k++) {
                        if (index == this.missionLinks.targetEntity(k)) {
                            amount = 0;
                            break;
                        }
                    }
                } else if (this.mission.startX == 3 || this.mission.startX == 4) {
                    if (index == 0) {
                        amount >>= 2;
                    }
                } else if (this.mission.startX == 1) {
                    for (int k = 0; k < 2; k++) {
                        if (source != 0 && index == this.missionLinks.targetEntity(k)) {
                            amount = 0;
                            break;
                        }
                    }
                }
                entity.damage += amount;
                entity.damage = Math.min(entity.damage, 100);
                // An entity that is already wrecked or finished collects damage silently, without
                // new effects.
                if (!entity.ready && !entity.dirty) {
                    if (entity.damage >= 100) {
                        if (index != 0) {
                            this.midlet.resumeSound(6);
                        }
                        // A car reaching 100 gets an 800 ms kind-5 timer and a 400 ms kind-4
                        // timer. It becomes ready once both have ended, as tickTimers decides.
                        spawnTimer(index, entity.position, 5);
                        spawnTimer(index, entity.position, 4);
                        entity.dirty = true;
                    } else {
                        if ((index == 0 && speedValue >= 2) || !this.midlet.soundPaused) {
                        }
                        spawnTimer(index, entity.position, 4);
                    }
                }
            } else {
                // On foot, height plays the part of damage. Reaching 100 marks the entity both
                // wrecked and ready straight away, with no timers.
                entity.height += amount;
                entity.height = Math.min(entity.height, 100);
                if (!entity.ready && !entity.dirty && entity.height >= 100) {
                    entity.dirty = true;
                    entity.ready = true;
                }
            }
        }
    }

    /**
     * Passes the scroll origin to followCamera in 10-bit fixed point. The corrected point comes
     * back in tmpVec and is converted back to whole units before centering.
     */
    public void updateCamera(int unused) {
        int[] tmpVec = this.tmpVec;
        VectorMath.set(tmpVec, this.tileWorld.scrollX << 10, this.tileWorld.scrollY << 10);
        Painter.followCamera(this.physics[0], this.entities[0].position, tmpVec, this.tileWorld.viewWidth, this.tileWorld.viewHeight);
        this.tileWorld.centerOn(tmpVec[0] >> 10, tmpVec[1] >> 10);
    }

    /**
     * Unless sound is paused, plays a sound with a 15 in 100 chance. Type 1 uses sound timeLimit +
     * 8; every other type uses sound 4.
     */
    public void maybeShowHint(int kind) {
        if (!this.midlet.soundPaused && randomInt(100) < 15) {
            if (kind == 1) {
                this.midlet.resumeSound(this.mission.timeLimit + 8);
            } else {
                this.midlet.resumeSound(4);
            }
        }
    }

    /**
     * The argument is not read. The sound id is the mission's timeLimit + 1.
     */
    public void showObjectiveMessage(int index) {
        this.midlet.resumeSound(this.mission.timeLimit + 1);
    }

    /**
     * Stops the canvas before handing the screen to the MIDlet's message screen 44, so the game
     * loop does not draw over the dialog.
     */
    public void showTextDialog(String text, boolean flag, String title) {
        this.view.stop();
        this.midlet.showMessageWithFlags(44, text, flag, title);
    }

    public void showChoiceDialog(String[] options, boolean flag, String title) {
        this.view.stop();
        this.midlet.showList(43, options, flag, title);
    }

    /**
     * Called once per frame. It clamps the frame time, runs any pending state entry, and then does
     * the work of the current state.
     */
    public void tick() {
        // Frame time is held between 100 and 250 ms: a 40 ms frame counts as 100, and a 400 ms
        // stall as 250.
        this.frameTime = Math.max(this.frameTime, 100L);
        this.frameTime = Math.min(this.frameTime, 250L);
        int elapsed = (int) this.frameTime;
        this.elapsedAccum += elapsed;
        // State 8 runs its entry step on every tick, not only when it is first entered.
        if (this.stateChanged || this.state == 8) {
            this.stateChanged = false;
            applyStateEnter();
        }
        switch (this.state) {
            // State 1 only forwards to state 5 on the next tick.
            case 1:
                setState(5);
                break;
            // Input is consumed once per frame: flags and inputY are cleared after the frame is
            // simulated, and inputX is left as it is.
            case 3:
                updateWorld(elapsed);
                this.inputFlags = 0;
                this.inputY = 0;
                ((Canvas) this.view).repaint();
                break;
            case 4:
                this.inputFlags = 0;
                this.inputY = 0;
                break;
        }
    }

    /**
     * Leaves the game. Entities are released and the view reset, then choice 1 goes to screen 1,
     * and any other choice goes to screen 29 or 30 depending on whether totalScore is a high
     * score.
     */
    public void selectMenuItem(int menuChoice) {
        clearEntityState();
        this.menuChoice = menuChoice;
        this.view.reset();
        switch (this.menuChoice) {
            case 1:
                this.midlet.showScreen(1);
                break;
            default:
                if (this.midlet.isHighScore(this.totalScore)) {
                    this.midlet.showScreen(29);
                    break;
                } else {
                    this.midlet.showScreen(30);
                    break;
                }
        }
    }

    /**
     * Handles the answer to the current dialog. It returns 24, 25 or 1 as a code for the caller,
     * or -1 when the game's own state flow goes on.
     */
    public int handleStateInput(int key) {
        int result = -1;
        switch (this.state) {
            case 5:
                setState(6);
                break;
            case 6:
                setState(3);
                GameMIDletDRV.sound.stop();
                result = 24;
                break;
            case 7:
                setState(3);
                result = 25;
                break;
            case 8:
                GameMIDletDRV.sound.stop();
                if (advanceObjective() != -1) {
                    result = 24;
                    break;
                }
                break;
            case 10:
                setState(12);
                break;
            case 11:
                setState(13);
                break;
            case 13:
                selectMenuItem(1);
                result = 1;
                break;
            case 14:
            case 15:
                // For the Yes/No prompts, key 0 (Yes) enters state 2, which loads the mission
                // again; key 1 (No) goes back to the menu.
                switch (key) {
                    case 0:
                        setState(2);
                        break;
                    case 1:
                        selectMenuItem(1);
                        result = 1;
                        break;
                }
                break;
            case 16:
                // In the numbered run, missions 0 to 9 ask about the next mission. After the
                // tenth, option flag 5 is set and saved with the progress, and the victory text
                // (state 17) is shown.
                if (this.missionMode == 0) {
                    if (this.missionNumber < 10) {
                        setState(14);
                        break;
                    } else {
                        this.midlet.optionFlags[5] = true;
                        this.midlet.saveOptions();
                        saveProgress();
                        setState(17);
                        break;
                    }
                } else {
                    setState(20);
                    break;
                }
            case 17:
                setState(20);
                break;
            case 21:
            case 22:
                setState(16);
                break;
        }
        // When no code is returned, the entry step of the new state runs at once, so its dialog
        // appears without waiting for the next tick.
        if (result == -1) {
            applyStateEnter();
        }
        return result;
    }

    /**
     * Asking for a state that is already pending does nothing. prevState remembers the state being
     * left so applyStateEnter can tell a fresh entry.
     */
    public void setState(int next) {
        if (this.stateChanged && next == this.state) {
            return;
        }
        this.prevState = this.state;
        this.state = next;
        this.stateChanged = true;
    }

    /**
     * Runs the entry step of the current state. changed is true only when the state differs from
     * the one left, so most dialogs are not shown again on a repeated entry.
     */
    public void applyStateEnter() {
        boolean changed = this.state != this.prevState;
        switch (this.state) {
            // Loading is shown, the mission is built, and its title and sound are given.
            // setState(5) then queues the title state for the next tick.
            case 2: {
                showTextDialog("Loading", true, null);
                startMission();
                showTextDialog(LevelData.getTitle(this.mission), false, null);
                showObjectiveMessage(this.mission.timeLimit);
                setState(5);
                break;
            }
            case 3:
                this.inputFlags = 0;
                this.inputX = 0;
                this.inputY = 0;
                break;
            case 5:
                if (changed) {
                    showTextDialog(LevelData.getTitle(this.mission), false, null);
                }
                showObjectiveMessage(this.mission.timeLimit);
                break;
            case 6:
            case 7:
                if (changed) {
                    showTextDialog(LevelData.getSubtitle(this.mission), false, null);
                    break;
                }
                break;
            // State 8 shows the current objective's label. handleStateInput then advances the
            // objective when the player answers.
            case 8:
                if (changed) {
                    showTextDialog(LevelData.getLabel(this.mission, this.objectiveIndex), false, null);
                }
                showObjectiveMessage(this.mission.timeLimit);
                break;
            case 10:
                if (changed) {
                    showTextDialog(LevelData.getDescription(this.mission), false, null);
                    break;
                }
                break;
            case 11:
                if (changed) {
                    showTextDialog(LevelData.getHint(this.mission), false, null);
                    break;
                }
                break;
            // Scores the finished mission. The numbered run then goes to stats after the tenth
            // mission, or saves and reports success (21) or failure (22). Any other mode goes to
            // stats.
            case 12:
                finishMission();
                clearEntityState();
                if (this.missionMode == 0) {
                    this.missionNumber++;
                    if (this.missionNumber >= 10) {
                        setState(16);
                    } else if (this.midlet.saveGameState()) {
                        setState(21);
                    } else {
                        setState(22);
                    }
                } else {
                    setState(16);
                }
                // The follow-on state is entered at once by this recursive call rather than on the
                // next tick.
                applyStateEnter();
                break;
            // After a failed mission, the entities are released and the replay prompt (state 15)
            // opens straight away.
            case 13:
                clearEntityState();
                setState(15);
                applyStateEnter();
                break;
            case 14:
                if (changed) {
                    showChoiceDialog(new String[]{"Yes", "No"}, true, "Next Mission?");
                    break;
                }
                break;
            case 15:
                if (changed) {
                    showChoiceDialog(new String[]{"Yes", "No"}, true, "Replay Mission?");
                    break;
                }
                break;
            case 16:
                if (changed) {
                    showTextDialog(buildMissionStats(), true, null);
                    break;
                }
                break;
            case 17:
                if (changed) {
                    showTextDialog(buildMissionTip(), true, "Victory!");
                    break;
                }
                break;
            // The numbered run returns through the high-score check; any other mode goes straight
            // to screen 1.
            case 20:
                if (this.missionMode == 0) {
                    selectMenuItem(0);
                    break;
                } else {
                    selectMenuItem(1);
                    break;
                }
            case 21:
                if (changed) {
                    showTextDialog("Your game was saved successfully", true, "Game Saved");
                    break;
                }
                break;
            case 22:
                if (changed) {
                    showTextDialog("There was an error saving your game. You may continue, but your saved game will not be preserved when you exit the application. Please delete some files from your phone to free up memory.", true, "Save Error");
                    break;
                }
                break;
        }
    }

    /**
     * Picks one of seven cheat texts with randomInt(7), so GameTables.cheatDescriptions needs at
     * least seven entries.
     */
    public String buildMissionTip() {
        String text = new StringBuffer().append("Speed Demon and Fugitive missions are now available in Driving Games!|Enter the following cheat codes into your console version of DRIV3R to unlock hidden features.\n\n").append(GameTables.cheatDescriptions[randomInt(7)]).append("\n").toString();
        return new StringBuffer().append(text).append("\nEach time you beat DRIV3R Mobile, different codes will be revealed.\n").toString();
    }

    /**
     * Builds the stats text. missionTime is in milliseconds and gameTime in seconds, and both are
     * shown as minutes:seconds with a two-digit seconds field.
     */
    public String buildMissionStats() {
        String text = "**Mission Stats**\n\n";
        if (this.missionMode == 0) {
            text = new StringBuffer().append(text).append("Mission #: ").append(this.missionNumber).append("\n").toString();
        }
        // A mission time of 125400 ms gives 125 seconds, shown as "2:05".
        int seconds = (this.missionTime / 1000) % 60;
        String timeLine = new StringBuffer().append(text).append("Time:  ").append((this.missionTime / 1000) / 60).append(":").append(seconds < 10 ? "0" : "").append(seconds).append("\n").toString();
        String damageLine = new StringBuffer().append(timeLine).append("Damage:  ").append(this.entities[0].damage).append("\n\n").toString();
        String scoreHeader = new StringBuffer().append(damageLine).append("**Mission Score**\n").toString();
        String baseLine = new StringBuffer().append(scoreHeader).append("Base Score:  ").append(this.baseScore).append("\n").toString();
        if (this.timeBonus >= 0) {
            baseLine = new StringBuffer().append(baseLine).append("Time Bonus:  ").append(this.timeBonus).append("\n").toString();
        }
        String bonusLine = new StringBuffer().append(baseLine).append("Damage Bonus:  ").append(this.damageBonus).append("\n").toString();
        String totalLine = new StringBuffer().append(bonusLine).append("Total:  ").append(this.missionTotal).append("\n\n").toString();
        if (this.missionMode == 0) {
            String summaryHeader = new StringBuffer().append(totalLine).append("**Game Summary**\n").toString();
            String scoreLine = new StringBuffer().append(summaryHeader).append("Score:  ").append(this.totalScore).append("\n").toString();
            int gameSeconds = this.gameTime % 60;
            totalLine = new StringBuffer().append(scoreLine).append("Time:  ").append(this.gameTime / 60).append(":").append(gameSeconds < 10 ? "0" : "").append(gameSeconds).append("\n").toString();
        }
        return totalLine;
    }

    /**
     * Creates any missing entity and the matching sprite in view.sprites, so view must already be
     * set. Slot 1 always gets group 9.
     */
    public void ensureEntities() {
        for (int i = 0; i < 8; i++) {
            if (this.entities[i] == null) {
                this.entities[i] = new Entity();
            }
            Entity entity = this.entities[i];
            if (this.view.sprites[i] == null) {
                this.view.sprites[i] = new Sprite();
            }
        }
        this.entities[1].groupId = 9;
    }

    /**
     * Takes the sprite group from the entity's vehicle type and restarts its animation frame.
     */
    public void initEntity(int index) {
        Entity entity = this.entities[index];
        entity.groupId = Painter.spriteGroups[entity.vehicleType];
        entity.count = entityStateCount(entity.vehicleType);
        entity.cooldown = 0;
    }

    public int entityStateCount(int type) {
        if (type == 3) {
            return 4;
        }
        return 4;
    }

    /**
     * Places each entity's sprite on screen. Inactive or unlocked entities are hidden, and the
     * rest get an image and frame chosen by type and cooldown.
     */
    public void refreshHud() {
        int useStep = 0;
        int frameH = -1;
        int frameW = -1;
        int length = this.entities.length;
        for (int index = 0; index < length; index++) {
            Entity entity = this.entities[index];
            // The screen position is the entity's map position minus the scroll origin, shifted by
            // the canvas clip offset.
            int screenX = (GameCanvas.clipX + entity.tileColumn) - this.tileWorld.scrollX;
            int screenY = (GameCanvas.clipY + entity.tileRow) - this.tileWorld.scrollY;
            Sprite sprite = this.view.sprites[index];
            sprite.entity = entity;
            if (entity == null || !entity.isActive() || !entity.isLocked()) {
                sprite.setVisible(false);
            } else {
                int group = entity.groupId;
                int count = entity.count;
                int frameCol = 0;
                int frameRow = 0;
                // Slot 1 always uses frame 0, and its image is its group with no column offset.
                if (index != 1) {
                    if (entity.vehicleType == 3) {
                        // On foot, cooldown 11 picks column 2 (the image group + 2) and row 3.
                        frameCol = entity.cooldown / 4;
                        frameRow = entity.cooldown % 4;
                    } else {
                        // Cars use half the cooldown: cooldown 13 gives 6, which is column 1 and
                        // row 2.
                        frameCol = (entity.cooldown / 2) / 4;
                        frameRow = (entity.cooldown / 2) % 4;
                    }
                }
                sprite.setFrame(frameRow);
                Image image = GameMIDletDRV.resources.getCachedImage(index == 1 ? group : group + frameCol, useStep != 0 ? entity.stepIndex : 0);
                sprite.setImage(image, count);
                // The origin is taken from the first visible sprite only: half a frame's width
                // (image width over twice the count) and half the image height. A 128-pixel-wide
                // image with count 4 gives an x origin of 16.
                if (frameW == -1) {
                    frameW = image.getWidth() / (count << 1);
                }
                if (frameH == -1) {
                    frameH = image.getHeight() >> 1;
                }
                sprite.setVisible(true);
                sprite.setPosition(screenX, screenY);
                sprite.loopCount = entity.slot;
                sprite.originX = frameW;
                sprite.originY = frameH;
            }
        }
    }

    public void resetMissionStats() {
        this.savedCount = 0;
        this.missionNumber = 0;
        this.totalScore = 0;
        this.gameTime = 0;
    }

    /**
     * Stores the save image as record 4 of the "s.dat" record store.
     */
    public void saveProgress() {
        writeRecord("s.dat", 4, buildSaveData(true));
    }

    /**
     * Writes a 4-byte header int (41 or 42 depending on z), then savedCount, missionNumber,
     * totalScore and gameTime: 20 bytes in all.
     */
    public byte[] buildSaveData(boolean z) {
        try {
            this.byteOut = new ByteArrayOutputStream();
            this.dataOut = new DataOutputStream(this.byteOut);
            if (z) {
                this.dataOut.writeInt(41);
            } else {
                this.dataOut.writeInt(42);
            }
            this.dataOut.writeInt(this.savedCount);
            this.dataOut.writeInt(this.missionNumber);
            this.dataOut.writeInt(this.totalScore);
            this.dataOut.writeInt(this.gameTime);
        } catch (IOException ex) {
        }
        return this.byteOut.toByteArray();
    }

    /**
     * Accepts only data whose header int is 42. With z false the header is only checked, and the
     * fields are left unchanged.
     */
    public boolean readSaveData(DataInputStream stream, boolean z) {
        boolean ok = false;
        try {
            if (stream.readInt() == 42) {
                if (z) {
                    this.savedCount = stream.readInt();
                    this.missionNumber = stream.readInt();
                    this.totalScore = stream.readInt();
                    this.gameTime = stream.readInt();
                }
                ok = true;
            }
        } catch (IOException ex) {
        }
        return ok;
    }

    /**
     * Loads the level's contiguous run of tile images, sizes the tile world to the view minus the
     * height of HUD image 3, then loads and installs the level data. hudImages must already be
     * loaded, which startMission does first.
     */
    public void loadLevel(int level) {
        int first = Painter.tileImageStart[level];
        int count = Painter.tileImageCount[level];
        Image[] images = new Image[count];
        int index = 0;
        while (index < count) {
            images[index] = GameMIDletDRV.resources.getImage(first);
            index++;
            first++;
        }
        int viewW = GameCanvas.viewWidth;
        int y = GameCanvas.viewHeight - this.hudImages[3].getHeight();
        // The existing TileWorld is re-initialised instead of replaced.
        if (this.tileWorld != null) {
            this.tileWorld.init(this.view, GameCanvas.clipX, GameCanvas.clipY, viewW, y);
        } else {
            this.tileWorld = new TileWorld(this.view, GameCanvas.clipX, GameCanvas.clipY, viewW, y);
        }
        loadLevelData(Painter.levelResources[level]);
        // Every layer gets the same tile images, the first two level scales and the shared special
        // data.
        for (int layer = 0; layer < levelLayers; layer++) {
            this.tileWorld.setLayer(layer, images, levelScaleA, levelScaleB, layerData[layer], specialData, layerMeta, layerExtra);
        }
    }

    /**
     * Builds a mission from scratch: it loads data if needed, resets the physics bodies, lays out
     * the HUD, sets the objective, clock and warnings, and places the player and the marker.
     */
    public boolean startMission() {
        int missionIndex;
        clearEntityState();
        resetCounters(false);
        int missionBase = 47;
        // The numbered run uses missionNumber (0 to 9) as the mission index; any other mode uses
        // 10 + storyIndex.
        if (this.missionMode == 0) {
            missionIndex = this.missionNumber;
        } else {
            missionIndex = 10 + this.storyIndex;
        }
        if (this.mission == null) {
            this.mission = new LevelData();
        }
        // Mission data is read only when the index differs from the last one loaded, so replaying
        // a mission reuses it.
        if (this.lastMissionIndex != missionIndex) {
            this.lastMissionIndex = missionIndex;
            LevelData.load(missionBase, missionIndex, this.mission);
        }
        for (int i = 0; i < 7; i++) {
            this.hudImages[i] = GameMIDletDRV.resources.getImage(resourceIds[i]);
        }
        // timeLimit selects the level. Tiles reload only when it changes, and levelChanged tells
        // missionLinks whether they did.
        if (this.lastLevel != this.mission.timeLimit) {
            this.lastLevel = this.mission.timeLimit;
            this.levelChanged = true;
            loadLevel(this.mission.timeLimit);
        } else {
            this.levelChanged = false;
        }
        // Physics bodies are created on the first mission and reset afterwards. Either way they
        // take the current option flags 1 to 4.
        for (int i = 0; i < 8; i++) {
            if (this.physics[i] == null) {
                this.physics[i] = new Painter();
            } else {
                Painter.reset(this.physics[i]);
            }
            Painter.setOptions(this.physics[i], this.midlet.optionFlags[1], this.midlet.optionFlags[4], this.midlet.optionFlags[3], this.midlet.optionFlags[2]);
        }
        // The HUD sits along the bottom of the view, left to right: barMiddle, then barSpeed, then
        // barLeft, with barRight drawn 9 pixels right of and 5 down from barLeft.
        int clipX = GameCanvas.clipX;
        int hudY = (GameCanvas.clipY + GameCanvas.viewHeight) - this.hudImages[2].getHeight();
        this.barMiddle.setImage(this.hudImages[2], damageHits[2]);
        this.barMiddle.setPosition(clipX, hudY);
        this.barMiddle.setVisible(true);
        int x2 = clipX + this.barMiddle.getFrameWidth();
        this.barSpeed.setImage(this.hudImages[3], damageHits[3]);
        this.barSpeed.setPosition(x2, hudY);
        this.barSpeed.setVisible(true);
        this.hudPos[0][0] = GameCanvas.clipX;
        this.hudPos[0][1] = this.barSpeed.getY() + 9;
        this.hudPos[1][0] = 0;
        this.hudPos[1][1] = 7;
        int x3 = x2 + this.barSpeed.getFrameWidth();
        int y3 = (GameCanvas.clipY + GameCanvas.viewHeight) - this.hudImages[0].getHeight();
        this.barLeft.setImage(this.hudImages[0], damageHits[0]);
        this.barLeft.setPosition(x3, y3);
        this.barLeft.setVisible(true);
        int x4 = x3 + 9;
        int y4 = y3 + 5;
        this.barRight.setImage(this.hudImages[1], damageHits[1]);
        this.barRight.setPosition(x4, y4);
        this.barRight.setVisible(true);
        this.barLeft.getFrameWidth();
        int unusedY = (GameCanvas.clipY + GameCanvas.viewHeight) - this.hudImages[2].getHeight();
        // The camera starts on the last objective row when there are any. Without rows it starts
        // on the mission's spawn coordinates.
        this.objectiveCount = LevelData.getEntryCount(this.mission);
        this.objectiveIndex = 0;
        if (this.objectiveCount > 0) {
            this.objectiveData = LevelData.getRowValues(this.mission, (short) 0);
            int[] is = LevelData.getRowValues(this.mission, (short) (this.objectiveCount - 1));
            this.tileWorld.centerOn(is[0], is[1]);
        } else {
            this.objectiveData = null;
            this.tileWorld.centerOn(this.mission.spawnScaled, this.mission.fallScaled);
        }
        // A limit of 90 seconds gives 90000 ms. A negative lifeCount gives a negative clock, which
        // updateObjectives then ignores.
        this.timeLeft = this.mission.lifeCount * 1000;
        this.missionDone = false;
        // Level 0 sets playerWins, levels 1 and 2 clear it, and any other level keeps the previous
        // value.
        switch (this.mission.timeLimit) {
            case 0:
                this.playerWins = true;
                break;
            case 1:
            case 2:
                this.playerWins = false;
                break;
        }
        this.driverAlive = false;
        this.bonusTaken = false;
        this.objectiveProgress = 0;
        // In startX 3, objectiveProgress counts each target that the mission defines, from zero to
        // two.
        if (this.mission.startX == 3) {
            if (this.mission.checkpointCount >= 0) {
                this.objectiveProgress++;
            }
            if (this.mission.bonusCount >= 0) {
                this.objectiveProgress++;
            }
        }
        // Every effect timer and its owner count are cleared so no effect carries over from the
        // last mission.
        for (int i = 0; i < 8; i++) {
            this.activeTimers[i] = false;
            this.timerAge[i] = 0;
            this.timerKind[i] = 0;
            this.timerOwner[i] = 0;
            int[] pos = this.timerPos[i];
            this.timerPos[i][1] = 0;
            pos[0] = 0;
            clearVec3(this.timerData[i]);
        }
        this.firstWarning = false;
        this.secondWarning = false;
        this.thirdWarning = false;
        this.messagePending = false;
        clearVec3(this.messageTimer);
        this.messageText = GameTables.warningTexts[0];
        this.missionTotal = 0;
        this.baseScore = 0;
        this.timeBonus = 0;
        this.damageBonus = 0;
        // Entities must exist before they are reset below; this needs view to be set.
        ensureEntities();
        for (int i = 0; i < 8; i++) {
            this.entities[i].reset();
        }
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                this.collided[i][j] = false;
            }
        }
        Entity player = this.entities[0];
        player.vehicleType = this.mission.startY;
        Painter.setType(this.physics[0], this.mission.startY);
        player.damage = 0;
        player.width = 0;
        player.height = 0;
        player.dirty = false;
        player.ready = false;
        player.reset();
        player.setPriority(0);
        player.setLocked(true);
        player.setActive(true);
        player.setTarget(0, Painter.radiusFor(player.vehicleType), null, 0);
        player.setBounds(levelScaleC, levelScaleD);
        // Mission coordinates are whole units and are shifted into 10-bit fixed point for the
        // entity position.
        player.setPosition(this.mission.speedScaled << 10, this.mission.turnScaled << 10);
        initEntity(0);
        // Missions with a minimum speed start above it. With trafficCount 40 and no maximum, the
        // cap is 100 and the start speed is 40 + 19 = 59, set on the body as 590.
        if (this.mission.trafficCount >= 0) {
            int cap = this.mission.targetX >= 0 ? this.mission.targetX : 100;
            int startSpeed = this.mission.trafficCount + ((204 * cap) >> 10);
            Painter.setSpeed(this.physics[0], 10 * startSpeed);
        }
        // Every objective rule except startX 3 places the marker for the first objective row.
        if (this.mission.startX != 3) {
            startSecondaryEntity();
        }
        this.missionLinks.reset(this.levelChanged);
        return true;
    }

    /**
     * Unlocks and deactivates every existing entity, so physics, collisions and drawing all skip
     * them.
     */
    public void clearEntityState() {
        for (int i = 0; i < 8; i++) {
            if (this.entities[i] != null) {
                this.entities[i].setLocked(false);
                this.entities[i].setActive(false);
            }
        }
    }

    /**
     * Checks the message timer, time limit, damage limit, speed limits and target rules once per
     * frame. Any failure sets missionDone and queues state 11, while the startX 3 success case
     * queues state 10.
     */
    public void updateObjectives(int elapsed) {
        if (this.messagePending && stepVecTimer(this.messageTimer, elapsed)) {
            this.messagePending = false;
        }
        if (this.mission.lifeCount >= 0) {
            this.timeLeft -= elapsed;
            // The last warning is queued at a quarter of the time limit: 90 seconds gives (256 *
            // 90) >> 10 = 22, so it fires at 22000 ms left.
            if (!this.thirdWarning && this.timeLeft <= 1000 * ((256 * this.mission.lifeCount) >> 10)) {
                queueObjectiveText(2);
                this.thirdWarning = true;
            }
            if (this.timeLeft <= 0) {
                this.timeLeft = 0;
                this.missionDone = true;
            }
        }
        if (this.mission.rewardScore >= 0) {
            // A damage limit of 80 gives warnings at damage 20 and at damage 60, and the mission
            // ends at 80.
            if (!this.firstWarning && this.entities[0].damage >= ((256 * this.mission.rewardScore) >> 10)) {
                queueObjectiveText(0);
                this.firstWarning = true;
            }
            if (!this.secondWarning && this.entities[0].damage >= ((768 * this.mission.rewardScore) >> 10)) {
                queueObjectiveText(1);
                this.secondWarning = true;
            }
            if (this.entities[0].damage >= this.mission.rewardScore || this.entities[0].ready) {
                this.missionDone = true;
            }
        } else if (this.entities[0].ready) {
            this.missionDone = true;
        }
        if (this.mission.trafficCount >= 0 || this.mission.targetX >= 0) {
            // Body speed is scaled by 100/1024, so a body speed of 2048 reads as 200.
            int speed = Math.abs(Painter.getSpeed(this.physics[0]) * 100) >> 10;
            if (this.mission.trafficCount >= 0) {
                int cap = this.mission.targetX >= 0 ? this.mission.targetX : 100;
                // With trafficCount 40 and targetX 150, the low-speed warning shows at 69 or below
                // and the mission ends at 40 or below. The warning is queued again each frame, so
                // it stays up while the speed stays low.
                if (speed <= this.mission.trafficCount + ((204 * cap) >> 10)) {
                    queueObjectiveText(4);
                }
                if (speed <= this.mission.trafficCount) {
                    this.missionDone = true;
                }
            }
            if (this.mission.targetX >= 0) {
                // The high-speed warning shows at about 80 per cent of targetX: 150 gives 119, and
                // the mission ends at 150.
                if (speed >= ((819 * this.mission.targetX) >> 10)) {
                    queueObjectiveText(3);
                }
                if (speed >= this.mission.targetX) {
                    this.missionDone = true;
                }
            }
        }
        // startX 1 and 4 end the mission when a target is finished. startX 3 moves to state 10
        // once every target the mission defines is finished.
        switch (this.mission.startX) {
            case 1:
                if (this.driverAlive || this.bonusTaken) {
                    this.missionDone = true;
                    break;
                }
                break;
            case 3:
                if ((this.mission.checkpointCount < 0 || this.driverAlive) && (this.mission.bonusCount < 0 || this.bonusTaken)) {
                    setState(10);
                    break;
                }
                break;
            case 4:
                if (this.driverAlive) {
                    this.missionDone = true;
                    break;
                }
                break;
        }
        if (this.missionDone) {
            setState(11);
        }
    }

    /**
     * Indexes below 12 pick a warning text and show it for 2000 ms. Index 12 or above clears any
     * message on screen.
     */
    public void queueObjectiveText(int index) {
        if (index < 12) {
            this.messageText = GameTables.warningTexts[index];
            setVecZero(this.messageTimer, 2000);
            this.messagePending = true;
            return;
        }
        this.messagePending = false;
    }

    /**
     * Mission 2 with 34500 ms left, a damage limit of 80 and damage 30 scores a base of 1100, a
     * time bonus of 340 and a damage bonus of 5000, for 6440. Only whole seconds are added to
     * gameTime.
     */
    public void finishMission() {
        this.baseScore = 1000 + (50 * this.missionNumber);
        if (this.mission.lifeCount >= 0) {
            this.timeBonus = (this.timeLeft / 1000) * 10;
        } else {
            this.timeBonus = -1;
        }
        if (this.mission.rewardScore >= 0) {
            this.damageBonus = (this.mission.rewardScore - this.entities[0].damage) * 100;
        } else {
            this.damageBonus = (100 - this.entities[0].damage) * 100;
        }
        this.damageBonus = Math.max(0, this.damageBonus);
        this.missionTotal = this.baseScore + this.damageBonus;
        if (this.timeBonus >= 0) {
            this.missionTotal += this.timeBonus;
        }
        this.totalScore += this.missionTotal;
        this.gameTime += this.missionTime / 1000;
    }

    /**
     * Moves the marker (slot 1) to the current objective row. It is always locked, so it can be
     * touched, but it is visible only in startX 0 and 2.
     */
    public void startSecondaryEntity() {
        this.objectiveData = LevelData.getRowValues(this.mission, (short) this.objectiveIndex);
        Entity entity = this.entities[1];
        entity.reset();
        entity.setPriority(1);
        entity.setLocked(true);
        if (this.mission.startX == 0 || this.mission.startX == 2) {
            entity.setActive(true);
        } else {
            entity.setActive(false);
        }
        entity.setPosition(this.objectiveData[0] << 10, this.objectiveData[1] << 10);
        // 17408 is 17 in 10-bit fixed point.
        entity.setTarget(0, 17408, null, 0);
    }

    /**
     * Applies the finished row's time and repair bonuses, then moves to the next row. It returns 1
     * while rows remain; after the last row, or when there are none, it queues state 10 and
     * returns -1.
     */
    public int advanceObjective() {
        if (this.objectiveCount > 0 && this.objectiveData != null) {
            if (this.objectiveData[2] >= 0) {
                this.timeLeft += this.objectiveData[2] * 1000;
            }
            if (this.objectiveData[3] >= 0) {
                // Repair never takes damage below zero: damage 20 with a repair of 35 gives 0.
                this.entities[0].damage -= this.objectiveData[3];
                this.entities[0].damage = Math.max(0, this.entities[0].damage);
            }
            this.objectiveIndex++;
            if (this.objectiveIndex < this.objectiveCount) {
                this.midlet.resumeSound(7);
                startSecondaryEntity();
                if (this.state != 3) {
                    setState(3);
                }
                return 1;
            }
            setState(10);
            return -1;
        }
        setState(10);
        return -1;
    }

    /**
     * Points the HUD arrow at the current goal. It also picks the car or on-foot icon, and sizes
     * the damage bar from damage or, on foot, from height.
     */
    public void updateHudPositions() {
        int[] target = null;
        int[] tmpVec = this.tmpVec;
        switch (this.mission.startX) {
            case 0:
            case 2:
                target = this.entities[1].position;
                break;
            case 1:
            case 4:
                target = this.entities[this.missionLinks.targetEntity(0)].position;
                break;
            case 3:
                if (!this.driverAlive) {
                    target = this.entities[this.missionLinks.targetEntity(0)].position;
                    break;
                } else if (!this.bonusTaken) {
                    target = this.entities[this.missionLinks.targetEntity(1)].position;
                    break;
                }
                break;
        }
        VectorMath.subtract(tmpVec, target, this.entities[0].position);
        // Scale down large distances so the heading calculation stays in range
        if (Math.abs(tmpVec[0]) > 512000 || Math.abs(tmpVec[1]) > 512000) {
            tmpVec[0] = tmpVec[0] >> 10;
            tmpVec[1] = tmpVec[1] >> 10;
        }
        // Adding 22 and dividing by 45 rounds to the nearest 45-unit step, and the arrow frame is
        // that step plus 2, wrapped to 0..7. An angle of 100 gives step 2 and frame 4; an angle of
        // 350 gives step 8 and frame 2.
        int heading = (VectorMath.angleOf(tmpVec) + 22) / 45;
        int heading2 = heading + 2;
        if (heading2 >= 8) {
            heading2 -= 8;
        }
        if (heading2 != this.barRight.getFrame()) {
            this.barRight.setFrame(heading2);
        }
        int frame = this.entities[0].vehicleType == 3 ? 1 : 0;
        if (frame != this.barMiddle.getFrame()) {
            this.barMiddle.setFrame(frame);
        }
        // The bar width is damage * 471 / 1024, so 100 gives 45 and 50 gives 22. The fill x is
        // barSpeed's x + 46 minus the width, so it grows leftwards.
        if (this.entities[0].vehicleType != 3) {
            this.hudPos[1][0] = (471 * this.entities[0].damage) >> 10;
        } else {
            this.hudPos[1][0] = (471 * this.entities[0].height) >> 10;
        }
        this.hudPos[0][0] = this.barSpeed.getX() + 0 + 46 - this.hudPos[1][0];
    }

    /**
     * Claims the first free slot for a repeating 400 ms timer of the given kind at pos, and counts
     * it in the owner's width.
     */
    public void spawnTimer(int owner, int[] pos, int kind) {
        int found = 0;
        int slot = 0;
        while (true) {
            if (slot >= 8) {
                break;
            } else if (this.activeTimers[slot]) {
                slot++;
            } else {
                this.activeTimers[slot] = true;
                setVecUniform(this.timerData[slot], 400);
                this.timerKind[slot] = kind;
                this.timerPos[slot][0] = pos[0];
                this.timerPos[slot][1] = pos[1];
                this.timerAge[slot] = 0;
                this.timerOwner[slot] = owner;
                if (owner >= 0 && owner < 8) {
                    this.entities[owner].width++;
                }
                found = 1;
                break;
            }
        }
        // When all eight slots are busy and the owner has no live timer, the owner is marked ready
        // at once, so its wreck still completes without the effect.
        if (found == 0 && owner >= 0 && owner < 8 && this.entities[owner].width == 0) {
            this.entities[owner].ready = true;
        }
    }

    /**
     * Each expiry ages a timer by one. Once its age reaches the kind's entry in damageHits, the
     * slot is freed and the owner's timer count drops.
     */
    public void tickTimers(int elapsed) {
        for (int i = 0; i < 8; i++) {
            if (this.activeTimers[i] && stepVecTimer(this.timerData[i], elapsed)) {
                this.timerAge[i] = this.timerAge[i] + 1;
                if (this.timerAge[i] >= damageHits[this.timerKind[i]]) {
                    this.activeTimers[i] = false;
                    if (this.timerOwner[i] >= 0 && this.timerOwner[i] < 8) {
                        this.entities[this.timerOwner[i]].width--;
                        // A wrecked owner whose last timer has ended becomes ready and is taken
                        // out of play: unlocked and inactive.
                        if (this.entities[this.timerOwner[i]].dirty && this.entities[this.timerOwner[i]].width <= 0) {
                            this.entities[this.timerOwner[i]].ready = true;
                            this.entities[this.timerOwner[i]].setLocked(false);
                            this.entities[this.timerOwner[i]].setActive(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Gets the player out of a car. This works only when the mission's goalX is 1, the player is
     * intact and slow, and the side spot is free. The old car is left behind as a burning wreck in
     * slot 2, and the player becomes on-foot type 3.
     */
    public void handleSpecialMove() {
        int[] tmpVec = this.tmpVec;
        int[] tmpVecA = this.tmpVecA;
        int[] tmpVecB = this.tmpVecB;
        Entity player = this.entities[0];
        if (this.mission.goalX == 1) {
            if (!player.dirty && !player.ready) {
                // The body's speed magnitude must be at most 307; faster players get text 9
                // instead.
                if (Math.abs(Painter.getSpeed(this.physics[0])) <= 307) {
                    tmpVec[0] = player.position[0];
                    tmpVec[1] = player.position[1];
                    VectorMath.fromAngle(tmpVecB, Painter.getHeading(this.physics[0]) >> 10);
                    // The heading vector is turned a quarter turn, to one side or the other
                    // depending on playerWins, to find the exit spot beside the car.
                    if (this.playerWins) {
                        VectorMath.set(tmpVecB, tmpVecB[1], -tmpVecB[0]);
                    } else {
                        VectorMath.set(tmpVecB, -tmpVecB[1], tmpVecB[0]);
                    }
                    // The exit distance is 1024 plus the player's target value plus half the
                    // on-foot body size. With a target of 6144 and a size of 4096, the spot is
                    // 9216 away.
                    VectorMath.scale(tmpVecB, tmpVecB, 1024 + player.target + (Painter.bodySizes[3] >> 1));
                    VectorMath.add(tmpVecA, player.position, tmpVecB);
                    player.setPosition(tmpVecA[0], tmpVecA[1]);
                    // The player is moved to the exit spot before canPlace, because canPlace tests
                    // the entity at its current position.
                    if (canPlace(0)) {
                        Entity partner = this.entities[2];
                        partner.vehicleType = this.entities[0].vehicleType;
                        partner.damage = 100;
                        partner.width = 0;
                        partner.dirty = true;
                        partner.ready = false;
                        partner.cooldown = 0;
                        partner.stepCount = 0;
                        partner.rank = 0;
                        partner.reset();
                        partner.setPriority(2);
                        partner.setLocked(true);
                        partner.setActive(true);
                        partner.setTarget(0, Painter.radiusFor(partner.vehicleType), null, 0);
                        partner.setBounds(levelScaleC, levelScaleD);
                        partner.setPosition(tmpVec[0], tmpVec[1]);
                        initEntity(2);
                        this.midlet.resumeSound(6);
                        spawnTimer(2, partner.position, 5);
                        spawnTimer(2, partner.position, 4);
                        Entity driver = this.entities[0];
                        driver.vehicleType = 3;
                        driver.damage = 0;
                        driver.setTarget(0, Painter.radiusFor(driver.vehicleType), null, 0);
                        Painter.setType(this.physics[0], driver.vehicleType);
                        initEntity(0);
                        queueObjectiveText(12);
                        return;
                    }
                    // A blocked exit puts the player back where the car stands and shows text 7.
                    player.setPosition(tmpVec[0], tmpVec[1]);
                    queueObjectiveText(7);
                    return;
                }
                queueObjectiveText(9);
                return;
            }
            return;
        }
        queueObjectiveText(8);
    }

    /**
     * Looks at the three traffic slots and the two mission targets to find a car to take. A slow,
     * intact traffic car close enough becomes the player's vehicle; a target gives only a message.
     */
    public void handleSpecialSelect() {
        int[] tmpVec = this.tmpVec;
        int next = 6;
        Entity player = this.entities[0];
        if (this.mission.goalX == 1) {
            for (int i = 0; i < 5; i++) {
                int index;
                if (i < 3) {
                    index = this.missionLinks.trafficEntity(i);
                } else {
                    index = this.missionLinks.targetEntity(i - 3);
                }
                // Only locked, intact candidates count. The message shown comes from the last one
                // examined, unless a car was taken first.
                if (this.entities[index].locked && !this.entities[index].dirty && !this.entities[index].ready) {
                    VectorMath.subtract(tmpVec, player.position, this.entities[index].position);
                    // The gap on each axis is the centre distance minus both entities' target
                    // values. It has to be 10240 (10 in fixed point) or less on both axes.
                    tmpVec[0] = (Math.abs(tmpVec[0]) - player.target) - this.entities[index].target;
                    tmpVec[1] = (Math.abs(tmpVec[1]) - player.target) - this.entities[index].target;
                    if (tmpVec[0] <= 10240 && tmpVec[1] <= 10240) {
                        if (Painter.getSpeed(this.physics[index]) <= 307) {
                            // A taken traffic car hands its type, damage and position to the
                            // player, and its slot is released in missionLinks.
                            if (i < 3) {
                                player.vehicleType = this.entities[index].vehicleType;
                                player.damage = this.entities[index].damage;
                                player.setPosition(this.entities[index].position[0], this.entities[index].position[1]);
                                player.setTarget(0, Painter.radiusFor(player.vehicleType), null, 0);
                                Painter.setType(this.physics[0], player.vehicleType);
                                initEntity(0);
                                this.entities[index].setActive(false);
                                this.entities[index].setLocked(false);
                                this.missionLinks.releaseSlot(i);
                                next = 12;
                                break;
                            }
                            next = 10;
                        } else {
                            next = 9;
                        }
                    } else {
                        next = 6;
                    }
                }
            }
        } else {
            next = 11;
        }
        queueObjectiveText(next);
    }

    /**
     * Returns true when the entity, at its current position, hits neither the map nor any locked
     * entity that is not finished. Results go into aiHit, so playerHit is left alone.
     */
    public boolean canPlace(int index) {
        int[] tmpVecC = this.tmpVecC;
        ContactState aiHit = this.aiHit;
        int[] hitTime = this.hitTime;
        Entity entity = this.entities[index];
        // A fixed probe motion of 512 on both axes is tested.
        tmpVecC[0] = 512;
        tmpVecC[1] = 512;
        hitTime[0] = 20;
        boolean hit = this.tileWorld.collideMap(entity, 0, tmpVecC, false, this.pathBuffer, hitTime, aiHit);
        if (!hit) {
            for (int i = 0; i < 8; i++) {
                if (i != index && this.entities[i].locked && !this.entities[i].ready) {
                    hit = TileWorld.collide(entity, this.entities[i], tmpVecC, false, aiHit);
                    if (hit) {
                        break;
                    }
                }
            }
        }
        return !hit;
    }

    /**
     * Action 2 sets up missionLinks for the new mission: the side, the targets' start points,
     * their modes by objective rule, and the traffic and other limits. Action 4 clears it.
     */
    public void configureCamera(int action, int unused) {
        int[] tmpVec = this.tmpVec;
        switch (action) {
            case 2:
                this.missionLinks.clear();
                this.missionLinks.setSide(this.playerWins ? 2 : 1);
                if (this.mission.checkpointCount >= 0) {
                    // Target start points are mission whole units shifted into fixed point.
                    tmpVec[0] = this.mission.spawnScaled << 10;
                    tmpVec[1] = this.mission.fallScaled << 10;
                    this.missionLinks.setTargetPosition(0, tmpVec);
                    switch (this.mission.startX) {
                        case 1:
                            this.missionLinks.setTargetMode(0, 6);
                            this.missionLinks.setTargetFlag(0, 1);
                            break;
                        case 2:
                            this.missionLinks.setTargetMode(0, 5);
                            this.missionLinks.setTargetFlag(0, 0);
                            break;
                        case 3:
                            this.missionLinks.setTargetMode(0, 7);
                            this.missionLinks.setTargetFlag(0, 0);
                            break;
                        case 4:
                            this.missionLinks.setTargetMode(0, 6);
                            this.missionLinks.setTargetFlag(0, 1);
                            break;
                    }
                }
                if (this.mission.bonusCount >= 0) {
                    tmpVec[0] = this.mission.bumpScaled << 10;
                    tmpVec[1] = this.mission.brakeScaled << 10;
                    this.missionLinks.setTargetPosition(1, tmpVec);
                    switch (this.mission.startX) {
                        case 2:
                            this.missionLinks.setTargetMode(1, 5);
                            this.missionLinks.setTargetFlag(1, 0);
                            break;
                        case 3:
                            this.missionLinks.setTargetMode(1, 7);
                            this.missionLinks.setTargetFlag(1, 0);
                            break;
                        case 4:
                            this.missionLinks.setTargetMode(1, 5);
                            this.missionLinks.setTargetFlag(1, this.missionLinks.targetEntity(0));
                            break;
                    }
                }
                // Traffic is capped at three cars, matching the three traffic slots that
                // handleSpecialSelect scans.
                this.missionLinks.setTrafficCount(this.mission.carCount < 3 ? this.mission.carCount : 3);
                this.missionLinks.setLimit(2, this.mission.pedestrianCount);
                this.missionLinks.setLimit(3, this.mission.crashLimit);
                this.missionLinks.setLimit(4, this.mission.ammoCount);
                return;
            case 4:
                this.missionLinks.clear();
                return;
            default:
                return;
        }
    }

    /**
     * Handles a mission target in slot index (sub 0 or 1). Action 2 spawns it, action 3 updates it
     * for one frame, and action 4 unlocks it. It returns false only when a spawn spot is blocked.
     */
    public boolean applyActionA(int action, int unused, boolean flag, int index, int sub) {
        boolean result = true;
        int[] tmpVec = this.tmpVec;
        Entity entity = this.entities[index];
        switch (action) {
            case 2:
                // Target 0 takes its vehicle type from checkpointCount and target 1 from
                // bonusCount.
                if (sub == 0) {
                    entity.vehicleType = this.mission.checkpointCount;
                } else if (sub == 1) {
                    entity.vehicleType = this.mission.bonusCount;
                }
                entity.damage = 0;
                entity.width = 0;
                entity.dirty = false;
                entity.ready = false;
                entity.height = 0;
                entity.cooldown = 0;
                this.missionLinks.getTargetSpawn(sub, tmpVec);
                entity.reset();
                entity.setPriority(index);
                entity.setBounds(levelScaleC, levelScaleD);
                entity.setTarget(0, Painter.radiusFor(entity.vehicleType), null, 0);
                entity.setPosition(tmpVec[0], tmpVec[1]);
                // A blocked spawn leaves the entity unlocked and reports false.
                if (!canPlace(index)) {
                    result = false;
                    break;
                } else {
                    entity.setLocked(true);
                    entity.setActive(true);
                    short groupId = Painter.spriteGroups[entity.vehicleType];
                    if (groupId != entity.groupId) {
                        entity.groupId = groupId;
                        entity.count = entityStateCount(entity.vehicleType);
                    }
                    maybeShowHint(entity.vehicleType);
                    break;
                }
            case 3: {
                // Distance rules apply only when the mission sets targetY or rankValue. In startX
                // 4 they apply only to target 0.
                if ((this.mission.targetY >= 0 || this.mission.rankValue >= 0) && (this.mission.startX != 4 || sub == 0)) {
                    int[] tmpVecA = this.tmpVecA;
                    VectorMath.subtract(tmpVecA, entity.position, this.entities[0].position);
                    tmpVecA[0] = (Math.abs(tmpVecA[0]) - entity.target) - this.entities[0].target;
                    tmpVecA[1] = (Math.abs(tmpVecA[1]) - entity.target) - this.entities[0].target;
                    if (this.mission.targetY >= 0) {
                        int scale = this.mission.rankValue >= 0 ? this.mission.rankValue : 200;
                        // With targetY 5 and no rankValue, the scale is 200, so the "close" text
                        // shows within 5 + 29 = 34 and the mission ends within 5.
                        int limit = this.mission.targetY + ((153 * scale) >> 10);
                        if (tmpVecA[0] >> 10 <= limit && tmpVecA[1] >> 10 <= limit) {
                            queueObjectiveText(5);
                        }
                        if (tmpVecA[0] >> 10 <= this.mission.targetY && tmpVecA[1] >> 10 <= this.mission.targetY) {
                            this.missionDone = true;
                        }
                    }
                    if (this.mission.rankValue >= 0) {
                        // The escape warning compares the raw fixed-point gap with 870 times
                        // rankValue, about 85 per cent of it. The mission ends once the gap in
                        // whole units reaches rankValue.
                        if (tmpVecA[0] >= 870 * this.mission.rankValue || tmpVecA[1] >= 870 * this.mission.rankValue) {
                            queueObjectiveText(6);
                        }
                        if (tmpVecA[0] >> 10 >= this.mission.rankValue || tmpVecA[1] >> 10 >= this.mission.rankValue) {
                            this.missionDone = true;
                        }
                    }
                }
                // A moving target reports its velocity and position to missionLinks and reads back
                // four control flags for its body.
                if (!entity.ready) {
                    if (entity.dirty) {
                        this.missionLinks.markTargetWrecked(sub);
                        break;
                    } else {
                        Painter body = this.physics[index];
                        boolean[] flags = new boolean[4];
                        int[] tmpVecA = this.tmpVecA;
                        int[] tmpVecB = this.tmpVecB;
                        Painter.getVelocity(body, tmpVecA);
                        this.missionLinks.setTargetVelocity(sub, tmpVecA);
                        tmpVecB[0] = entity.position[0];
                        tmpVecB[1] = entity.position[1];
                        this.missionLinks.setTargetPosition(sub, tmpVecB);
                        this.missionLinks.getTargetControls(sub, flags);
                        Painter.setControls(body, flags[0], flags[1], flags[2], flags[3]);
                        break;
                    }
                } else {
                    // Finishing sets driverAlive for target 0 or bonusTaken for target 1, which
                    // updateObjectives and updateHudPositions use.
                    if (sub == 0) {
                        this.driverAlive = true;
                    } else {
                        this.bonusTaken = true;
                    }
                    this.missionLinks.markTargetWrecked(sub);
                    // A finished target is removed, except in startX 2, or for target 1 in startX
                    // 4. Those respawn at a spawn point found by missionLinks, provided the spot
                    // is free and missionLinks allows it.
                    if (this.mission.startX != 2 && (this.mission.startX != 4 || sub != 1)) {
                        this.missionLinks.removeTarget(sub);
                        entity.setLocked(false);
                        entity.setActive(false);
                        break;
                    } else {
                        int[] hitTime = this.hitTime;
                        VectorMath.zero(tmpVec);
                        this.missionLinks.findSpawn(null, tmpVec, hitTime);
                        int speed = hitTime[0];
                        this.missionLinks.setTargetPosition(sub, tmpVec);
                        this.missionLinks.setTargetNode(sub, speed);
                        entity.setPosition(tmpVec[0], tmpVec[1]);
                        if (canPlace(index) && this.missionLinks.canRespawn(sub)) {
                            entity.damage = 0;
                            entity.width = 0;
                            entity.ready = false;
                            entity.height = 0;
                            entity.dirty = false;
                            entity.setLocked(true);
                            entity.setActive(true);
                            maybeShowHint(entity.vehicleType);
                            break;
                        }
                    }
                }
                break;
            }
            case 4:
                entity.setLocked(false);
                break;
        }
        return result;
    }

    /**
     * Handles a traffic car in slot index, with sub as its traffic slot. Action 2 spawns it,
     * action 3 steers it, and action 4 unlocks it. It returns false only when the spawn spot is
     * blocked.
     */
    public boolean applyActionB(int action, int unused, boolean flag, int index, int sub) {
        boolean result = true;
        int[] tmpVec = this.tmpVec;
        Entity entity = this.entities[index];
        switch (action) {
            case 2:
                // Traffic gets a random type from 0 to 2 and starts at 30 damage.
                entity.vehicleType = randomInt(3);
                entity.damage = 30;
                entity.height = 0;
                entity.width = 0;
                entity.dirty = false;
                entity.ready = false;
                entity.cooldown = 0;
                entity.stepCount = 0;
                entity.rank = 0;
                this.missionLinks.getTrafficSpawn(sub, tmpVec);
                entity.reset();
                entity.setPriority(index);
                entity.setBounds(levelScaleC, levelScaleD);
                entity.setTarget(0, Painter.radiusFor(entity.vehicleType), null, 0);
                entity.setPosition(tmpVec[0], tmpVec[1]);
                if (!canPlace(index)) {
                    result = false;
                    break;
                } else {
                    entity.setLocked(true);
                    entity.setActive(true);
                    short groupId = Painter.spriteGroups[entity.vehicleType];
                    if (groupId != entity.groupId) {
                        entity.groupId = groupId;
                        entity.count = entityStateCount(entity.vehicleType);
                    }
                    maybeShowHint(entity.vehicleType);
                    break;
                }
            case 3: {
                // A traffic car that is still moving is steered by missionLinks from its position
                // and velocity.
                if (!entity.ready) {
                    if (entity.dirty) {
                        this.missionLinks.trafficWrecked(sub);
                        break;
                    } else {
                        Painter body = this.physics[index];
                        boolean[] flags = new boolean[4];
                        int[] tmpVecA = this.tmpVecA;
                        int[] tmpVecB = this.tmpVecB;
                        Painter.getVelocity(body, tmpVecA);
                        tmpVecB[0] = entity.position[0];
                        tmpVecB[1] = entity.position[1];
                        this.missionLinks.setTrafficPosition(sub, tmpVecB);
                        this.missionLinks.setTrafficVelocity(sub, tmpVecA);
                        this.missionLinks.getTrafficControls(sub, flags);
                        Painter.setControls(body, flags[0], flags[1], flags[2], flags[3]);
                        break;
                    }
                } else {
                    // Once a traffic car is finished, its slot is released and it is removed from
                    // missionLinks.
                    this.missionLinks.releaseSlot(sub);
                    this.missionLinks.removeTraffic(sub);
                    break;
                }
            }
            case 4:
                entity.setLocked(false);
                break;
        }
        return result;
    }

    // Timer arrays: [0] reload period (0 = one-shot), [1] remaining time, [2] running flag
    public static final void clearVec3(int[] vec) {
        vec[1] = 0;
        vec[2] = 0;
    }

    /**
     * One-shot timer: the zero period stops it at its first expiry, so a value of 2000 fires once
     * after 2000 ms.
     */
    public static final void setVecZero(int[] vec, int value) {
        vec[0] = 0;
        vec[1] = value;
        vec[2] = 1;
    }

    /**
     * Repeating timer whose period and first wait are both value.
     */
    public static final void setVecUniform(int[] vec, int value) {
        vec[0] = value;
        vec[1] = value;
        vec[2] = 1;
    }

    /**
     * Returns true on an expiry. With period 400, 100 left and 250 elapsed, the remaining time
     * reaches -150 and is topped up to 250. Only one period is added per call, so an elapsed time
     * longer than a period makes it expire again on the next call.
     */
    public static final boolean stepVecTimer(int[] vec, int elapsed) {
        boolean expired = false;
        if (vec[2] == 1) {
            vec[1] -= elapsed;
            if (vec[1] <= 0) {
                if (vec[0] > 0) {
                    vec[1] += vec[0];
                } else {
                    vec[2] = 0;
                }
                expired = true;
            }
        }
        return expired;
    }

    public static int randomInt(int bound) {
        // Created on first use and seeded from the clock, so each run draws a different sequence.
        if (random == null) {
            random = new Random(System.currentTimeMillis());
        }
        // The unsigned shift keeps the draw non-negative. bound must be positive or the modulo
        // throws.
        return (random.nextInt() >>> 1) % bound;
    }

    /**
     * Overwrites record index of the named store, creating the store if needed. It returns false
     * if any step throws, including the close.
     */
    public static boolean writeRecord(String name, int index, byte[] data) {
        boolean ok = true;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            byte[] emptyRecord = {0};
            // Record ids start at 1, so the store is padded with one-byte records until an id
            // equal to index exists. For index 4 on a new store, records 1 to 4 are added and
            // record 4 is then overwritten.
            while (store.getNumRecords() < index) {
                store.addRecord(emptyRecord, 0, emptyRecord.length);
            }
            store.setRecord(index, data, 0, data.length);
        } catch (Exception ex) {
            ok = false;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception ex) {
                ok = false;
            }
        }
        return ok;
    }

    /**
     * Returns a copy of record index, or null if the record does not exist or anything else fails.
     * The store is created empty if it is not there.
     */
    public static byte[] readRecord(String name, int index) {
        byte[] data = null;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            data = new byte[store.getRecordSize(index)];
            System.arraycopy(store.getRecord(index), 0, data, 0, data.length);
        } catch (InvalidRecordIDException ex) {
        } catch (Exception ex) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception ex) {
            }
        }
        return data;
    }

    /**
     * Failures are ignored, including the case where the store does not exist.
     */
    public static void deleteRecordStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception ex) {
        }
    }

    /**
     * Wraps the record's bytes in a stream, or returns null when readRecord found nothing.
     */
    public static DataInputStream openRecordStream(String name, int index) {
        DataInputStream stream = null;
        byte[] data = readRecord(name, index);
        if (data != null) {
            stream = new DataInputStream(new ByteArrayInputStream(data));
        }
        return stream;
    }

    /**
     * Opens the store without creating it and returns its free space in bytes, or -1 if it cannot
     * be opened.
     */
    public static int recordSize(String name) {
        int size = -1;
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            size = store.getSizeAvailable();
            store.closeRecordStore();
        } catch (Exception ex) {
        }
        return size;
    }
}
