package server;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Random;

/**
 * Stand-in for the game's friend server, in-process. Each player is a file player-ID.properties
 * in the server folder (GameServer.dir): the name, the minutes played, the friends, the requests
 * received, the new friends the player has not been told of, and each friend's minutes at the
 * last claim. A row handed out is {id, name, minutes, status}: 2 a request, 3 a friend.
 */
public final class FriendServer {
	static final int MAX_FRIENDS = 5;
	private static final Random random = new Random();

	private static String file(String id) {
		return "player-" + id + ".properties";
	}

	private static Properties player(String id) throws IOException {
		Properties p = id == null || !id.matches("\\d+") ? new Properties() : GameServer.read(file(id));
		if (p.isEmpty())
			throw new IOException("no player " + id);
		return p;
	}

	private static List<String> ids(Properties p, String key) {
		String v = p.getProperty(key, "");
		return new ArrayList<>(v.isEmpty() ? List.of() : Arrays.asList(v.split(",")));
	}

	private static void set(Properties p, String key, List<String> ids) {
		p.setProperty(key, String.join(",", ids));
	}

	private static int minutes(Properties p) {
		return Integer.parseInt(p.getProperty("minutes", "0"));
	}

	private static List<String[]> rows(Properties p, String key, String status) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String id : ids(p, key)) {
			Properties o = player(id);
			rows.add(new String[] { id, o.getProperty("name"), String.valueOf(minutes(o)), status });
		}
		return rows;
	}

	public static synchronized String register(String name, int minutes) throws IOException {
		String id;
		do
			id = String.valueOf(100000000 + random.nextInt(900000000));
		while (new File(GameServer.dir(), file(id)).exists());
		Properties p = new Properties();
		p.setProperty("name", name);
		p.setProperty("minutes", String.valueOf(minutes));
		GameServer.write(file(id), p);
		return id;
	}

	/** A null name leaves the name as it is. */
	public static synchronized void update(String id, String name, int minutes) throws IOException {
		Properties p = player(id);
		if (name != null)
			p.setProperty("name", name);
		p.setProperty("minutes", String.valueOf(minutes));
		GameServer.write(file(id), p);
	}

	/** {id, name, minutes} of the player with this ID, or null. */
	public static synchronized String[] find(String id) {
		try {
			Properties p = player(id);
			return new String[] { id, p.getProperty("name"), String.valueOf(minutes(p)) };
		} catch (IOException e) {
			return null;
		}
	}

	public static synchronized List<String[]> list(String id, int minutes) throws IOException {
		update(id, null, minutes);
		Properties p = player(id);
		List<String[]> rows = rows(p, "friends", "3");
		rows.addAll(rows(p, "requests", "2"));
		return rows;
	}

	public static synchronized void request(String from, String to) throws IOException {
		Properties f = player(from), t = player(to);
		if (ids(f, "friends").contains(to))
			throw new IOException("already friends");
		checkRoom(f, t);
		List<String> requests = ids(t, "requests");
		if (!requests.contains(from))
			requests.add(from);
		set(t, "requests", requests);
		GameServer.write(file(to), t);
	}

	private static void checkRoom(Properties a, Properties b) throws IOException {
		if (ids(a, "friends").size() >= MAX_FRIENDS || ids(b, "friends").size() >= MAX_FRIENDS)
			throw new IOException("friend list full");
	}

	/**
	 * Approving makes both friends; the one who asked is told of the new friend. A request from
	 * one who is a friend already is only cleared.
	 */
	public static synchronized void answer(String me, String other, boolean approve) throws IOException {
		Properties m = player(me);
		List<String> requests = ids(m, "requests");
		if (!requests.remove(other))
			throw new IOException("no request from " + other);
		if (approve && !ids(m, "friends").contains(other)) {
			Properties o = player(other);
			checkRoom(m, o);
			befriend(m, other, o);
			befriend(o, me, m);
			List<String> news = ids(o, "news");
			news.add(me);
			set(o, "news", news);
			GameServer.write(file(other), o);
		}
		set(m, "requests", requests);
		GameServer.write(file(me), m);
	}

	private static void befriend(Properties p, String id, Properties friend) {
		List<String> friends = ids(p, "friends");
		friends.add(id);
		set(p, "friends", friends);
		p.setProperty("seen." + id, String.valueOf(minutes(friend)));
	}

	/** Ends the friendship on both sides; neither is told of the other as a new friend any more. */
	public static synchronized void delete(String me, String other) throws IOException {
		for (String[] pair : new String[][] { { me, other }, { other, me } }) {
			Properties p = player(pair[0]);
			List<String> friends = ids(p, "friends");
			friends.remove(pair[1]);
			set(p, "friends", friends);
			List<String> news = ids(p, "news");
			news.remove(pair[1]);
			set(p, "news", news);
			p.remove("seen." + pair[1]);
			GameServer.write(file(pair[0]), p);
		}
	}

	/** The minutes the friends played since the last claim, now claimed. */
	public static synchronized int claimMinutes(String id, int minutes) throws IOException {
		update(id, null, minutes);
		Properties p = player(id);
		int sum = 0;
		for (String f : ids(p, "friends")) {
			int now = minutes(player(f));
			sum += now - Integer.parseInt(p.getProperty("seen." + f, String.valueOf(now)));
			p.setProperty("seen." + f, String.valueOf(now));
		}
		GameServer.write(file(id), p);
		return sum;
	}

	/** The new friends not yet told, as rows; told from now on. */
	public static synchronized List<String[]> takeNewFriends(String id) throws IOException {
		Properties p = player(id);
		List<String[]> rows = rows(p, "news", "3");
		p.remove("news");
		GameServer.write(file(id), p);
		return rows;
	}
}
