package com.ixvovio.game;

/**
 * Keeps track of the current game state.
 */
public class GameState {


    /**
     * Names for each area (sets of related levels) in the game.
     */
    public static final String[] areaNames = {"New Quantico", "Barracks", "Depot", "Factory", "Upper Level", "Exec Level", "Moon Base", "Base Core", "Space Dock"};

    /**
     * The area that each level takes place in, mapped from the levelNames array index.
     */
    public static final int[] levelArea = {0, 0, 1, 1, 2, 3, 4, 4, 5, 6, 7, 7, 8};

    /**
     * Names for each level in the game.
     */
    public static final String[] levelNames = {"Range 1", "Range 2", "West Wing", "East Wing", "Warehouse", "Plant Floor",
                                                "Warehouse", "Workshop", "Exec Office", "Laboratory", "Laboratory", "Alien Nest", "Launch Pad"};

    /**
     * A set of messages used for level briefings, mapped from the levelNames array index.
     */
    public static final String[] levelBriefings = {null, null,
            "Alert! The synthetics are malfunctioning and killing Marines! Do what you can to take out the malfunctioning synths. We've notified the manufacturer, 'The Company'. They should provide an override.",
            null,
            "Local Marine Corps units have suffered heavy casualties. Still no override from 'The Company'. Recon reports major movement in the warehouse. Sweep the area and take out all synths.",
            "'The Company' has reported back. The override needs to be implemented locally at factory on far side of the planet. Don't have many Marines left, but go check it out. Be on full alert!",
            "Major ambush at the factory! Attacked by synth drones & rogue security guards... Fight hard, eliminate all hostiles, and implement override. We're counting on you, Marine!",
            null,
            "B Squad wiped out! Override has no effect; the latest waves of Aliens are REAL and bleed acid. Motion sensors indicate major movement in executive offices. Take them out now!",
            "The Company has caged Aliens as reference for synth development. Aliens have broken out and are overrunning the factory and USC Marines. The Company database at the factory indicates a second holding facility for Aliens on the Moon of New Quantico. Infiltrate and recon the Moon ASAP!",
            "Urgent update from Moon: Aliens have broken out and infiltrated launch pad... Local marine forces wiped out... Last group of scientists heading for evacuation space ship...",
            null,
            "Last transmission from Moon... Aliens overrun space ship set for take-off. Must stop them before it launches for a nearby-inhabited planet. You're our last hope, Marine... Space ship has launched... All humans have been incapacitated or killed... Sensors indicate the presence of an Alien Queen... She stands between you and the remote control... Override ship with the remote control before it's out of range!"};

    /**
     * Gameplay tips.
     */
    public static final String[] tips = {"The synthetic Aliens are non-lethal and great for practice. Be sure to beat all opponents that appear in each area to unlock adjoining areas.",
            "You are getting wounded. Use the med-kit in your backpack to heal up.",
            "If you are in over your head during a fight and need to flee, press the 8-key.", "",
            "You may keep up to three med-kits in your inventory at once.",
            "Better equipment makes it easier to beat tougher opponents. Always try to replace inferior weapons and equipment with better ones.",
            "Open all the crates you find. You never know what is hidden within.",
            "Choose your weapons wisely before fighting. You won't be able to switch during the fight.",
            "Real Aliens bleed acid. If you shoot them at close range, the acid will spray onto you and do damage.",
            "Watch out for the Android's punches - they are very strong.",
            "Be sure to keep at least one inventory slot open in order to grab loot after a fight.", "",
            "Watch out for the Alien Queen's tail. She can attack you at range."};

    /**
     * Settings for each level, mapped by the levelNames array index.
     * The value at position 2 is 1 if the level starts with an item to find.
     */
    public static final int[][] levelInfo = {{60, 0, 0}, {60, 1, 1}, {61, 2, 1}, {61, -1, 0}, {62, 4, 1}, {63, 5, 1}, {62, 6, 1}, {64, 7, 0}, {64, 8, 1}, {65, 9, 0}, {65, 10, 1}, {60, -1, 0}, {66, 12, 0}};

    /**
     * The item ids that can be found on each level, mapped by the levelNames array index.
     */
    public static final int[][] levelLinks = {{14, 0, 1, 16, 14}, {16, 14, 15, 14, 16}, {16, 2, 14, 15}, {14, 15, 14, 10, 2}, {10, 14, 6, 15, 2, 16}, {2, 6, 10, 11, 16}, {3, 4, 5, 9, 11, 16}, {3, 4, 6, 9, 16}, {3, 4, 5, 9, 16}, {16, 12, 5, 7, 16}, {12, 13, 5, 7, 8, 16}, {8, 13, 16}, {16}};

