/*
 * Keeps the friend state in one lazily made object and talks to the friend server for it. Each
 * server call first runs minutes(), which folds the whole minutes since the last count into the
 * profile's counters and passes the total on. load, answer and delete keep the friends and
 * requests vectors in step with the server. requestBonus adds the friends' unclaimed minutes and
 * any new friends. getData and loadData write and read the saved block in one fixed order.
 * playerId stays null until setNickname registers, and the other server calls pass it as it is.
 */
package app.data.friend;

import app.data.PlayerData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;

import kairo.android.ui.WebLauncher;
import kairo.android.util.SecureInt;
import server.FriendServer;

/**
 * The friend data: the player's ID from the friend server, the friends, the requests and the
 * new friends, the reward rules, and the block that GameController saves. Every call to the
 * server tells it the minutes the player has played.
 */
public final class FriendData {
	private static FriendData instance;
	/**
	 * rewardPerMinute and rewardCap set the coin count that pendingReward works out.
	 */
	public final int maxFriends = 5, rewardPerMinute = 10, rewardCap = 100, rewardPerFriend = 50;
	public final String shareUrl = "sms:?body=", shareMessage = "我的朋友ID是<0>。加我为朋友吧！",
			notifyUrl = "sms:?body=", notifyMessage = "我向你发出了朋友申请，请同意吧！";
	public final PlayerData.Profile profile = PlayerData.getInstance().profile;
	public final Vector<FriendRecord> friends = new Vector<>(), requests = new Vector<>(), newFriends = new Vector<>();
	public boolean rewardDeclined, newFriendDeclined;
	private String playerId;
	/**
	 * The time up to which minutes() has counted. It starts when the object is made and only ever
	 * moves forward by whole minutes.
	 */
	private long counted = System.currentTimeMillis();

	public static synchronized FriendData getInstance() {
		if (instance == null)
			instance = new FriendData();
		return instance;
	}

	/** The player's ID, or null before the nickname is registered. */
	public static String getPlayerId() {
		return getInstance().playerId;
	}

	public static void share(String url, String text) {
		// The text is URL-encoded in UTF-8 and appended to the URL, so shareUrl plus the formatted
		// ID message becomes an sms body.
		WebLauncher.open(url + URLEncoder.encode(text, StandardCharsets.UTF_8));
	}

	/** No control characters, no characters outside the basic plane, none of < > & |. */
	public static boolean isValidName(String name) {
		// An empty name passes, because noneMatch holds when there are no characters. "a<b" fails
		// on the '<'.
		return name.codePoints().noneMatch(c -> Character.isISOControl(c) || Character.isSupplementaryCodePoint(c) || "<>&|".indexOf(c) >= 0);
	}

	/** One coin for every rewardPerMinute minutes friends played, up to rewardCap. */
	public int pendingReward() {
		// Example: 1234 unclaimed minutes give 123 coins, which the cap cuts to 100. 9 minutes
		// give 0.
		return Math.min(profile.times[3].get() / rewardPerMinute, rewardCap);
	}

	public boolean hasBonus() {
		return pendingReward() > 0 || !newFriends.isEmpty();
	}

	private void add(int i, int minutes) {
		// Replaces the counter with a new SecureInt that holds the sum, rather than changing the
		// old one in place.
		profile.times[i] = new SecureInt(profile.times[i].get() + minutes);
	}

	/** The minutes played in all, this run included. */
	private synchronized int minutes() {
		// Only whole minutes count. If 150 s have passed since counted, m = 2 and counted moves on
		// by 120 000 ms; the other 30 s carry into the next call.
		int m = (int) ((System.currentTimeMillis() - counted) / 60000);
		counted += m * 60000L;
		// The counter for this run (1) and the total (2) grow by the same minutes.
		add(1, m);
		add(2, m);
		return profile.times[2].get();
	}

