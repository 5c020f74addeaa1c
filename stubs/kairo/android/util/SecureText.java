package kairo.android.util;

import java.nio.charset.StandardCharsets;

/** Stand-in for the engine's guarded text: here it holds the text as it is. */
public final class SecureText {
	private final String text;

	public SecureText(String text) {
		this.text = text;
	}

	public static String toText(byte[] b) {
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	public static String toText(SecureText t) {
		return t == null ? null : t.text;
	}

	public boolean equalsText(String s) {
		return text.equals(s);
	}

	@Override
	public String toString() {
		return text;
	}
}