    /**
     * The encounters on each level.
     * <p>
     * Each row represents one encounter: the number of enemies, the enemy's item id,
     * and a base value and random range used when selecting the enemy, followed by further stats.
     */
    public static final int[][][] levelEnemies = {{{1, 17, 20, 8, 0, 1}, {1, 18, 20, 8, 0, 1}}, {{1, 17, 22, 8, 1, 4}, {2, 18, 22, 8, 1, 4}}, {{1, 17, 24, 8, 2, 5}, {3, 18, 24, 8, 2, 6}}, {{1, 17, 26, 8, 3, 5}, {2, 18, 25, 9, 3, 6}},
            {{1, 19, 41, 15, 5, 5}},
            {{1, 25, 50, 9, 4, 4}, {1, 19, 52, 10, 4, 5}, {2, 18, 51, 9, 5, 5}}, {{1, 26, 55, 9, 5, 4}, {2, 19, 54, 9, 4, 4}, {1, 18, 55, 9, 5, 4}}, {{1, 25, 60, 9, 7, 5}, {1, 17, 52, 7, 7, 5}, {1, 19, 55, 9, 7, 5}, {1, 18, 57, 8, 8, 4}},
            {{1, 21, 60, 9, 8, 4}, {1, 23, 60, 9, 8, 5}, {2, 22, 58, 10, 8, 5}}, {{1, 22, 65, 9, 10, 5}, {2, 26, 65, 9, 9, 5}, {1, 25, 64, 10, 10, 6}},
            {{2, 21, 70, 10, 10, 5}, {3, 22, 70, 15, 11, 6}},
            {{1, 20, 80, 10, 12, 5}, {1, 21, 80, 15, 11, 6}, {2, 23, 80, 15, 12, 5}, {1, 22, 80, 15, 11, 6}},
            {{1, 24, 100, 20, 15, 5}},
    };

    /**
     * Index of the last level.
     */
    private static final int LAST_LEVEL = 12;

    /**
     * The maximum number of items you can hold at one time (item slots).
     */
    private static final int INV_SIZE = 12;

    /**
     * The maximum number of queued loot items.
     */
    private static final int MAX_LOOT = 10;

    /**
     * An array that holds the different item names available in the game, mapped by an index value.
     */
    public static final String[] itemNames = {"Pistol M4A3", "Scope Rifle", "Pistol VP70", "Shotgun", "Smart Gun M56", "RPG", "Pulse Rifle", "Plasma Gun", "Bazooka",//WEAPONS
            "M3 Body Armor", "Ballistic Helmet", "Leg Armor", "Pressure Suit", "Environment Suit", "Carbide Boots", "Carbide Gloves",//ARMOR
            "Medical Kit",//MISC. ITEM
            "Synth Hugger", "Synth Drone", "Synth Runner", "Face Hugger", "Chest Buster", "Drone", "Runner", "Alien Queen", "Guard", "Android",};//ENEMIES

    /**
     * Stats for each item, mapped by the itemNames array index.
     * The first value is the category (0 and 1 weapons, 2 armor, 3 medical kit, 4 enemy),
     * the second the value added to the player's stats, the third the maximum count that can be held.
     */
    public static final int[][] itemStats = {{0, 2, 1, 32, 20, 20, 6, 4},//pistol M4A3
            {1, 6, 1, 38, 20, 20, 8, 3},//scope rifle
            {0, 5, 1, 33, 20, 20, 8, 4},//pistol vp70
            {0, 8, 1, 34, 20, 20, 10, 4},//shotgun
            {1, 9, 1, 35, 20, 20, 10, 3},//smart gun m56
            {1, 12, 1, 37, 20, 20, 16, 5},//rpg
            {1, 8, 1, 36, 20, 20, 8, 3},//pulse rifle
            {1, 14, 1, 39, 20, 20, 16, 3},//plasma gun
            {1, 15, 1, 40, 20, 20, 20, 5},//bazooka

            {2, 15, 1},//m3 body armor
            {2, 10, 1},//ballistic helmet
            {2, 10, 1},//leg armor
            {2, 15, 1},//pressure suit
            {2, 20, 1},//environment suit
            {2, 5, 1},//carbide boots
            {2, 5, 1},//carbide gloves

            {3, 100, 3},//medical kit

            {4, 24, 13, 0, 0, 0, 6, -1},//synth hugger
            {4, 23, 12, 0, 0, 0, 6, -1},//synth drone
            {4, 26, 15, 0, 0, 0, 6, -1},//synth runner
            {4, 24, 13, 2, 0, 0, 6, -1},//face hugger
            {4, 25, 14, 2, 0, 0, 6, -1},//chest buster
            {4, 23, 12, 2, 0, 0, 6, -1},//drone
            {4, 26, 15, 2, 0, 0, 6, -1},//runner
            {4, 28, 17, 7, 7, 32, 6, 6},//alien queen
            {4, 18, 7, 1, 5, 11, 6, 3},//guard
            {4, 19, 8, 1, 4, 13, 6, 3},//android
    };

