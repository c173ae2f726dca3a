/*
 * Runs scripted events for the game by reading short-array event records in character data and
 * acting on the session, canvas, tile map and character. Up to ten pending slots each hold a
 * four-int entry (event id, scheduled tick, param, action). tickEntries tests each entry against
 * the step count. For an event record, the first branch whose conditions all hold copies its op
 * pairs into opBuffer, and runPending later executes them. The 32-bit flags word is shared by
 * conditions 1 and 2 and ops 14 to 16. bindReferences must run before the other methods, since it
 * fetches the session, character and canvas.
 */
package com.ixvovio.game;

public class EventRunner {

    private GameMIDletBDG midlet;
    private GameSession session;
    private GameCanvas canvas;
    private CharacterData character;

    /**
     * Fixed ten slots, where a null slot is free; addEntry and addTimedEvent silently drop the
     * entry when all ten are taken.
     */
    int[][] pendingSlots = new int[10][];
    int flags;

    /**
     * Ops are stored as (op, arg) pairs, so the buffer holds 35 pairs; opIndex is the next pair to
     * run and opCount the end of the written part.
     */
    private short[] opBuffer = new short[70];
    private int opIndex;
    private int opCount;

    private int[] activeRecord;
    private Sprite currentEntity;
    private boolean conditionResult;
    private final int[] tempRange = new int[4];
    private final int[] zeroPair = { 0, 0 };

    public EventRunner(GameMIDletBDG midlet) {
        this.midlet = midlet;
    }

    public void bindReferences() {
        session = midlet.session;
        character = midlet.character;
        canvas = midlet.canvas;
        reset();
    }

    public void reset() {
        for (int i = 0; i < 10; i++) {
            pendingSlots[i] = null;
        }
        activeRecord = null;
        currentEntity = null;
        flags = 0;
        opCount = 0;
        opIndex = 0;
    }

    /**
     * The first free slot gets the event's base tick from record[1], shifted by offset; a negative
     * base stays negative, so the entry never becomes due by time and only fires through a
     * matching condition branch. For example, base 30 with offset 100 is scheduled at 130.
     */
    public void addEntry(short id, int offset) {
        for (int i = 0; i < 10; i++) {
            if (pendingSlots[i] != null)
                continue;
            int[] entry = new int[4];
            short tick = character.eventRecords[id][1];
            entry[0] = id; // [0] event id
            entry[1] = tick;
            if (tick >= 0) {
                entry[1] = entry[1] + offset; // [1] scheduled tick
            }
            entry[2] = entry[3] = -1;
            pendingSlots[i] = entry;
            break;
        }
    }

    /**
     * Entry id -1 marks a plain action that runs session.runTimedAction(param, action) once steps
     * passes delay plus startTick.
     */
    public void addTimedEvent(int action, int param, int delay, int startTick) {
        for (int i = 0; i < 10; i++) {
            if (pendingSlots[i] != null)
                continue;
            int[] entry = new int[4];
            entry[0] = -1;
            entry[1] = delay + startTick;
            entry[2] = param;
            entry[3] = action;
            pendingSlots[i] = entry;
            break;
        }
    }

    /**
     * Only the first slot with this id is cleared, so a duplicate id added twice needs two
     * removals.
     */
    public void removeEntry(short id) {
        for (int i = 0; i < 10; i++) {
            int[] entry = pendingSlots[i];
            if (entry != null && entry[0] == id) {
                pendingSlots[i] = null;
                break;
            }
        }
    }

    /**
     * An entry is cleared when updateEntry reports it finished; a repeating entry rescheduled in
     * place stays in its slot.
     */
    public void tickEntries(int steps) {
        for (int i = 0; i < 10; i++) {
            int[] entry = pendingSlots[i];
            if (entry != null && updateEntry(entry, steps)) {
                pendingSlots[i] = null;
            }
        }
    }

    /**
     * Evaluates event x at once through the shared tempRange with tick 0, so time is due whenever
     * steps is above zero; any rescheduling written into tempRange is discarded and the result
     * ignored.
     */
    public void processAt(int x, int steps) {
        if (x < 0)
            return;
        tempRange[0] = x; // [0] event id
        tempRange[1] = 0; // [1] due immediately
        updateEntry(tempRange, steps);
    }

    /**
     * Returns true when the entry should be removed. Record layout: [1] repeat tick, [2] flags
     * where bit 0 means repeat, [3] branch count, then the branches from index 4.
     */
    private final boolean updateEntry(int[] entry, int steps) {
        if (entry == null)
            return false;
        int id = entry[0]; // [0] event id (-1 = plain timed action)
        int delay = entry[1]; // [1] scheduled tick (-1 = none)
        // Due only when the tick is non-negative and strictly below steps, so tick 130 fires when
        // steps is 131 or more.
        boolean due = (delay >= 0 && delay < steps);
        if (id < 0) {
            if (due) {
                session.runTimedAction(entry[2], entry[3]);
            }
            return due;
        }
        short[] record = character.eventRecords[id];
        short flagsField = record[2];
        short opTotal = record[3];
        int pos = 4;
        conditionResult = false;
        // Stops at the first matching branch, which returns -1 after queuing its ops, so at most
        // one branch queues ops per call.
        for (int i = 0; i < opTotal; i++) {
            pos = evaluateBranch(record, pos, due);
            if (conditionResult || pos < 0)
                break;
        }
        // A due entry finishes even when no branch matched; a repeating one is moved to record[1]
        // ticks after steps, or to a negative tick, which leaves it waiting on conditions only.
        if (conditionResult || due) {
            if ((flagsField & 1) == 0)
                return true;
            short next = record[1];
            entry[1] = next; // [1] next scheduled tick
            if (next >= 0) {
                entry[1] += steps;
            }
            return false;
        }
        return false;
    }

