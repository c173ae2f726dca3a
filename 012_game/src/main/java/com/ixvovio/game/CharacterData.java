package com.ixvovio.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import com.ixvovio.util.MathUtil;
import com.ixvovio.util.Preferences;

/**
 * The player character, its items, and the data of the current chapter read from the level
 * records: record 0 is the item table, record n chapter n.
 */
public class CharacterData {

	/** first row of each class in skillInfo; the rows follow GameStrings.skillNames */
	public static final int[] skillOffsets = { 0, 3, 6, 12, 16 };

	/** per skill: mana cost, duration (seconds, negative = 30 seconds a level, 0 = none) */
	public static final int[][] skillInfo = { { 4, 30 }, { 0, 0 }, { 8, 30 },
			{ 2, 0 }, { 3, 0 }, { 6, 0 },
			{ 4, 30 }, { 3, 0 }, { 5, -1 }, { 4, 0 }, { 5, 0 }, { 9, 0 },
			{ 0, 0 }, { 2, 0 }, { 3, 30 }, { 2, 0 },
			{ 2, 0 }, { 5, -1 }, { 5, -1 }, { 6, 0 }, { 8, 0 }, { 7, 0 }, { 8, 20 }, { 12, 0 } };

	/** base value of each attribute by race, in GameStrings.attributeNames order */
	private static final int[][] raceAttributes = { { 10, 10, 10, 10, 10, 10 },
			{ 10, 10, 10, 10, 10, 10 }, { 10, 12, 8, 10, 10, 10 }, { 12, 10, 10, 8, 10, 8 } };
	private static final int[] hitDice = { 12, 10, 10, 6, 4 };

	/** the save: store "bg" holds the chapter + 1 (see Preferences), "bgdata" the rest */
	static final String SAVE_STORE = "bgdata";

	private GameMIDletBDG midlet;

	public String name;
	public int race;
	public int classId;
	public int[] attributes = new int[6];
	private int[] baseAttributes = new int[6];
	public int freePoints;

	public int level = 1;
	public int experience;
	public int gold;
	public int foundGold;
	public boolean finished;
	public int mana;
	public int maxMana;
	public int maxHp;
	public int chapter = 1;
	public int skill;
	/** equipped weapon and armour item types, -1 for none */
	public int weapon = -1;
	public int armor = -1;

	public int[][] inventory = new int[45][4];
	public int[][] foundItems = new int[45][4];
	public int[][] shopItems = new int[45][4];
	/** per item type: kind (0 weapon, 1 armour, 2 heal, 3 mana), use (4 = ask first), price, power, grade */
	public short[][] itemTypes = new short[45][5];
	private String[] itemNames = new String[45];
	public int lastItem;
	public int lastItemGrade;

	// the chapter
	public short[][] eventRecords;
	public String[] texts;
	public int[][] spawnPoints;
	/** entity kinds: type, x, y, present at start, 9 params */
	int[][] entityKinds;
	/** trigger areas: x, y, width, height, event */
	int[][] triggers;
	int[] startEvents;
	int mapId;
	int startX;
	int startY;

	public CharacterData(GameMIDletBDG midlet) {
		this.midlet = midlet;
	}

	public void initAttributes() {
		for (int i = 0; i < 6; i++)
			attributes[i] = baseAttributes[i] = raceAttributes[race][i];
	}

	/**
	 * Moves one free point into (delta 1) or out of (delta -1) an attribute; an attribute never
	 * drops below its race's base.
	 */
	public void adjustAttribute(int index, int delta) {
		if (delta > 0 ? freePoints > 0 : attributes[index] > baseAttributes[index]) {
			attributes[index] += delta;
			freePoints -= delta;
		}
	}

	public static int modifier(int attribute) {
		return (attribute >> 1) - 5;
	}

	/** sets the maxima of hit points and mana for the current level, and fills mana */
	void refill() {
		maxHp = Math.max(4, hitDice[classId] + modifier(attributes[2]))
				+ (level - 1) * Math.max(1, (hitDice[classId] >> 1) + modifier(attributes[2]));
		maxMana = Math.min(60, 10 + 2 * level + 2 * modifier(attributes[3]));
		mana = maxMana;
	}