    /**
     * Maximum health a player has.
     */
    public static int maxPower;

    /**
     * Current power level the player has.
     */
    public static int power;

    /**
     * Current level the player is on.
     */
    public static int level;

    /**
     * A list of the item IDs the player holds.
     * Each element of the array represents an item in the player's inventory.
     * The value in each element represents an item by its index in itemStats.
     */
    public static int[] itemIds = new int[INV_SIZE];

    /**
     * A list of the quantity of each item the player holds.
     * Each element maps an item in the itemIds array by element index.
     */
    public static int[] itemCounts = new int[INV_SIZE];

    /**
     * Current number of items the player has.
     */
    public static int itemCount;

    /**
     * Number of lives left for the player.
     */
    public static int lives;

    /**
     * An array showing how many enemies are left on the current level.
     */
    public static int[] encounterCounts = new int[4];

    /**
     * An array showing what items are left to be looted.
     */
    public static int[] lootQueue = new int[MAX_LOOT];

    /**
     * The number of items left to be looted.
     */
    public static int lootCount;

    /**
     * The item to be found on the current level (from the levelLinks array), -1 if none.
     */
    public static int nextEncounter;

    /**
     * Player's number of wins.
     */
    public static int wins;

    /**
     * Player's number of losses.
     */
    public static int losses;

    /**
     * Set on reset and cleared whenever the game state changes; stored with the saved state.
     */
    public static boolean dirty;

    /**
     * The number of the current loot to be handled. -1 if there is none.
     */
    public static int pendingLoot;

    /**
     * The round score and the total score.
     */
    public static int roundScore, totalScore;

    /**
     * Used to keep track of the enemy type being targeted in a fight.
     */
    public static int selectedEnemy;

    /**
     * Variables used by the battle engine.
     */
    public static int enemyDamage, primaryWeaponSlot, secondaryWeaponSlot, critRoll;

    /**
     * The current battle the player is in.
     */
    public static BattleScreen battle;

    /**
     * Used to store a message to be displayed.
     */
    public static String message;

    /**
     * Current GameMIDlet instance being utilized in this playthrough.
     */
    public static GameMIDlet midlet;

    /**
     * Resets the game to a new state.
     */
    public static void reset() {
        // Starts at 22 because startLevel(0) below adds one to both maxPower and power, so a new
        // game begins at 23 of 23.
        maxPower = 22;
        power = maxPower;
        // Emptying the inventory first makes the addItem calls below fill slot 0 with item 0 and
        // slot 1 with item 1. removeItem refuses to delete those two slots, and the weapon slots
        // below point at them.
        itemCount = 0;
        addItem(0);
        addItem(1);
        // These three calls stack into one slot. The medical kit's cap in itemStats is 3, so slot
        // 2 ends with count 3; a fourth call would return 2 and add nothing.
        addItem(16);
        addItem(16);
        addItem(16);
        // Slot 0 holds a category 0 weapon and slot 1 a category 1 weapon, matching the defaults
        // that equipWeapon falls back to.
        primaryWeaponSlot = 0;
        secondaryWeaponSlot = 1;
        lives = 5;
        totalScore = 0;
        wins = 0;
        losses = 0;
        // Set after the addItem calls, which each clear the flag, so it is true when reset
        // returns; startLevel does not touch it.
        dirty = true;
        startLevel(0);
    }

