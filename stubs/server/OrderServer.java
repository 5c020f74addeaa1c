package server;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the game server's gift orders. An order for a player is a properties file (UTF-8)
 * in orders/ID/ of the server folder (GameServer.dir); they are handed out once, in name order,
 * and deleted as they go. Keys: type (coin, item, ad, subscription), amount, item (a product
 * code), title, message, show (true: the order's own message window), kind (1: a result).
 */
public final class OrderServer {
	public static synchronized List<Properties> take(String playerId) throws IOException {
		if (!GameServer.dir().isDirectory())
			throw new IOException("server not reachable");
		File[] files = new File(GameServer.dir(), "orders/" + playerId).listFiles();
		List<Properties> orders = new ArrayList<>();
		if (files == null)
			return orders;
		Arrays.sort(files);
		for (File f : files) {
			Properties p = new Properties();
			try (Reader r = Files.newBufferedReader(f.toPath())) {
				p.load(r);
			}
			Files.delete(f.toPath());
			orders.add(p);
		}
		return orders;
	}
}
