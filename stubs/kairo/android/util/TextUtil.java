package kairo.android.util;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the engine's text helpers; format and replace are StringUtil's. */
public final class TextUtil {
	public static String format(String s, String values) {
		return StringUtil.fill(s, values);
	}

	public static String replace(String s, String from, String to) {
		return StringUtil.replace(s, from, to);
	}

	/** Splits at each sep; trim trims the parts, keepEmpty keeps the empty ones. */
	public static String[] split(String s, String sep, boolean trim, boolean keepEmpty) {
		List<String> parts = new ArrayList<>();
		for (int from = 0, at; from <= s.length(); from = at + sep.length()) {
			at = s.indexOf(sep, from);
			if (at < 0)
				at = s.length();
			String p = trim ? s.substring(from, at).trim() : s.substring(from, at);
			if (keepEmpty || p.length() > 0)
				parts.add(p);
		}
		return parts.toArray(new String[0]);
	}
}
