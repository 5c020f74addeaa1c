/*
 * The archive's singleton store. init starts a new player's empty block, reset drops both blocks,
 * and the extra block is read and cleared through static methods.
 */
package game.archive;

import game.store.Store;

/** The archive's data. */
public final class ArchiveStore extends Store {
	private static final ArchiveStore instance = new ArchiveStore();

	public static ArchiveStore getInstance() {
		return instance;
	}

	public void init() {
		clear(true);
	}

	public static byte[] getExtraData() {
		return instance.extraData;
	}

	public static void clearExtraData() {
		instance.extraData = null;
	}

	public static void reset() {
		instance.clear(false);
	}
}