    /**
     * Performed when starting a new level.
     *
     * @param level the level to start.
     */
    protected static void startLevel(int level) {
        // Every level start raises both maximum and current power by one. For example, a fresh
        // game that reaches level 3 has had four starts, so maxPower is 22 + 4 = 26 unless changed
        // elsewhere.
        maxPower++;
        power++;//increase hp

        GameState.level = level;
        lootCount = 0;
        // Only levels whose levelInfo column 2 is 1 get a findable item, drawn uniformly from that
        // level's levelLinks row. Level 1, for example, picks one of its 5 entries, and its row
        // holds 16 twice, so a med kit is twice as likely as the others.
        nextEncounter = (levelInfo[GameState.level][2] == 1) ? levelLinks[GameState.level][Utils.random(levelLinks[GameState.level].length)] : -1;

        // Any loot pending from the previous level is dropped, and lootCount was reset above, so
        // queued loot does not carry over.
        pendingLoot = -1;
        int i = 0;
        // encounterCounts has four slots, so no level may list more than four encounters; levels 7
        // and 11 use all four.
        for (; i < levelEnemies[GameState.level].length; i++) {
            encounterCounts[i] = levelEnemies[GameState.level][i][0];
        }
        // Continues from where the first loop stopped, so counts left by a previous level with
        // more encounters are zeroed.
        for (; i < 4; i++) {//clear unused encounter slots
            encounterCounts[i] = 0;
        }
    }

    /**
     * Saves the status of the game as an array.
     *
     * @return the current game state
     */
    public static int[] saveState() {
        // The layout fills exactly 50 entries: 7 header values, 24 for the inventory pairs, 4
        // encounter counts, 5 totals and 10 loot entries. Adding a field needs a larger array and
        // the same order in loadState.
        int[] state = new int[50];
        int pos = 0;
        // Format marker; loadState rejects any array whose first entry is not 1.
        state[pos++] = 1;// STATE CODE
        state[pos++] = dirty ? 1 : 0;
        state[pos++] = maxPower;
        state[pos++] = power;
        state[pos++] = level;
        state[pos++] = nextEncounter;
        state[pos++] = itemCount;

        // All INV_SIZE slots are written, including unused ones at or beyond itemCount, so the
        // layout has a fixed size.
        for (int i = 0; i < INV_SIZE; i++) {
            state[pos++] = itemIds[i];
            state[pos++] = itemCounts[i];
        }
        for (int i = 0; i < 4; i++) {
            state[pos++] = encounterCounts[i];
        }
        state[pos++] = lives;
        state[pos++] = totalScore;
        state[pos++] = wins;
        state[pos++] = losses;
        state[pos++] = lootCount;
        for (int i = 0; i < MAX_LOOT; i++) {
            state[pos++] = lootQueue[i];
        }
        return state;
    }

