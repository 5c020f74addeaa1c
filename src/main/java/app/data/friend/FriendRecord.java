/*
 * Holds one server row about a player, fixing the ID, name and play time when the record is
 * created.
 */
package app.data.friend;

import kairo.android.util.SecureInt;

/** A player as the friend screens show one: found by ID (status 1), a request (2) or a friend (3). */
public final class FriendRecord {
	public static final int FOUND = 1, FRIEND = 3;
	public final String id;
	/** URL-encoded, as the friend server keeps it. */
	public final String name;
	public final SecureInt playTime, status;

	/**
	 * row needs at least three entries: the ID, the encoded name and a decimal play time. A
	 * non-numeric time throws NumberFormatException. status is passed separately, taken either
	 * from the row or from a constant.
	 */
	FriendRecord(String[] row, int status) {
		id = row[0];
		name = row[1];
		playTime = new SecureInt(Integer.parseInt(row[2]));
		this.status = new SecureInt(status);
	}
}
