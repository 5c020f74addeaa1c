package kairo.android.ui;

/** Stand-in for the engine: no browser here, so the URL is printed. */
public final class WebLauncher {
	public static void open(String url) {
		System.out.println("open " + url);
	}
}