    /**
     * Branch layout: condition count, (type, arg) pairs, jump count, then that many op pairs. Sets
     * conditionResult and returns -1 on a match, otherwise the offset of the next branch.
     */
    private int evaluateBranch(short[] record, int pos, boolean due) {
        int condTotal = record[pos++];
        conditionResult = true;
        for (int i = 0; i < condTotal; i++) {
            short type = record[pos++];
            short arg = record[pos++];
            // After the first failed condition the rest are still read and skipped, so pos always
            // ends on the jump count.
            if (conditionResult) {
                switch (type) {
                    case 0: {
                        conditionResult &= due;
                        break;
                    }
                    case 1: {
                        // Types 1 and 2 require flag bit arg to be set or clear; type 3 requires
                        // any nonzero count across the four grade columns of inventory row arg.
                        conditionResult &= (flags & 1 << arg) != 0;
                        break;
                    }
                    case 2: {
                        conditionResult &= (flags & 1 << arg) == 0;
                        break;
                    }
                    case 3: {
                        int sum = character.inventory[arg][0] + character.inventory[arg][1]
                                + character.inventory[arg][2] + character.inventory[arg][3];
                        conditionResult &= (sum != 0);
                        break;
                    }
                }
            }
        }

        int nextPos;
        short jump = record[pos++];
        if (conditionResult) {
            pushOps(record, pos, jump);
            nextPos = -1;
        } else {
            // Skips the op pairs; with conditions at 5 to 8, the jump count is at 9, and a count
            // of 3 puts the next branch at 16.
            nextPos = pos + (jump << 1);
        }
        return nextPos;
    }

    /**
     * Appends behind any ops still waiting, so ops queued by a later event run after the current
     * ones.
     */
    public void pushOps(short[] ops, int pos, int count) {
        for (int i = 0; i < count; i++) {
            opBuffer[opCount++] = ops[pos++];
            opBuffer[opCount++] = ops[pos++];
        }
    }

    /**
     * Executes one pair per step; opIndex moves past an op even when that op returns true, so the
     * next call resumes with the following pair.
     */
    public boolean runPending() throws Exception {
        boolean result = false;
        while (opIndex < opCount) {
            result = executeOps(opBuffer, opIndex, 1);
            opIndex++;
            opIndex++;
            if (result)
                break;
        }
        // Once drained, both indexes return to 0 so the next pushOps writes from the start of the
        // buffer.
        if (opIndex >= opCount) {
            opCount = 0;
            opIndex = 0;
        }
        return result;
    }

