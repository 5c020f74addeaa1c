/*
 * Base class for the stores. loadData keeps the given array itself rather than a copy, and getData
 * returns that same array.
 */
package game.store;

/**
 * A store's data: its saved block as the save gave it, and an extra block that lasts one run (a
 * load clears it).
 */
public class Store {
	protected byte[] data, extraData;

	public void loadData(byte[] b) {
		data = b;
	}

	public byte[] getData() {
		return data;
	}

	/** Both blocks are dropped; with start set, a new player's empty block begins. */
	protected void clear(boolean start) {
		// A start leaves an empty array, so getData().length is 0 for a new player; a reset leaves
		// null.
		data = start ? new byte[0] : null;
		extraData = null;
	}
}