	/** Registers the nickname, which gives the player an ID, or changes it. */
	public void setNickname(String nickname) throws IOException {
		// The name is encoded before the server sees it, and it is stored only after the server
		// call succeeds, so a failed call leaves the old name in place.
		String name = URLEncoder.encode(nickname, StandardCharsets.UTF_8);
		// With no ID yet, the server registers the player and returns the ID. After that, only the
		// name is updated.
		if (playerId == null)
			playerId = FriendServer.register(name, minutes());
		else
			FriendServer.update(playerId, name, minutes());
		profile.names[0] = name;
	}

	/** Fetches the friends and the requests. */
	public void load() throws IOException {
		List<String[]> rows = FriendServer.list(playerId, minutes());
		// The lists are cleared only after the fetch has returned, so a failed fetch keeps the old
		// lists.
		friends.clear();
		requests.clear();
		// A row whose status is "3" is a friend. Any other status goes to requests with its parsed
		// number, which must be numeric or parseInt throws.
		for (String[] row : rows)
			(row[3].equals("3") ? friends : requests).add(new FriendRecord(row, Integer.parseInt(row[3])));
	}

	/** The player with this ID, or null when there is none or it is the player's own. */
	public FriendRecord find(String id) throws IOException {
		// The player's own ID gets null without asking the server.
		String[] row = id.equals(playerId) ? null : FriendServer.find(id);
		return row == null ? null : new FriendRecord(row, FriendRecord.FOUND);
	}

	public void request(FriendRecord record) throws IOException {
		FriendServer.request(playerId, record.id);
	}

	/** Approves or refuses a request. */
	public void answer(FriendRecord record, boolean approve) throws IOException {
		FriendServer.answer(playerId, record.id, approve);
		// Removal goes by identity, because FriendRecord keeps Object's equals. The record passed
		// in must therefore be the instance held in requests.
		requests.remove(record);
		// An approved request becomes a friend record with the same ID, name and play time, and
		// status FRIEND.
		if (approve)
			friends.add(new FriendRecord(new String[] { record.id, record.name, String.valueOf(record.playTime.get()) }, FriendRecord.FRIEND));
	}

	public void delete(FriendRecord record) throws IOException {
		FriendServer.delete(playerId, record.id);
		// Again by identity: only the instance held in friends is removed.
		friends.remove(record);
	}

	/** Asks the server what the player has not been told: friends' minutes and new friends. */
	public void requestBonus() {
		try {
			// The claimed minutes are added before the new friends are fetched, so a failure in
			// the second call keeps them. IOExceptions are only logged.
			add(3, FriendServer.claimMinutes(playerId, minutes()));
			for (String[] row : FriendServer.takeNewFriends(playerId))
				newFriends.add(new FriendRecord(row, FriendRecord.FRIEND));
		} catch (IOException e) {
			System.out.println("friend news: " + e.getMessage());
		}
	}

	public byte[] getData() throws IOException {
		// Counts the elapsed minutes first, so the stored total includes this run.
		minutes();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		// Layout: the ID (empty when there is none), the encoded name, the four counters, then the
		// new-friend count and each new friend's ID, name and play time. loadData reads it back in
		// this same order.
		out.writeUTF(playerId == null ? "" : playerId);
		out.writeUTF(profile.names[0]);
		for (SecureInt t : profile.times)
			out.writeInt(t.get());
		out.writeInt(newFriends.size());
		for (FriendRecord r : newFriends) {
			out.writeUTF(r.id);
			out.writeUTF(r.name);
			out.writeInt(r.playTime.get());
		}
		return b.toByteArray();
	}

	/** The minutes since this start begin again at 0. */
	public void loadData(byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		playerId = in.readUTF();
		// The empty string written for a missing ID maps back to null.
		if (playerId.isEmpty())
			playerId = null;
		profile.names[0] = in.readUTF();
		for (int i = 0; i < profile.times.length; ++i)
			profile.times[i] = new SecureInt(in.readInt());
		profile.times[1] = new SecureInt(0);
		// New friends are replaced, not merged, and come back with status FRIEND.
		newFriends.clear();
		for (int n = in.readInt(); n > 0; --n)
			newFriends.add(new FriendRecord(new String[] { in.readUTF(), in.readUTF(), String.valueOf(in.readInt()) }, FriendRecord.FRIEND));
	}
}