    /**
     * Returns true after an op that ends the game or shows a message, which makes runPending
     * pause. Unknown op codes do nothing.
     */
    public boolean executeOps(short[] ops, int pos, int count) throws Exception {
        boolean result = false;
        for (int i = 0; i < count; i++) {
            short op = ops[pos++];
            short arg = ops[pos++];
            switch (op) {
                case 19: {
                    session.endGame(arg != 0);
                    result = true;
                    break;
                }
                case 13: {
                    // The dice roll is passed negated to adjustStats on the player.
                    int shift = CharacterData.rollDice(arg);
                    session.adjustStats(session.player, 0, -shift);
                    break;
                }
                case 5: {
                    String name = null;
                    boolean noWeapon = false;
                    // A negative arg adds a random item; otherwise it adds one at the grade column
                    // from itemTypes[arg][4].
                    if (arg < 0) {
                        character.addRandomItem(-1, character.inventory);
                        name = character.itemName(character.lastItem, character.lastItemGrade, noWeapon);
                        noWeapon = true;
                    } else {
                        short grade = character.itemTypes[arg][4];
                        character.inventory[arg][grade]++;
                        name = character.itemName(arg, grade, noWeapon);
                    }
                    midlet.showMessage(new StringBuffer().append("\u4f60\u83b7\u5f97\u4e86").append(name).toString());
                    result = true;
                    break;
                }
                case 3: {
                    addEntry(arg, session.currentTick);
                    break;
                }
                case 4: {
                    removeEntry(arg);
                    break;
                }
                case 23: {
                    for (int j = 0; j < session.entities.length; j++) {
                        Sprite entity = session.entities[j];
                        if (entity.type != 2 || entity.params[0] != arg) continue;
                        session.removeEntity(entity);
                    }
                    break;
                }
                case 25: {
                    // Selects the last matching type-2 entity; ops 24, 26 and 27 then act on it
                    // and do nothing while none is selected.
                    for (int j = 0; j < session.entities.length; j++) {
                        Sprite entity = session.entities[j];
                        if (entity.type != 2 || entity.params[0] != arg) continue;
                        currentEntity = entity;
                    }
                    break;
                }
                case 24: {
                    if (currentEntity != null) {
                        // Turns the direction two steps round in a range of 0 to 3, so arg 3 gives
                        // 1.
                        currentEntity.direction = (arg + 2) % 4;
                    }
                    break;
                }
                case 26: {
                    if (currentEntity != null) {
                        currentEntity.flags |= arg;
                    }
                    break;
                }
                case 27: {
                    if (currentEntity != null) {
                        currentEntity.flags &= ~arg;
                    }
                    break;
                }
                case 9: {
                    // Ops 9, 10 and 11 read the spawn point chosen by op 12, so op 12 must have
                    // run first; negative coordinates skip them.
                    if (activeRecord[0] >= 0 && activeRecord[1] >= 0) {
                        currentEntity = character.spawnEntity(arg, activeRecord[0], activeRecord[1], 131072);
                    }
                    break;
                }
                case 10: {
                    if (activeRecord[0] >= 0 && activeRecord[1] >= 0) {
                        currentEntity = character.findEntity(arg, activeRecord[0], activeRecord[1]);
                    }
                    break;
                }
                case 11: {
                    if (activeRecord[0] < 0 || activeRecord[1] < 0)
                        break;
                    Sprite top = character.findEntity(-1, activeRecord[0], activeRecord[1]);
                    if (top == null)
                        break;
                    for (int j = 0; j < session.entities.length; j++) {
                        Sprite entity = session.entities[j];
                        if ((entity.type != 1 && entity.type != 2) || entity.id == top.id)
                            continue;
                        int dx = top.pos[0] - entity.pos[0];
                        dx *= dx;
                        int dy = top.pos[1] - entity.pos[1];
                        // Removes the entity found at the spawn point when any other type-1 or
                        // type-2 entity is closer than 20 units; dx 12 and dy 15 give 144 + 225 =
                        // 369, which is below 400.
                        if (dx + dy * dy >= 400)
                            continue;
                        session.removeEntity(top);
                        break;
                    }
                    break;
                }
                case 8: {
                    int[] grades = character.inventory[arg];
                    grades[3] = 0;
                    grades[2] = 0;
                    grades[1] = 0;
                    grades[0] = 0;
                    break;
                }
                case 16: {
                    // Op 16 flips flag bit arg, op 14 sets it and op 15 clears it.
                    flags ^= 1 << arg;
                    break;
                }
                case 14: {
                    flags |= 1 << arg;
                    break;
                }
                case 15: {
                    flags &= ~(1 << arg);
                    break;
                }
                case 22: {
                    midlet.tileMap.disableLayer(0, arg + 1);
                    break;
                }
                case 21: {
                    midlet.tileMap.enableLayer(0, arg + 1);
                    break;
                }
                case 2: {
                    String str = character.texts[arg];
                    midlet.showMessage(str);
                    result = true;
                    break;
                }
                case 6: {
                    // Experience below zero is clamped to 0 and skips the level-up check;
                    // otherwise checkLevelUp runs before the message.
                    character.experience = character.experience + arg;
                    if (character.experience < 0) {
                        character.experience = 0;
                    } else {
                        session.checkLevelUp();
                    }
                    midlet.showMessage(new StringBuffer().append(arg < 0 ? "\u4f60\u5931\u53bb\u4e86" : "\u4f60\u83b7\u5f97\u4e86").append(arg).append("\u7ecf\u9a8c.").toString());
                    result = true;
                    break;
                }
                case 12: {
                    activeRecord = character.spawnPoints[arg];
                    break;
                }
                case 7: {
                    // Gold is clamped at 0, but the message still shows the requested amount, not
                    // the applied change.
                    character.gold += arg;
                    if (character.gold < 0) {
                        character.gold = 0;
                    }
                    midlet.showMessage(new StringBuffer().append(arg < 0 ? "\u4f60\u5931\u53bb\u4e86" : "\u4f60\u83b7\u5f97\u4e86").append(arg).append("\u91d1\u94b1.").toString());
                    result = true;
                    break;
                }
                // Save errors show a message and the op returns true, so later ops wait for the
                // next call.
                case 20: {
                    try {
                        String str = "\u6b63\u5728\u4fdd\u5b58\u6e38\u620f"; // "正在保存游戏"
                        canvas.setScrollText(str);
                        character.saveGame();
                    } catch (Exception ex) {
                        midlet.showMessage("\u4fdd\u5b58\u5931\u8d25"); // "保存失败"
                        result = true;
                    }
                    break;
                }
                case 1: {
                    String str = character.texts[arg];
                    canvas.setScrollText(str);
                    break;
                }
                case 17: {
                    session.applyEffect(arg, true);
                    break;
                }
                case 18: {
                    // 65280 is 0xFF00, bits 8 to 15, passed to the same effect call that op 17
                    // makes with its arg.
                    int mask = 65280;
                    session.applyEffect(mask, true);
                    break;
                }
            }
        }
        return result;
    }
}