	public int nextLevel() {
		return 1000 * level * (level + 1) / 2;
	}

	public int attackBonus() {
		return level + modifier(attributes[0]) + (weapon < 0 ? 0 : itemGrade(weapon));
	}

	public int armorClass() {
		return 10 + modifier(attributes[1]) + (armor < 0 ? 0 : itemTypes[armor][3] + itemGrade(armor));
	}

	/** the damage dice of the weapon in hand, 1d3 without one */
	public int damageDice() {
		return weapon < 0 ? 0x103 : 0x100 | itemTypes[weapon][3];
	}

	private int itemGrade(int type) {
		for (int g = 3; g > 0; g--)
			if (inventory[type][g] > 0)
				return g;
		return 0;
	}

	/**
	 * Rolls dice packed as count << 8 | sides, for example 0x206 for 2d6.
	 */
	public static int rollDice(short dice) {
		int sum = 0;
		for (int i = (dice >> 8) & 0xff; i > 0; i--)
			sum += 1 + MathUtil.random(Math.max(1, dice & 0xff));
		return sum;
	}

	public String itemName(int type, int grade, boolean withCount) {
		StringBuffer sb = new StringBuffer(itemNames[type]);
		if (grade > 0)
			sb.append(" +").append(grade);
		if (withCount)
			sb.append(" x").append(inventory[type][grade]);
		return sb.toString();
	}

	public int price(int type, int grade) {
		return itemTypes[type][2] * (grade + 1);
	}

	public String describeItem(int packed, boolean buy, boolean sell) {
		int type = packed >> 16;
		int grade = packed & 0xffff;
		StringBuffer sb = GameMIDletBDG.clearBuffer();
		sb.append(itemName(type, grade, false)).append('\n');
		short[] t = itemTypes[type];
		sb.append(t[0] == 0 ? "伤害: 1-" : t[0] == 1 ? "AC: +" : "效果: ").append(t[3] + grade)
				.append('\n');
		if (buy || sell)
			sb.append(buy ? "买进: " : "卖出: ").append(buy ? price(type, grade) : price(type, grade) / 2);
		return sb.toString();
	}

	/**
	 * Adds one item of a random type (kind -1) or of a random type of that kind, at a random grade,
	 * to counts, and remembers it in lastItem and lastItemGrade.
	 */
	public void addRandomItem(int kind, int[][] counts) {
		do
			lastItem = MathUtil.random(45);
		while (itemNames[lastItem] == null || kind >= 0 && itemTypes[lastItem][0] != kind);
		lastItemGrade = MathUtil.random(4) == 0 ? 1 + MathUtil.random(3) : 0;
		counts[lastItem][lastItemGrade]++;
	}

	/**
	 * Reads the item table (level record 0): short count, then per type its name and five shorts.
	 */
	void loadItems() throws Exception {
		DataInputStream in = midlet.openResourceStream(5, 0, 0);
		int n = in.readShort();
		for (int i = 0; i < n; i++) {
			itemNames[i] = in.readUTF();
			for (int j = 0; j < 5; j++)
				itemTypes[i][j] = in.readShort();
		}
		in.close();
	}

	/**
	 * Reads chapter n (level record n); false when there is none.
	 */
	boolean loadChapter(int n) throws Exception {
		if (n >= GameStrings.levelExpLimits[1])
			return false;
		DataInputStream in = midlet.openResourceStream(5, n, 0);
		mapId = in.readShort();
		if (mapId < 0) {
			in.close();
			return false;
		}
		startX = in.readShort();
		startY = in.readShort();
		texts = new String[in.readShort()];
		for (int i = 0; i < texts.length; i++)
			texts[i] = in.readUTF();
		eventRecords = new short[in.readShort()][];
		for (int i = 0; i < eventRecords.length; i++) {
			eventRecords[i] = new short[in.readShort()];
			for (int j = 0; j < eventRecords[i].length; j++)
				eventRecords[i][j] = in.readShort();
		}
		spawnPoints = readTable(in, 2);
		entityKinds = readTable(in, 13);
		triggers = readTable(in, 5);
		startEvents = readTable(in, 1)[0];
		shopItems = new int[45][4];
		int[][] goods = readTable(in, 3);
		for (int i = 0; i < goods.length; i++)
			shopItems[goods[i][0]][goods[i][1]] = goods[i][2];
		in.close();
		chapter = n;
		return true;
	}

