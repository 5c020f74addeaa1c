package server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Stand-in for the game's server, run in-process. Its state is files in the folder named by
 * -Dserver.dir (default "server"): required-version (a number; 1 when absent) and the data that
 * players send. FriendServer keeps the players in the same folder.
 */
public final class GameServer {
	static File dir() {
		File d = new File(System.getProperty("server.dir", "server"));
		d.mkdirs();
		return d;
	}

	static synchronized Properties read(String name) throws IOException {
		Properties p = new Properties();
		File f = new File(dir(), name);
		if (f.exists())
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			}
		return p;
	}

	static synchronized void write(String name, Properties p) throws IOException {
		try (OutputStream out = new FileOutputStream(new File(dir(), name))) {
			p.store(out, null);
		}
	}

	/** The server's clock. */
	public static long time() {
		return System.currentTimeMillis();
	}

	public static int getRequiredVersion() {
		try {
			return Integer.parseInt(Files.readString(new File(dir(), "required-version").toPath()).trim());
		} catch (IOException | NumberFormatException e) {
			return 1;
		}
	}

	public static boolean storeData(String key, byte[] data) {
		try {
			Files.write(new File(dir(), "data-" + key.replaceAll("[^A-Za-z0-9_-]", "_") + ".bin").toPath(), data);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
