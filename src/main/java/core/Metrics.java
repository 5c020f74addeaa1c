/*
 * Reads the screen manager's width and height once, when the class is first used.
 */
package core;

import kairo.android.ui.ScreenManager;

/** The screen's size. */
public final class Metrics {
	public static final int width = ScreenManager.getInstance().width(), height = ScreenManager.getInstance().height();
}
