/*
 * Keeps one game running on its own thread: start reads the character and save, then load builds
 * the chapter's map and objects and starts the loop. Each frame of about 80 ms runs update (keys,
 * player, creatures, triggers, event entries), then place (scroll and sort visible objects). It
 * then hands the canvas to callSerially and waits briefly for the paint. Screen changes go through
 * midlet.setState; those raised mid-frame wait in pendingState for the next tick. The loop stops
 * on its own when the canvas leaves the game or shows a menu, and resume starts a fresh thread.
 */
package com.ixvovio.game;

import java.io.DataInputStream;

import com.ixvovio.tile.TileMap;
import com.ixvovio.util.MathUtil;

/**
 * Runs a game: the chapter's map and objects, the loop thread that reads the canvas's keys, moves
 * the player and the creatures, fights, and drives the event scripts, and the lists the MIDlet's
 * item, character and skill screens show.
 * <p>
 * Phases: 4 play, 6 looking at the map (arrows scroll, OK returns), 18 waiting for a screen (not
 * resumed when the canvas comes back).
 */
public class GameSession implements Runnable {

	/**
	 * The loop clears painted before each paint request and waits on this lock for at most 200 ms
	 * until the flag is set.
	 */
	public static final Object paintLock = new Object();
	public static boolean painted;

	// key bits from GameCanvas.keyMasks
	private static final long MOVE = 0xf, FIRE = 16, KEY_HASH = 512, KEY_STAR = 1024,
			KEY_0 = 2048, KEY_2 = 2048 << 2, KEY_3 = 2048 << 3, KEY_5 = 2048 << 5, KEY_8 = 2048 << 8;
	/**
	 * 1000 / 80 truncates to 12, so 12 ticks count as one second for mana regeneration and effect
	 * durations.
	 */
	private static final int FRAME_MS = 80, TICKS_PER_SECOND = 1000 / FRAME_MS;
	/**
	 * Squared distance, compared with distance2: 576 means within 24 pixels.
	 */
	private static final int REACH = 24 * 24;

	/**
	 * What each skill (rows as in CharacterData.skillInfo) does: a player flag it sets for its
	 * duration, or -1 strike the target, -2 heal, -3 strike all near, -4 sleep, -5 fear, 0 nothing
	 * to cast (constant or used elsewhere).
	 */
	private static final int[] skillEffects = { 8, 0, 8, -1, -1, -3, 4, -2, 256, -1, -2, -2, 0,
			0, 0x20000, -1, -1, 4, 256, -4, -3, -5, 64, -3 };

	private GameMIDletBDG midlet;
	private GameCanvas canvas;
	private CharacterData character;
	private TileMap map;

	public int phase = 4;
	/**
	 * Set when the player attacks; while true, each time the player's cooldown reaches 0 another
	 * attack is made, until the target leaves the list or moves out of reach.
	 */
	public boolean busy;
	public boolean suspended;
	public Sprite player;
	public Sprite target;
	/**
	 * Replaced by a new array on every add and remove, never changed in place, so a loop holding
	 * an old reference still visits each object once.
	 */
	public Sprite[] entities = new Sprite[0];
	/**
	 * Place fills the first slots with visible objects sorted by feet y and nulls the rest;
	 * objects beyond 27 in view are not placed.
	 */
	public Sprite[] sprites = new Sprite[27];
	public int currentTick;

	public int effectType;
	public int effectFade;
	public boolean effectGrowing;
	public int effectRadius;
	public int effectX;
	public int effectY;
	public int iconImageId = 8;
	public int actionIcon = -1;
	public boolean scrollTextHidden;

	public int[] entries;
	public String[] labels;
	public String[] values;
	public String message;

	private boolean started;
	private volatile boolean running;
	private Thread thread;
	/**
	 * {event flags, x, y} from loadGame, applied in load after loadMap has placed the player at
	 * the chapter start.
	 */
	private int[] saved;
	/**
	 * A state requested during a tick, run at the start of the next update, which then does
	 * nothing else that tick.
	 */
	private int pendingState;
	/**
	 * Set by leaveChapter; the next update loads chapter + 1, or ends the game as won when there
	 * is none.
	 */
	private boolean nextChapter;
	/**
	 * The trigger area the player stood in last tick, -1 for none, so an event fires only on
	 * entering an area, not on every tick inside it.
	 */
	private int lastTrigger = -1;
	private int viewX;
	private int viewY;

