/*
 * Holds the single player object whose Profile keeps the nickname and minute counters, and routes
 * friend rewards into the game's coins. FriendData takes this same Profile, so a change made
 * through either one is seen by the other.
 */
package app.data;

import game.GameData;

import kairo.android.util.SecureInt;

/** The player: the profile that the friend data keeps and saves, and the coins (GameData's). */
public final class PlayerData {
	public static final class Profile {
		/** names[0] is the nickname, URL-encoded as the friend server keeps it. */
		public final String[] names = { "" };
		/**
		 * 0 the day the friend intro last showed; 1 the minutes played since this start; 2 the
		 * minutes played in all; 3 the friends' minutes not yet claimed as a reward.
		 */
		public final SecureInt[] times = { new SecureInt(0), new SecureInt(0), new SecureInt(0), new SecureInt(0) };
	}

	/**
	 * Created on the first getInstance call. getInstance is synchronized, so two threads always
	 * get the same object.
	 */
	private static PlayerData instance;
	public final Profile profile = new Profile();

	public static synchronized PlayerData getInstance() {
		if (instance == null)
			instance = new PlayerData();
		return instance;
	}

	/**
	 * Adds the coins under the friend-bonus reason and saves at once, so the reward is kept even
	 * if the game stops right after.
	 */
	public static void addCoins(int coins) {
		GameData.getInstance().addCoins(coins, GameData.ExpenseReason.FRIEND_BONUS);
		GameData.getInstance().save();
	}
}
