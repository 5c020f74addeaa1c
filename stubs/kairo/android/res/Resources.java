package kairo.android.res;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for the engine: the game's data files, read from the class path. */
public final class Resources {
	public static InputStream load(String name) throws IOException {
		InputStream in = Resources.class.getResourceAsStream("/" + name);
		if (in == null)
			throw new IOException("no resource " + name);
		return in;
	}
}
