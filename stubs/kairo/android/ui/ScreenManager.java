package kairo.android.ui;

import kairo.android.input.KeyInput;

/** Stand-in for the engine: the screen's size and its key controller. */
public final class ScreenManager {
	private static final ScreenManager instance = new ScreenManager();

	public static ScreenManager getInstance() {
		return instance;
	}

	/** Repaints the screen at once. */
	public void reload() {
		IApplication.getInstance().paint();
	}

	public KeyInput getController() {
		return IApplication.getInstance().keys();
	}

	public int width() {
		return IApplication.getInstance().getWidth();
	}

	public int height() {
		return IApplication.getInstance().getHeight();
	}
}