	public GameSession(GameMIDletBDG midlet) {
		this.midlet = midlet;
	}

	/**
	 * Sets up the character: the item table, then the save when loadSaved is true.
	 */
	public void start(boolean loadSaved) throws Exception {
		character = midlet.character;
		canvas = midlet.canvas;
		map = midlet.tileMap;
		// Order matters: refill reads the level and attributes that loadGame restores.
		character.loadItems();
		if (loadSaved)
			saved = character.loadGame();
		character.refill();
	}

	/**
	 * Loads the chapter and its map, hands the canvas the game, and starts the loop.
	 */
	public void load() throws Exception {
		midlet.playerState.bindReferences();
		// Its false result is not checked here; loadMap uses whatever mapId and start data
		// loadChapter left.
		character.loadChapter(character.chapter);
		loadMap();
		if (saved != null) {
			midlet.playerState.flags = saved[0];
			player.pos[0] = saved[1];
			player.pos[1] = saved[2];
		}
		canvas.start2();
		started = true;
		resume();
	}

	private void loadMap() throws Exception {
		DataInputStream in = midlet.openResourceStream(5, character.mapId, 0);
		map.load(in, midlet.loadImageArray(44, 0));
		in.close();
		entities = new Sprite[0];
		target = null;
		player = new Sprite(1, new int[9], character.startX, character.startY);
		player.hp = player.maxHp = character.maxHp;
		player.updateBar();
		addEntity(player);
		int[][] kinds = character.entityKinds;
		// Column 3 of an entity kind marks it present at start; it is spawned at its own x and y
		// with flags 0.
		for (int i = 0; i < kinds.length; i++)
			if (kinds[i][3] != 0)
				character.spawnEntity(i, kinds[i][1], kinds[i][2], 0);
		midlet.playerState.reset();
		for (int i = 0; i < character.startEvents.length; i++)
			midlet.playerState.addEntry((short) character.startEvents[i], currentTick);
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Synchronized with keepRunning, so a loop that is still running only sees suspended cleared,
	 * and otherwise a new thread starts; always returns true.
	 */
	public synchronized boolean resume() {
		suspended = false;
		if (!running) {
			running = true;
			thread = new Thread(this);
			thread.start();
		}
		return true;
	}

	public synchronized void pause() {
		// The loop notices at its next keepRunning check and exits.
		suspended = true;
		running = false;
	}

	public void setPhase(int phase) {
		this.phase = phase;
		scrollTextHidden = phase == 6;
	}

	public void cancelAction() {
		busy = false;
	}

	public void run() {
		while (true) {
			long start = System.currentTimeMillis();
			try {
				if (!keepRunning())
					return;
				update();
				if (!keepRunning())
					return;
				place();
				painted = false;
				// callSerially runs the canvas on the UI thread; the 200 ms wait cap keeps a paint
				// that never reports from stalling the loop.
				GameMIDletBDG.display.callSerially(canvas);
				synchronized (paintLock) {
					if (!painted)
						paintLock.wait(200);
				}
				// A frame that took 30 ms sleeps 50; one over 80 ms starts the next at once.
				long rest = FRAME_MS - (System.currentTimeMillis() - start);
				if (rest > 0)
					Thread.sleep(rest);
			} catch (Exception e) {
				// Any exception ends the loop and shows state 32 with the exception text.
				running = false;
				midlet.showState(32, e.toString());
				return;
			}
		}
	}

	/**
	 * The loop stops while another screen is up (setState(26) resumes it); deciding so is atomic
	 * with resume, so a resume never finds a loop that is about to stop.
	 */
	private synchronized boolean keepRunning() {
		if (running && thread == Thread.currentThread() && canvas.gameActive
				&& !canvas.isMenuVisible())
			return true;
		// Only the loop's own thread clears running, so an old thread replaced by resume exits
		// without stopping the new one.
		if (thread == Thread.currentThread())
			running = false;
		return false;
	}

	private void update() throws Exception {
		currentTick++;
		if (pendingState != 0) {
			int state = pendingState;
			pendingState = 0;
			midlet.setState(state);
			return;
		}
		if (nextChapter) {
			nextChapter = false;
			if (!character.loadChapter(character.chapter + 1)) {
				endGame(true);
				return;
			}
			loadMap();
		}
		long keys = canvas.takePendingKeys();
		// Joins keys pressed since the last tick with keys held now, so a tap shorter than a frame
		// still moves once. Bits: 1 up, 2 left, 4 right, 8 down.
		long moves = (keys | canvas.lastKeyMask) & MOVE;
		if (phase == 6) {
			// Map-look scrolls 8 pixels per tick, clamped to 0 up to the width and height from the
			// map's first bounds entry.
			viewX += (((moves & 4) != 0) ? 8 : 0) - (((moves & 2) != 0) ? 8 : 0);
			viewY += (((moves & 8) != 0) ? 8 : 0) - (((moves & 1) != 0) ? 8 : 0);
			int[] world = map.getBounds()[0];
			viewX = Math.max(0, Math.min(viewX, world[2]));
			viewY = Math.max(0, Math.min(viewY, world[3]));
			return;
		}
		// In any other phase (18 waiting for a screen) nothing moves and no creature, trigger or
		// event entry runs.
		if (phase != 4)
			return;

		if ((keys & KEY_HASH) != 0) {
			midlet.setState(35);
			return;
		}
		if ((keys & KEY_STAR) != 0) {
			viewX = player.pos[0];
			viewY = player.pos[1];
			setPhase(6);
			canvas.addCommand(midlet.okCommand);
			return;
		}
		if ((keys & KEY_0) != 0)
			selectTarget();
		if ((keys & KEY_3) != 0) {
			// Cycles through the current class's skills, wrapping to 0 after the last.
			character.skill = (character.skill + 1) % GameStrings.skillNames[character.classId].length;
			canvas.setScrollText(GameStrings.skillNames[character.classId][character.skill]);
		}
		if ((keys & KEY_2) != 0)
			castSkill();
		// Key 8 only works on a creature target: it marks it SCANNED and shows its hit points and
		// AC from params[4].
		if ((keys & KEY_8) != 0 && target != null && target.type == 2) {
			target.status |= Sprite.SCANNED;
			canvas.setScrollText("体力 " + target.hp + "/" + target.maxHp + "  AC "
					+ target.params[4]);
		}
		if ((keys & (KEY_5 | FIRE)) != 0)
			act();
		if (moves != 0)
			move(player, moves, 3);
		// Attack sets cooldown to 10, so one attack per 10 ticks, about 800 ms.
		if (player.cooldown > 0)
			player.cooldown--;
		if (busy && player.cooldown == 0) {
			if (target == null || !isIn(target) || player.distance2(target) > REACH)
				busy = false;
			else
				attack(player, target);
		}
		updateCreatures();
		checkTriggers();
		// One mana point every 12 ticks up to the maximum.
		if (currentTick % TICKS_PER_SECOND == 0 && character.mana < character.maxMana)
			character.mana++;
		midlet.playerState.tickEntries(currentTick);
		midlet.playerState.runPending();
	}

	/**
	 * Moves an object one step; blocked by walls and by other creatures or things.
	 */
	private void move(Sprite s, long moves, int step) {
		int dx = ((moves & 4) != 0 ? step : 0) - ((moves & 2) != 0 ? step : 0);
		int dy = ((moves & 8) != 0 ? step : 0) - ((moves & 1) != 0 ? step : 0);
		// Vertical movement decides the facing when both axes move: 0 down, 3 up, 1 left, 2 right.
		s.direction = dy > 0 ? 0 : dy < 0 ? 3 : dx < 0 ? 1 : 2;
		int x = s.pos[0] + dx;
		int y = s.pos[1] + dy;
		// Three probe points, 6 pixels left and right of the feet and 4 above; if any is blocked
		// the whole step is dropped, with no sliding along walls.
		if (!map.isPassable(x - 6, y) || !map.isPassable(x + 6, y) || !map.isPassable(x, y - 4))
			return;
		for (int i = 0; i < entities.length; i++) {
			Sprite e = entities[i];
			int ex = e.pos[0] - x;
			int ey = e.pos[1] - y;
			// Blocks only a step that lands within 12 pixels of another visible object and closer
			// than before, so overlapping objects can still move apart. At 10 pixels (100), a step
			// to 9 (81) is blocked; a step to 13 (169) is not.
			if (e != s && e.isVisible() && ex * ex + ey * ey < 12 * 12
					&& ex * ex + ey * ey < s.distance2(e))
				return;
		}
		s.pos[0] = x;
		s.pos[1] = y;
	}

	private void selectTarget() {
		Sprite next = null;
		int current = target == null ? -1 : player.distance2(target);
		int best = 0;
		for (int i = 0; i < entities.length; i++) {
			Sprite e = entities[i];
			int d = player.distance2(e);
			if (e == player || !e.isVisible() || d > 100 * 100)
				continue;
			// the nearest one farther than the current target, else the nearest of all
			boolean after = d > current || d == current && target != null && e.id > target.id;
			// Objects farther than the current target rank by distance, the rest by distance plus
			// 0x40000000, so any farther one wins; distances up to 10000 cannot reach that offset.
			// Targets at 100 and 400 with 100 selected: 400 ranks 400 and wins; pressed again,
			// nothing is farther, so 100 wins and the choice cycles.
			int rank = (after ? 0 : 0x40000000) + d;
			if (next == null || rank < best) {
				next = e;
				best = rank;
			}
		}
		target = player.target = next;
	}

	/**
	 * Key 5: attacks, talks to or uses the target when it is within reach, else the nearest
	 * object within reach.
	 */
	private void act() {
		// The chosen target wins when in reach; otherwise the first object in list order within
		// reach, not the nearest.
		Sprite s = target != null && player.distance2(target) <= REACH ? target : null;
		for (int i = 0; s == null && i < entities.length; i++)
			if (entities[i] != player && entities[i].isVisible()
					&& player.distance2(entities[i]) <= REACH)
				s = entities[i];
		if (s == null)
			return;
		target = player.target = s;
		int[] p = s.params;
		if (s.type == 2) {
			// Hostile creatures, or any the player has already struck (0x1000), are fought; others
			// open state 37 when params[8] is 1, or else run event params[2].
			if (relationOf(s) == 1 || (s.flags & 0x1000) != 0) {
				busy = true;
				if (player.cooldown == 0)
					attack(player, s);
			} else if (p[8] == 1)
				midlet.setState(37);
			else
				midlet.playerState.processAt(p[2], currentTick);
		} else if (p[1] == 0) {
			// Things: params[1] 0 is a chest, locked while params[3] is nonzero; 1 waits for state
			// 44; any other runs event params[2].
			if (p[3] != 0)
				midlet.setState(41);
			else
				openChest(s);
		} else if (p[1] == 1) {
			setPhase(18);
			midlet.setState(44);
		} else
			midlet.playerState.processAt(p[2], currentTick);
	}

	private void openChest(Sprite chest) {
		character.foundGold += chest.params[4];
		int type = chest.params[5];
		if (type < 0)
			character.addRandomItem(-1, character.foundItems);
		else
			character.foundItems[type][character.itemTypes[type][4]]++;
		removeEntity(chest);
		pendingState = 43;
	}

	/**
	 * One attack roll: d20 + attack bonus against the armour class; a hit rolls the damage.
	 */
	private void attack(Sprite attacker, Sprite defender) {
		boolean byPlayer = attacker == player;
		// The player gets +2 with any of flags 8, 256 or 0x20000; creatures use params[5] as bonus
		// and the player's armour class gains 4 with flag 4.
		int bonus = byPlayer ? character.attackBonus()
				+ ((player.flags & (8 | 256 | 0x20000)) != 0 ? 2 : 0) : attacker.params[5];
		int ac = byPlayer ? defender.params[4] : character.armorClass()
				+ ((player.flags & 4) != 0 ? 4 : 0);
		attacker.cooldown = 10;
		if ((defender.status & Sprite.ASLEEP) != 0)
			defender.status &= ~Sprite.ASLEEP;
		if (byPlayer)
			defender.flags |= 0x1000;
		// With bonus 3 against AC 14, a d20 of 10 gives 13 and misses; 11 gives 14 and hits.
		if (1 + MathUtil.random(20) + bonus < ac) {
			if (byPlayer)
				canvas.setScrollText("未命中");
			return;
		}
		int damage = Math.max(1, CharacterData.rollDice((short) (byPlayer ? character.damageDice()
				: attacker.params[6]))
				+ (byPlayer ? CharacterData.modifier(character.attributes[0]) : 0));
		// Flag 64 halves a creature's damage, rounding up: 5 becomes 3.
		if (!byPlayer && (player.flags & 64) != 0)
			damage = (damage + 1) >> 1;
		if (byPlayer)
			canvas.setScrollText("命中 " + damage);
		adjustStats(defender, 0, -damage);
	}

	private void updateCreatures() {
		for (int i = 0; i < entities.length; i++) {
			Sprite e = entities[i];
			if (e.type != 2 || !e.isVisible())
				continue;
			if (e.cooldown > 0)
				e.cooldown--;
			// Asleep creatures, and non-hostile ones never struck, stay still.
			if ((e.status & Sprite.ASLEEP) != 0
					|| relationOf(e) != 1 && (e.flags & 0x1000) == 0)
				continue;
			int d = e.distance2(player);
			// Creatures act only on even ticks and only within 100 pixels of the player.
			if (d > 100 * 100 || currentTick % 2 != 0)
				continue;
			int dx = player.pos[0] - e.pos[0];
			int dy = player.pos[1] - e.pos[1];
			if ((e.status & Sprite.AFRAID) != 0) {
				dx = -dx;
				dy = -dy;
			} else if (d <= 20 * 20) {
				if (e.cooldown == 0)
					attack(e, player);
				// A creature's attack can end the game, which clears running; the rest of the list
				// is then skipped.
				if (!running)
					return;
				continue;
			}
			// A 2-pixel dead zone on each axis keeps a creature from jittering once lined up with
			// the player.
			long moves = (dx > 2 ? 4 : dx < -2 ? 2 : 0) | (dy > 2 ? 8 : dy < -2 ? 1 : 0);
			move(e, moves, 2);
		}
	}

	/**
	 * Runs a trigger area's event when the player steps into it.
	 */
	private void checkTriggers() {
		int inside = -1;
		int[][] t = character.triggers;
		for (int i = 0; i < t.length; i++)
			if (player.pos[0] >= t[i][0] && player.pos[0] < t[i][0] + t[i][2]
					&& player.pos[1] >= t[i][1] && player.pos[1] < t[i][1] + t[i][3])
				inside = i;
		// When areas overlap the last matching one counts; moving straight from one area into
		// another fires the new one.
		if (inside >= 0 && inside != lastTrigger)
			midlet.playerState.processAt(t[inside][4], currentTick);
		lastTrigger = inside;
	}

	private void castSkill() {
		int row = CharacterData.skillOffsets[character.classId] + character.skill;
		int effect = skillEffects[row];
		int cost = CharacterData.skillInfo[row][0];
		int seconds = CharacterData.skillInfo[row][1];
		// Skills with effect 0 cost nothing and do nothing here.
		if (effect == 0)
			return;
		if (cost > character.mana) {
			canvas.setScrollText("魔法值不够");
			return;
		}
		if (effect == -1 && (target == null || target.type != 2 || !isIn(target)))
			return;
		character.mana -= cost;
		// Negative duration means 30 seconds a level: level 3 gives 90 seconds, 1080 ticks. A 0
		// duration becomes 30 seconds too.
		seconds = seconds < 0 ? 30 * character.level : seconds == 0 ? 30 : seconds;
		// Flag effects show type 1, heals 3, sleep and fear 4, strikes 2.
		effectType = effect > 0 ? 1 : effect == -2 ? 3 : effect <= -4 ? 4 : 2;
		effectFade = 0;
		effectRadius = 0;
		effectGrowing = true;
		effectX = player.screenX + player.offsetX;
		effectY = player.screenY + player.offsetY;
		canvas.setScrollText(GameStrings.skillNames[character.classId][character.skill]);
		if (effect > 0) {
			player.flags |= effect;
			midlet.playerState.addTimedEvent(1, effect, seconds * TICKS_PER_SECOND, currentTick);
		} else if (effect == -2)
			adjustStats(player, 0, CharacterData.rollDice((short) 0x108) + character.level);
		else if (effect == -1)
			adjustStats(target, 0, -(CharacterData.rollDice((short) 0x206) + character.level));
		else {
			// Takes the current array because adjustStats may remove a dying creature and replace
			// entities mid-loop.
			Sprite[] near = entities;
			for (int i = 0; i < near.length; i++) {
				Sprite e = near[i];
				// Area effects reach creatures within 80 pixels and skip friendly ones (relation
				// 2).
				if (e.type != 2 || relationOf(e) == 2 || e.distance2(player) > 80 * 80)
					continue;
				if (effect == -3)
					adjustStats(e, 0, -CharacterData.rollDice((short) (0x100 * character.level + 6)));
				else {
					e.status |= effect == -4 ? Sprite.ASLEEP : Sprite.AFRAID;
					midlet.playerState.addTimedEvent(2, e.id, seconds * TICKS_PER_SECOND,
							currentTick);
				}
			}
		}
	}

	/**
	 * Ends an effect: action 1 clears player flags param, action 2 wakes or calms the object
	 * with id param.
	 */
	public void runTimedAction(int param, int action) {
		switch (action) {
		case 1:
			player.flags &= ~param;
			break;
		case 2:
			for (int i = 0; i < entities.length; i++)
				if (entities[i].id == param)
					entities[i].status &= ~(Sprite.ASLEEP | Sprite.AFRAID);
			break;
		}
	}

	public void applyEffect(int mask, boolean on) {
		if (on)
			player.flags |= mask;
		else
			player.flags &= ~mask;
	}

	/**
	 * Changes stat 0 (hit points) or 1 (mana) by delta; an object at 0 hit points dies, and so
	 * does the game when it is the player.
	 */
	public void adjustStats(Sprite s, int stat, int delta) {
		if (stat == 1) {
			// Mana is clamped to 0..maxMana, and s is ignored.
			character.mana = Math.max(0, Math.min(character.maxMana, character.mana + delta));
			return;
		}
		// Hit points are capped at maxHp but not floored; any value at or below 0 counts as dead.
		s.hp = Math.min(s.maxHp, s.hp + delta);
		if (delta < 0)
			s.status |= Sprite.HURT;
		s.updateBar();
		if (s.hp > 0)
			return;
		if (s == player) {
			endGame(false);
			return;
		}
		removeEntity(s);
		// The killer always gets params[7] experience, whatever struck the blow.
		character.experience += s.params[7];
		checkLevelUp();
	}

	public void checkLevelUp() {
		// A while loop, so a large gain can raise several levels at once: the thresholds are 1000
		// at level 1, 3000 at 2, 6000 at 3. Each level refills mana and heals fully.
		while (character.experience >= character.nextLevel()) {
			character.level++;
			character.refill();
			player.maxHp = character.maxHp;
			player.hp = player.maxHp;
			player.updateBar();
			canvas.setScrollText("升级! " + GameStrings.statLabels[3] + " " + character.level);
		}
	}

	public void endGame(boolean won) {
		character.finished = won;
		setPhase(18);
		// Stops the loop at its next keepRunning check; finished is true only when no further
		// chapter loads.
		running = false;
		midlet.setState(28);
	}

	void addEntity(Sprite s) {
		Sprite[] more = new Sprite[entities.length + 1];
		System.arraycopy(entities, 0, more, 0, entities.length);
		more[entities.length] = s;
		// The player's image is picked by class, a creature's by its relation plus 6, and every
		// thing shares one image.
		if (s.type == 1)
			s.image = midlet.loadImage(4, character.classId + 1);
		else if (s.type == 2)
			s.image = midlet.loadImage(5, s.params[1] + 6);
		else
			s.image = midlet.loadImage(6, 0);
		s.maxHp = Math.max(s.maxHp, 1);
		s.updateBar();
		// The new array is published only after the image and bar are set.
		entities = more;
	}

	public void removeEntity(Sprite s) {
		int n = 0;
		// Shrinks by one only when s is in the list; an absent s leaves a same-size copy.
		Sprite[] fewer = new Sprite[entities.length - (isIn(s) ? 1 : 0)];
		for (int i = 0; i < entities.length; i++)
			if (entities[i] != s)
				fewer[n++] = entities[i];
		entities = fewer;
		if (target == s)
			target = player.target = null;
	}

	private boolean isIn(Sprite s) {
		for (int i = 0; i < entities.length; i++)
			if (entities[i] == s)
				return true;
		return false;
	}

	/**
	 * Scrolls the map and puts the objects in view into sprites, sorted by the y of their feet.
	 */
	private void place() {
		map.scrollTo(phase == 6 ? viewX : player.pos[0], phase == 6 ? viewY : player.pos[1]);
		int n = 0;
		int[] view = map.getBounds()[1];
		for (int i = 0; i < entities.length && n < sprites.length; i++) {
			Sprite e = entities[i];
			// Centred on the feet horizontally, with the frame's bottom 2 pixels below them.
			e.screenX = map.toScreenX(e.pos[0]) - (e.frameWidth >> 1);
			e.screenY = map.toScreenY(e.pos[1]) - e.frameHeight + 2;
			e.sortY = e.pos[1];
			e.frame = e.type == 3 ? e.params[1] : e.direction;
			if (e.screenX + e.frameWidth < view[0] || e.screenX > view[0] + view[2]
					|| e.screenY + e.frameHeight < view[1] || e.screenY > view[1] + view[3])
				continue;
			int j = n++;
			// Insertion sort by feet y; the strict comparison keeps list order for equal y.
			for (; j > 0 && sprites[j - 1].sortY > e.sortY; j--)
				sprites[j] = sprites[j - 1];
			sprites[j] = e;
		}
		for (int i = n; i < sprites.length; i++)
			sprites[i] = null;
		Sprite near = null;
		for (int i = 0; i < entities.length; i++)
			if (entities[i] != player && player.distance2(entities[i]) <= REACH)
				near = entities[i];
		// Uses the last object within reach in list order: 3 for a thing, 5 hostile, 4 any other
		// creature.
		actionIcon = near == null ? -1 : near.type == 3 ? 3 : relationOf(near) == 1 ? 5 : 4;
	}

	/**
	 * 0 neutral, 1 hostile, 2 friendly; things are neutral.
	 */
	public static int relationOf(Sprite s) {
		// Column 1 of a creature's params holds the relation.
		return s.type == 2 ? s.params[1] : 0;
	}

	// lists for the MIDlet's screens

	/**
	 * Lists the items of counts: sell shows what selling brings, shop the price, else the count;
	 * the found gold comes first on the loot list.
	 */
	public void buildItemList(int[][] counts, boolean sell, boolean shop) {
		boolean gold = counts == character.foundItems && character.foundGold > 0;
		int n = gold ? 1 : 0;
		for (int t = 0; t < 45; t++)
			for (int g = 0; g < 4; g++)
				if (counts[t][g] > 0)
					n++;
		entries = new int[n];
		labels = new String[n];
		values = new String[n];
		n = 0;
		if (gold) {
			// Type 45 lies past the 45 item types and marks the gold row; item rows pack type <<
			// 16 | grade.
			entries[0] = 45 << 16;
			labels[0] = GameStrings.statLabels[6];
			values[n++] = "" + character.foundGold;
		}
		for (int t = 0; t < 45; t++)
			for (int g = 0; g < 4; g++)
				if (counts[t][g] > 0) {
					entries[n] = t << 16 | g;
					labels[n] = character.itemName(t, g, false)
							+ (counts == character.inventory && (t == character.weapon
									|| t == character.armor) ? " (E)" : "");
					int price = character.price(t, g);
					// An item with price 30 shows 15 on a sell list (integer half: 15 gives 7).
					values[n++] = "" + (sell ? price / 2 : shop ? price : counts[t][g]);
				}
	}

	public void buildCharacterList() {
		CharacterData c = character;
		// Shares the statLabels array, so values must stay in its order.
		labels = GameStrings.statLabels;
		values = new String[] { c.name, GameStrings.raceNames[c.race],
				GameStrings.classNames[c.classId], "" + c.level, "" + c.experience,
				"" + c.nextLevel(), "" + c.gold, player.hp + "/" + player.maxHp,
				c.mana + "/" + c.maxMana, "1-" + (c.damageDice() & 0xff), "" + c.attackBonus(),
				"" + c.armorClass(), "" + c.attributes[0], "" + c.attributes[1],
				"" + c.attributes[2], "" + c.attributes[3], "" + c.attributes[4],
				"" + c.attributes[5] };
	}

	public void buildSkillList() {
		String[] names = GameStrings.skillNames[character.classId];
		labels = new String[names.length];
		for (int i = 0; i < names.length; i++)
			labels[i] = (i == character.skill ? "> " : "") + names[i];
	}

	/**
	 * Uses an inventory item: weapons and armour are put on or taken off (the list stays), potions
	 * are drunk (back to the game). False when nothing was used up.
	 */
	public boolean useItem(int packed) {
		int type = packed >> 16;
		int grade = packed & 0xffff;
		short[] t = character.itemTypes[type];
		if (character.inventory[type][grade] <= 0)
			return false;
		switch (t[0]) {
		case 0:
			// Weapons and armour are equipped by type only; the grade counted is the highest one
			// owned (itemGrade).
			character.weapon = character.weapon == type ? -1 : type;
			return false;
		case 1:
			character.armor = character.armor == type ? -1 : type;
			return false;
		case 2:
			// Potions add their power plus grade: kind 2 to hit points, kind 3 to mana.
			adjustStats(player, 0, t[3] + grade);
			break;
		case 3:
			adjustStats(player, 1, t[3] + grade);
			break;
		default:
			return false;
		}
		character.inventory[type][grade]--;
		return true;
	}

	/**
	 * Buys from the shop or sells to it, leaving the outcome in message.
	 */
	public void trade(int packed, boolean buy) {
		int type = packed >> 16;
		int grade = packed & 0xffff;
		int price = character.price(type, grade);
		String name = character.itemName(type, grade, false);
		if (buy) {
			if (character.gold < price) {
				message = "金钱不够.";
				return;
			}
			character.gold -= price;
			character.shopItems[type][grade]--;
			character.inventory[type][grade]++;
			message = "你买进了" + name + ".";
		} else {
			// Selling pays half the price; equipment is taken off when the sold grade's count
			// reaches 0.
			character.inventory[type][grade]--;
			character.shopItems[type][grade]++;
			character.gold += price / 2;
			if (character.inventory[type][grade] == 0 && type == character.weapon)
				character.weapon = -1;
			if (character.inventory[type][grade] == 0 && type == character.armor)
				character.armor = -1;
			message = "你卖出了" + name + ", 获得" + price / 2 + "金钱.";
		}
	}

	/**
	 * Tries the locked chest in player.target: a rogue picks the lock (dexterity), anyone else
	 * smashes it (strength). Success shows the open lock next.
	 */
	public void breakLock() {
		Sprite chest = player.target;
		if (chest == null)
			return;
		boolean rogue = character.classId == 3;
		// A rogue (class 3) adds the dexterity modifier and level, others the strength modifier. A
		// level 2 rogue with dexterity 14 (modifier 2) needs a d20 of 8 to reach 12.
		int roll = 1 + MathUtil.random(20)
				+ CharacterData.modifier(character.attributes[rogue ? 1 : 0])
				+ (rogue ? character.level : 0);
		if (roll >= 12) {
			chest.params[3] = 0;
			// The open-lock screen opens from the next tick through pendingState.
			pendingState = 42;
		} else
			canvas.setScrollText("失败");
	}

	public void unlock() {
		if (player.target != null)
			openChest(player.target);
	}

	public void leaveChapter() {
		setPhase(4);
		// The chapter loads on the loop thread at the next update, not here.
		nextChapter = true;
	}
}
