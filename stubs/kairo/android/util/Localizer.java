package kairo.android.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Stand-in for the engine's localizer. Its entries come from the resource bundle "localizer" for
 * the JVM's default locale, when there is one; the source language is Chinese.
 */
public final class Localizer {
	/** Returns the entry for text, or text itself when there is none. */
	public static String lookup(String text) {
		try {
			return ResourceBundle.getBundle("localizer").getString(text);
		} catch (MissingResourceException e) {
			return text;
		}
	}

	public static boolean isSourceLanguage() {
		return Locale.getDefault().getLanguage().equals("zh");
	}
}
