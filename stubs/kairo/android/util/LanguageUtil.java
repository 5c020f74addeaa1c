package kairo.android.util;

/** Stand-in for the engine: true while the game runs in its own (source) language. */
public final class LanguageUtil {
	public static boolean isLocalized() {
		return Localizer.isSourceLanguage();
	}
}