	/** a short row count, then rows of width shorts; width 1 gives one row of them all */
	private int[][] readTable(DataInputStream in, int width) throws Exception {
		int n = in.readShort();
		int[][] table = width == 1 ? new int[1][n] : new int[n][width];
		for (int i = 0; i < n * width; i++)
			table[width == 1 ? 0 : i / width][width == 1 ? i : i % width] = in.readShort();
		return table;
	}

	/**
	 * Places a new object of entity kind `kind` of this chapter at (x, y) with the given flags.
	 */
	public Sprite spawnEntity(int kind, int x, int y, int flags) {
		int[] k = entityKinds[kind];
		int[] params = new int[9];
		System.arraycopy(k, 4, params, 0, 9);
		Sprite s = new Sprite(k[0], params, x, y);
		s.flags = flags;
		midlet.session.addEntity(s);
		return s;
	}

	/**
	 * Returns the object with script id `scriptId` (-1 = any) nearest to (x, y) within 16 pixels,
	 * the player aside, or null.
	 */
	public Sprite findEntity(int scriptId, int x, int y) {
		Sprite found = null;
		int best = 16 * 16 + 1;
		Sprite[] entities = midlet.session.entities;
		for (int i = 0; i < entities.length; i++) {
			Sprite e = entities[i];
			int dx = e.pos[0] - x;
			int dy = e.pos[1] - y;
			if (e.type != 1 && (scriptId < 0 || e.params[0] == scriptId) && dx * dx + dy * dy < best) {
				best = dx * dx + dy * dy;
				found = e;
			}
		}
		return found;
	}

	public void saveGame() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF(name);
		out.writeByte(race);
		out.writeByte(classId);
		for (int i = 0; i < 6; i++)
			out.writeByte(attributes[i]);
		out.writeShort(level);
		out.writeInt(experience);
		out.writeInt(gold);
		out.writeShort(weapon);
		out.writeShort(armor);
		for (int t = 0; t < 45; t++)
			for (int g = 0; g < 4; g++)
				out.writeShort(inventory[t][g]);
		out.writeInt(midlet.playerState.flags);
		Sprite p = midlet.session.player;
		out.writeShort(p.pos[0]);
		out.writeShort(p.pos[1]);
		byte[] b = bytes.toByteArray();
		RecordStore rs = RecordStore.openRecordStore(SAVE_STORE, true);
		try {
			if (rs.getNumRecords() == 0)
				rs.addRecord(b, 0, b.length);
			else
				rs.setRecord(1, b, 0, b.length);
		} finally {
			rs.closeRecordStore();
		}
		Preferences.setInt("bg", chapter + 1);
	}

	/**
	 * Reads the save back; returns the saved {event flags, x, y}.
	 */
	int[] loadGame() throws Exception {
		RecordStore rs = RecordStore.openRecordStore(SAVE_STORE, false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		rs.closeRecordStore();
		name = in.readUTF();
		race = in.readByte();
		classId = in.readByte();
		for (int i = 0; i < 6; i++)
			attributes[i] = in.readByte();
		level = in.readShort();
		experience = in.readInt();
		gold = in.readInt();
		weapon = in.readShort();
		armor = in.readShort();
		for (int t = 0; t < 45; t++)
			for (int g = 0; g < 4; g++)
				inventory[t][g] = in.readShort();
		chapter = Preferences.getInt("bg", 1) - 1;
		return new int[] { in.readInt(), in.readShort(), in.readShort() };
	}
}
