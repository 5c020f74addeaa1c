/*
 * Holds the player's state as a lazily created singleton. load and save read and write game.dat in
 * one shared order: coins, stamina, one boolean per item, then all 64 ints of each of the four
 * flag sets. save(true) then also calls the data manager's save. The no-argument save records the
 * error message in saveError and only logs the failure. The static helpers give forms soft-key
 * matching by label text, button and value drawing, and the pointer sprite. addCoins stamps each
 * change with the server time, or with the local clock while that time is 0.
 */
package game;

import app.data.friend.FriendData;
import core.ServiceManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import kairo.android.data.DataManager;
import kairo.android.form.Form;
import kairo.android.input.KeyInput;
import kairo.android.res.Resources;
import kairo.android.ui.Graphics;
import kairo.android.ui.IApplication;
import kairo.android.ui.ScreenManager;
import kairo.android.ui.SpriteSheet;
import kairo.android.util.Counter;

/**
 * The player's game state: coins, items, flag sets, stamina and settings, kept in game.dat in the
 * save folder; and what the forms share: soft key labels, buttons, values, the pointer.
 */
public final class GameData {
	public enum ExpenseReason { TICKET_SHOP, VALIDITY_PERIOD_OUT, FRIEND_BONUS }

	/**
	 * Each set has 64 slots, and load and save handle all of them, so changing the length changes
	 * the layout of game.dat.
	 */
	public static final class Flags {
		public final int[] values = new int[64];
	}

	/**
	 * An item pairs an id with a fixed bit mask. Only the active state is saved, so the mask
	 * always comes from the items array in code.
	 */
	public static final class Item {
		public final String id;
		private final int flags;
		boolean active;

		Item(String id, int flags) {
			this.id = id;
			this.flags = flags;
		}

		public void activate() {
			active = true;
		}

		/**
		 * True when flag shares at least one bit with the item's mask.
		 */
		public boolean hasFlag(int flag) {
			return (flags & flag) != 0;
		}
	}

	/** Soft key labels: 0 none, 3 back, 22 the nickname. */
	public static final String[] keyLabels = new String[23];
	public static boolean friendDialogPending;
	private static GameData instance;
	private static long serverTime;

	/**
	 * The order of this array is the order of the item booleans in game.dat; adding or reordering
	 * items shifts every field stored after them.
	 */
	public final Item[] items = { new Item("item_0_case0", 8388608), new Item("item_1_case0", 67108864) };
	/** pointer.values[10] set: the friend bonus screens dim the game behind them. */
	public final Flags purchaseFlags = new Flags(), unlockFlags = new Flags(), pointer = new Flags(), settings = new Flags();
	public SpriteSheet marker;
	public Counter staminaTimer = new Counter(0);
	/** An action begun but not finished; commit carries it out or drops it. */
	public Runnable pendingAction;
	public String saveError = "";
	/**
	 * Stamina starts at 100, matching getMaxStamina, for a player who has no game.dat.
	 */
	private int coins, stamina = 100;

	static {
		// Every label starts empty so that pressed can never match an unused slot; only slots 3
		// and 22 get text.
		Arrays.fill(keyLabels, "");
		keyLabels[3] = Translations.text("返回");
		keyLabels[22] = Translations.text("昵称");
	}

	private GameData() {
		// Set before load runs, so a saved pointer set overwrites it; a new player keeps 1.
		pointer.values[10] = 1;
		try {
			marker = new SpriteSheet().init();
			marker.load(Resources.load("marker.dat"));
			load();
		} catch (IOException e) {
			System.out.println("game data: " + e);
		}
	}

	/**
	 * Synchronized so that the start-up thread and the engine thread cannot each create an
	 * instance.
	 */
	public static synchronized GameData getInstance() {
		if (instance == null)
			instance = new GameData();
		return instance;
	}

	private static File file() {
		return new File(System.getProperty("save.dir", "save"), "game.dat");
	}

	private static KeyInput keys() {
		return ScreenManager.getInstance().getController();
	}

	private void load() throws IOException {
		// No file means a new player, and the field defaults stand.
		if (!file().exists())
			return;
		try (DataInputStream in = new DataInputStream(new FileInputStream(file()))) {
			coins = in.readInt();
			stamina = in.readInt();
			for (Item item : items)
				item.active = in.readBoolean();
			for (Flags f : new Flags[] { purchaseFlags, unlockFlags, pointer, settings })
				for (int i = 0; i < f.values.length; ++i)
					f.values[i] = in.readInt();
		}
	}