    /**
     * Loads a previously saved state as the current game state.
     *
     * @param state the game state to load.
     *
     * @return true if load succeeded, false otherwise.
     */
    public static boolean loadState(int[] state) {
        int pos = 0;
        try {
            // Fields must be read in exactly the order saveState writes them.
            if (state[pos++] != 1) {
                return false;
            }

            dirty = (state[pos++] == 1);
            maxPower = state[pos++];
            power = state[pos++];
            level = state[pos++];
            nextEncounter = state[pos++];
            itemCount = state[pos++];

            for (int i = 0; i < INV_SIZE; i++) {
                itemIds[i] = state[pos++];
                itemCounts[i] = state[pos++];
            }
            for (int i = 0; i < 4; i++) {
                encounterCounts[i] = state[pos++];
            }

            lives = state[pos++];
            totalScore = state[pos++];
            wins = state[pos++];
            losses = state[pos++];
            lootCount = state[pos++];
            for (int i = 0; i < MAX_LOOT; i++) {
                lootQueue[i] = state[pos++];
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            // A too-short array leaves some fields loaded and others not. reset overwrites all of
            // them with a new game before failure is reported.
            reset();
            return false;
        }
        return true;
    }

    /**
     * Checks whether the item on the current level can be taken.
     *
     * @return 0 if OK, 1 if inventory is full, 2 if maxed out, 3 if there is no item
     */
    public static int encounterStatus() {
        // -1 means the level has no item or it was already taken.
        if (nextEncounter == -1) {
            return 3;
        }
        // Same codes as addItem, so 3 is the only code specific to this method.
        return GameState.canAddItem(nextEncounter);
    }

    /**
     * Performed when the user loots an item from a room.
     */
    public static int takeEncounter() {
        // nextEncounter is cleared whatever addItem returns, so an item that does not fit is gone
        // from the level.
        GameState.dirty = false;
        int status = GameState.addItem(nextEncounter);

        nextEncounter = -1;
        return status;
    }

    /**
     * Returns true if the user has an item of catergory 0 or 1 (weapons).
     *
     * @return true if user has a weapon, false otherwise.
     */
    public static boolean hasWeapon() {
        // Starts at slot 2, skipping the two starting weapons, so only weapons picked up later
        // count.
        for (int i = 2; i < itemCount; i++) {
            if (itemStats[itemIds[i]][0] == 0 || itemStats[itemIds[i]][0] == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Equip a weapon. Store the item ID in the weapon slot (primary or secondary).
     *
     * @param slot the weapon slot to equip the weapon.
     */
    public static void equipWeapon(int slot) {
        // A category 0 weapon becomes primary and resets secondary to starting slot 1. A category
        // 1 weapon becomes secondary and resets primary to slot 0. Other categories leave both
        // slots unchanged.
        switch (itemStats[itemIds[slot]][0]) {
            case 0:
                primaryWeaponSlot = slot;
                secondaryWeaponSlot = 1;
                break;
            case 1:
                primaryWeaponSlot = 0;
                secondaryWeaponSlot = slot;
                break;
        }
    }

    /**
     * Adds an item to player's inventory.
     *
     * @param itemId the item to add.
     *
     * @return 0 if OK, 1 if inventory is full, 2 if maxed out
     */
    public static int addItem(int itemId) {
        // Declared outside the loop so that after a miss i equals itemCount, the first free slot
        // used below.
        int i = 0;
        //look for item already in inventory
        for (; i < itemCount; i++) {
            if (itemIds[i] == itemId) {//found existing item
                // The cap comes from itemStats column 2: 1 for weapons and armor, 3 for med kits.
                if (itemCounts[i] >= itemStats[itemId][2]) {
                    return 2;
                }
                else {//OK to add item
                    GameState.dirty = false;
                    itemCounts[i]++;
                    return 0;
                }
            }
        }
        //doesn't exist yet-- can we add to inventory?
        if (itemCount < INV_SIZE) {
            GameState.dirty = false;
            //add item to list
            itemIds[i] = itemId;
            itemCounts[i] = 1;

            itemCount++;
            return 0;
        }
        else {//full
            return 1;
        }
    }

    /**
     * Similar to addItem but just checks if an item can be added.
     *
     * @param itemId the item to add.
     *
     * @return 0 if OK, 1 if inventory is full, 2 if maxed out.
     */
    public static int canAddItem(int itemId) {
        // Must keep the same checks as addItem so that encounterStatus predicts what takeEncounter
        // will return.
        for (int i = 0; i < itemCount; i++) {
            if (itemIds[i] == itemId) {//found existing item
                if (itemCounts[i] >= itemStats[itemId][2]) {
                    return 2;
                }
                else {//OK to add item
                    return 0;
                }
            }
        }
        //doesn't exist yet-- can we add to inventory?
        if (itemCount < INV_SIZE) {
            return 0;
        }
        else {//full
            return 1;
        }
    }

    /**
     * Removes an item from an inventory slot.
     *
     * @param slot the slot of the item to remove.
     */
    public static void removeItem(int slot) {
        // Slots 0 and 1 hold the starting weapons that the weapon slots fall back to.
        if (slot < 2) {
            return;//can't delete the starting weapons
        }
        GameState.dirty = false;
        itemCounts[slot]--;
        if (itemCounts[slot] <= 0) {//out of this item, remove it
            // Shifting down keeps held items packed in slots 0 to itemCount - 1. primaryWeaponSlot
            // and secondaryWeaponSlot are slot indices and are not adjusted here.
            for (int i = slot; i < itemCount - 1; i++) {
                itemIds[i] = itemIds[i + 1];
                itemCounts[i] = itemCounts[i + 1];
            }
            itemCount--;
        }
    }

    /**
     * Use a medical item in inventory (assume that it exists).
     */
    public static void useMedKit() {
        // Starts at slot 2 because slots 0 and 1 hold weapons. Does nothing if no med kit is held.
        for (int i = 2; i < itemCount; i++) {
            if (itemIds[i] == 16) {
                removeItem(i);
                // Heals to full whatever the current power is.
                power = maxPower;
                break;
            }
        }
    }

    /**
     * Collects a pending item.
     */
    public static void collectLoot() {
        if (pendingLoot == -1) {
            return;
        }
        // The addItem result is ignored. If the inventory is full or the item is capped, the
        // pending item is lost.
        addItem(pendingLoot);
        pendingLoot = -1;
    }

    /**
     * Put a pending item into the loot queue.
     */
    public static void queueLoot() {
        if (pendingLoot == -1) {
            return;
        }
        // When the queue is full, the pending item is dropped rather than queued.
        if (lootCount >= MAX_LOOT) {
            pendingLoot = -1;
            return;
        }
        lootQueue[lootCount] = pendingLoot;
        lootCount++;
        pendingLoot = -1;
    }

    /**
     * Assign the next item in the loot queue to be visually looted.
     */
    public static void assignNextLoot() {
        // Expects lootCount above zero, since it reads entry 0 and decrements the count.
        pendingLoot = lootQueue[0];
        removeFirstLoot();
    }

    /**
     * Removes the first iteem in the loot queue.
     */
    public static void removeFirstLoot() {
        // Shifts the remaining entries forward. The old last entry stays as a copy, but only the
        // first lootCount entries are read.
        for (int i = 0; i < lootCount - 1; i++) {
            lootQueue[i] = lootQueue[i + 1];
        }
        lootCount--;
    }

    /**
     * Gets the number of a particular item a player has.
     *
     * @param itemId the item to count.
     *
     * @return the number of items.
     */
    public static int getItemCount(int itemId) {
        for (int i = 0; i < itemCount; i++) {
            if (itemIds[i] == itemId) {
                return itemCounts[i];
            }
        }
        return 0;
    }

    /**
     * Checks to see if player has defeated all enemies on a level.
     *
     * @return true if all enemies have been defeated, false otherwise.
     */
    public static boolean allEnemiesDefeated() {
        boolean allDefeated = true;
        // Checks only as many slots as the level has encounters, and stops at the first one with
        // enemies left.
        for (int i = 0; i < levelEnemies[level].length && allDefeated; i++) {
            if (encounterCounts[i] > 0) {
                allDefeated = false;
            }
        }
        return allDefeated;
    }

    /**
     * Gets the name of the next level.
     *
     * @return the level name.
     */
    public static String getLevelName() {
        // Returns an empty string on the last level, since there is no next level.
        return (level < LAST_LEVEL) ? levelNames[level + 1] : "";
    }

    /**
     * Gets the briefing for the next level.
     *
     * @return the briefing.
     */
    public static String getBriefing() {
        // Returns null both on the last level and for levels without a briefing.
        return (level < LAST_LEVEL && levelBriefings[level + 1] != null) ? levelBriefings[level + 1] : null;
    }

    /**
     * Advance to the next level if possible.
     *
     * @return true if advanced, false otherwise.
     */
    public static boolean advanceLevel() {
        if (!allEnemiesDefeated()) {
            return false;
        }
        startLevel(level + 1);
        return true;
    }

    /**
     * Attempt to select an enemy for battle.
     *
     * @param enemy the enemy to select.
     *
     * @return true if the enemy was selected, false otherwise.
     */
    public static boolean selectEnemy(int enemy) {
        // enemy indexes encounterCounts, so it must be 0 to 3.
        if (encounterCounts[enemy] == 0) {
            return false;
        }
        selectedEnemy = enemy;
        // Takes column 1, the enemy's item id. critRoll is base plus a random range: on level 0,
        // encounter 0 gives 20 + random(8), that is 20 to 27.
        enemyDamage = levelEnemies[level][enemy][1];
        critRoll = levelEnemies[level][enemy][2] + Utils.random(levelEnemies[level][enemy][3]);
        return true;
    }

    /**
     * Starts a new fight.
     */
    public static void startBattle() {
        GameState.dirty = false;
        GameState.battle = new BattleScreen(midlet);
        // The timer is in milliseconds; 0 is passed on every other level.
        GameState.battle.setup(GameState.level == LAST_LEVEL ? 60 * 1000 : 0);//one minute on the last level
        GameState.battle.begin();
    }

    /**
     * Utility function to compute player current stats (armor, weapons, etc.)
     * First bit (value 1): include maxPower or power
     * Second bit (value 2): include armor bonus
     * Third bit (value 4): include weapon bonus
     * Add a number with a certain bit set to set it, i.e. 7 sets all three bits.
     * The result is capped at 75.
     *
     * @param maxPower whether to use maxPower instead of power.
     * @param flags what stats to include in the stats sum. Add one number with the relevant bit set
     *
     * @return the stat results.
     */
    public static int computeStat(boolean maxPower, int flags) {
        // For example, flags 4 on a fresh game adds item 0 (2) and item 1 (6) for 8. Flags 7 adds
        // power, all armor and both weapons, then caps at 75.
        int result = 0;
        if ((flags & 1) != 0) {
            result += maxPower ? GameState.maxPower : power;
        }
        if ((flags & 2) != 0) {
            for (int i = 0; i < itemCount; i++) {
                if (itemStats[itemIds[i]][0] == 2) {
                    result += itemStats[itemIds[i]][1];
                }
            }
        }
        if ((flags & 4) != 0) {
            result += itemStats[itemIds[primaryWeaponSlot]][1] + itemStats[itemIds[secondaryWeaponSlot]][1];
        }
        return (result > 75) ? 75 : result;
    }

    /**
     * Player flees from a battle.
     */
    public static void fleeBattle() {
        // Current power can only go down here.
        if (battle.playerHp < power) {//don't let player heal from fleeing!
            power = battle.playerHp;
        }
        GameState.battle = null;
        message = "You ran away!";
        midlet.showScreen(13, null);
    }

    /**
     * Called at the end of a battle. Update stats and go back to results screen.
     *
     * @param playerWin true if the player won, false otherwise.
     */
    public static void endBattle(boolean playerWin) {
        //compute points
        int scoreCloseHits = 20 * battle.enemyHits;
        // Example: 3 enemy hits, 2 player hits, 1 critical, 4 turns and 0 flee attempts give 60 +
        // 40 + 40 + 50 + 20 + 0 = 210. The kill points are added on a loss too.
        int scoreRangedHits = 20 * battle.playerHits;
        int scoreCritHits = 40 * battle.criticalCount;
        int scoreKill = 50;
        int scoreAttacks = 5 * battle.turnCount;
        int scoreBlocks = 5 * battle.fleeAttempts;

        roundScore = scoreCloseHits + scoreRangedHits + scoreCritHits + scoreKill + scoreAttacks + scoreBlocks;
        totalScore += roundScore;

        // Lines are separated by "|"; "| |" gives a line holding one space.
        StringBuffer buffer = new StringBuffer();
        if (playerWin) {//Victory!
            buffer.append("Fight over|You win!");
        }
        else {
            buffer.append("Fight over|You lost!");
        }
        buffer.append("| |").append("Score ").append(roundScore).append(" pts").
                append("| |* Game points *").
                append("|").append("Close hits: ").append(scoreCloseHits).append(" pts").
                append("|").append("Ranged hits: ").append(scoreRangedHits).append(" pts").
                append("|").append("Critical hits: ").append(scoreCritHits).append(" pts").
                append("|").append("Kill: ").append(scoreKill).append(" pts").
                append("| |* Bonus points *").
                append("|").append("Attacks: ").append(scoreAttacks).append(" pts").
                append("|").append("Blocks: ").append(scoreBlocks).append(" pts");
        message = buffer.toString();


        if (playerWin) {
            //keep the damage taken in the fight
            if (battle.playerHp < power) {
                power = battle.playerHp;
            }
            wins++;
            encounterCounts[selectedEnemy]--;
            // Defeating the last level's enemy never yields loot.
            if (level == LAST_LEVEL) {//no loot on the last level
                pendingLoot = -1;
            }
            else {
                //1/3 chance of getting loot when won a battle
                pendingLoot = (Utils.random(3) == 0) ? levelLinks[level][Utils.random(levelLinks[level].length)] : -1;
            }
            midlet.showScreen(11, null);
        }
        else {
            //fully heal when lost a battle
            power = maxPower;
            losses++;
            lives--;
            midlet.showScreen(12, null);
        }
        GameState.battle = null;
    }

    /**
     * Gets high score rank for the user, based on current totalScore value.
     *
     * @return the rank.
     */
    public static int getRank() {
        // scores holds groups of four with the score at offset 3. Beating the group at i = 8
        // returns -(1 + 2) = -3, so a rank is negative and 0 means unranked.
        for (int i = 0; i < midlet.scores.length; i += 4) {
            if (totalScore > midlet.scores[i + 3]) {
                return -1 * (1 + (i >> 2));
            }
        }
        return 0; //not in rankings
    }
}
