package kairo.android.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/** Stand-in for the engine's string helpers. */
public final class StringUtil {
	public static String replace(String s, String from, String to) {
		return s == null ? null : s.replace(from, to);
	}

	/** Puts the tab-separated values into the markers <0>, <1>, ... in order. */
	public static String fill(String s, String values) {
		String[] v = values.split("\t", -1);
		for (int i = 0; i < v.length; ++i)
			s = replace(s, "<" + i + ">", v[i]);
		return s;
	}

	/** Names travel URL-encoded (UTF-8) between the game and its server. */
	public static String decode(String s) {
		return s == null ? "" : URLDecoder.decode(s, StandardCharsets.UTF_8);
	}
}