	/** Writes game.dat; with all set the data manager's save follows. */
	public synchronized void save(boolean all) throws IOException {
		// Creates the folder on the first save. If the path is a plain file, opening the stream
		// fails and the catch below handles it.
		file().getParentFile().mkdirs();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file()))) {
			out.writeInt(coins);
			out.writeInt(stamina);
			for (Item item : items)
				out.writeBoolean(item.active);
			for (Flags f : new Flags[] { purchaseFlags, unlockFlags, pointer, settings })
				for (int v : f.values)
					out.writeInt(v);
		} catch (IOException e) {
			// The message is stored for the no-argument save's log, and the error is rethrown so
			// the data manager's save below is skipped.
			saveError = e.getMessage();
			throw e;
		}
		// Before any data manager exists, only game.dat is written.
		if (all && DataManager.instance != null)
			DataManager.instance.save();
	}

	public void save() {
		try {
			save(true);
		} catch (IOException e) {
			System.out.println("save failed: " + saveError);
		}
	}

	/** commit(true) carries the pending action out, commit(false) drops it. */
	public void commit(boolean apply) {
		Runnable action = pendingAction;
		// With apply set and nothing pending, nothing happens.
		if (apply && action != null)
			action.run();
		else if (!apply)
			pendingAction = null;
	}

	/** The friend features wait until the player has an ID from the server. */
	public boolean isRestricted() {
		return FriendData.getPlayerId() == null;
	}

	/** A setting; 2 set turns the friend news at start-up off. */
	public static int getValue(int i) {
		// i must be from 0 to 63; any other index throws ArrayIndexOutOfBoundsException.
		return getInstance().settings.values[i];
	}

	/** The server's clock as last heard, 0 while unknown. */
	public static long getServerTime() {
		return serverTime;
	}

	public static void setServerTime(long time) {
		serverTime = time;
	}

	public int getCoins() {
		return coins;
	}

	public synchronized void addCoins(int n, ExpenseReason reason) {
		int before = coins;
		coins += n;
		// While the server time is 0 the local clock stamps the entry. For example, 500 coins plus
		// -200 logs "coins 500 -> 300".
		logCoinChange(serverTime > 0 ? serverTime : System.currentTimeMillis(), reason, before, coins);
	}

	public void logCoinChange(long time, ExpenseReason reason, int before, int after) {
		System.out.println("coins " + before + " -> " + after + " (" + reason + ", " + time + ")");
	}

	public int getMaxStamina() {
		return 100;
	}

	public void setStamina(int stamina) {
		this.stamina = stamina;
	}

	public void postEvent(int id, Object a, Object b) {
		System.out.println("event " + id);
	}

	/** Turns the screen as the active window's option 720896 says; -1 leaves it. */
	public void applySettings() {
		// The active window's value decides, with 0 when the window has none; every negative
		// value, not only -1, leaves the orientation unchanged.
		int rotation = IApplication.getInstance().getDialogManager().getActiveWindow().getOption(720896, 0);
		if (rotation >= 0)
			IApplication.getInstance().setOrientation(rotation);
	}

	public static void showMessage(Form form) {
		ServiceManager.getInstance().show(form);
	}

	/** The soft key showing label n was pressed. */
	public static boolean pressed(int n) {
		String s = keys().softPressed();
		// Requiring a non-empty label means an empty soft key never counts as a press of an unused
		// slot.
		return s != null && !keyLabels[n].isEmpty() && s.equals(keyLabels[n]);
	}

	public static boolean pressedAny(int label, int key) {
		// Either the labelled soft key or the raw key code counts as a press.
		return pressed(label) || keys().isTapped(key);
	}

	public static boolean isPointerVisible(Form form) {
		// A negative touchX means the form has no pointer on it.
		return form.touchX >= 0;
	}

	/** A button centred on x with its top at y; returns {x, y, w, h}. */
	public int[] drawButton(Graphics g, String text, int x, int y, boolean enable, int pad, boolean selected, Form form, int tick) {
		// The width is the text width plus pad on each side. For example, text 40 wide with pad 8
		// gives w 56 and left x - 28. The height is always 16.
		int w = g.stringWidth(text) + pad * 2, left = x - w / 2;
		g.setColor(Graphics.rgb(60, 60, 60));
		g.fillRect(left, y, w, 16);
		// A disabled button is grey and an unselected one pale blue. A selected button switches
		// between two ambers every 8 ticks: ticks 0 to 7 use the first, 8 to 15 the second.
		g.setColor(!enable ? Graphics.rgb(170, 170, 170) : !selected ? Graphics.rgb(225, 230, 240)
				: tick / 8 % 2 == 0 ? Graphics.rgb(255, 200, 80) : Graphics.rgb(255, 220, 130));
		g.fillRect(left + 1, y + 1, w - 2, 14);
		g.setColor(Graphics.rgb(0, 0, 0));
		g.drawStringAligned(text, x, y + 1, 2);
		// The first value is the left edge, not the centre x that was passed in.
		return new int[] { left, y, w, 16 };
	}

	/** A number as text, its middle at y. */
	public void drawValue(Graphics g, int font, String prefix, int value, String suffix, int x, int y, int style, int align) {
		// The text's top is placed 7 pixels above y.
		g.drawStringAligned(prefix + value + suffix, x, y - 7, align);
	}

	public void drawPointer(Graphics g, int x, int y) {
		// Draws animation 1 of the marker sheet loaded in the constructor.
		marker.animations[1].draw(g, x, y, marker.image);
	}

	public void playSound(int id) {
		System.out.println("sound " + id);
	}
}
