/*
 * The shop's singleton store. init starts a new player's empty block, reset drops both blocks, and
 * clearData drops only the extra block.
 */
package game.store;

/** The in-game store's data. */
public final class ShopStore extends Store {
	private static final ShopStore instance = new ShopStore();

	public static ShopStore getInstance() {
		return instance;
	}

	public static void init() {
		instance.clear(true);
	}

	public static byte[] getExtraData() {
		return instance.extraData;
	}

	public void clearData() {
		extraData = null;
	}

	public void reset() {
		clear(false);
	}
}
